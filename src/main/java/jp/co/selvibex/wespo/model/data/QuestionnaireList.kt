/*
 * Maps a questionnaire list response via Gson. Each QuestionnaireItem is Serializable and keeps
 * its default when its key is absent from the JSON.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class QuestionnaireList : ApiResponseBase() {

    @SerializedName("questionnaires")
    var questionnaires: List<QuestionnaireItem> = emptyList()

    class QuestionnaireItem : Serializable {

        @SerializedName("id")
        var id: Int = 0

        @SerializedName("reward_amount")
        var rewardAmount: Int = 0

        @SerializedName("image_path")
        var imagePath: String = ""

        @SerializedName("questionnaire_name")
        var questionnaireName: String = ""

        // False unless the response sends is_closed as true.
        @SerializedName("is_closed")
        var isClosed: Boolean = false

        // The deadline bounds and answeredAt are kept as raw strings; nothing here parses them,
        // and each is empty when absent.
        @SerializedName("deadline_from")
        var deadlineFrom: String = ""

        @SerializedName("deadline_to")
        var deadlineTo: String = ""

        @SerializedName("answered_at")
        var answeredAt: String = ""

        @SerializedName("questionnaire_url")
        var questionnaireUrl: String = ""
    }
}
