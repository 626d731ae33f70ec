package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

class QuestionnaireList : ApiResponseBase() {

    @c_2("questionnaires")
    var questionnaires: List<QuestionnaireItem> = emptyList()

    /**
     * id and rewardAmount start at 0, the strings empty, and isClosed false.
     */
    class QuestionnaireItem : Serializable {

        @c_2("id")
        var id: Int = 0

        @c_2("reward_amount")
        var rewardAmount: Int = 0

        @c_2("image_path")
        var imagePath: String = ""

        @c_2("questionnaire_name")
        var questionnaireName: String = ""

        // Starts false, so an item counts as open until this is set.
        @c_2("is_closed")
        var isClosed: Boolean = false

        @c_2("deadline_from")
        var deadlineFrom: String = ""

        @c_2("deadline_to")
        var deadlineTo: String = ""

        @c_2("answered_at")
        var answeredAt: String = ""

        @c_2("questionnaire_url")
        var questionnaireUrl: String = ""
    }
}
