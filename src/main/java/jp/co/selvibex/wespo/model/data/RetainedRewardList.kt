/*
 * Maps a retained reward list response through Gson. Each RetainedRewardItem is Serializable and
 * starts with zero ids and empty strings.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RetainedRewardList : ApiResponseBase() {

    @SerializedName("retained_reward_list")
    var retainedRewardList:  List<RetainedRewardItem> = emptyList()

    class RetainedRewardItem : Serializable {

        @SerializedName("retained_reward_id")
        var retainedRewardId: Int = 0

        @SerializedName("reward_id")
        var rewardId: Int = 0

        // These four fields are val, so app code cannot reassign them; Gson still fills them by
        // reflection.
        @SerializedName("reward_name")
        val rewardName: String = ""

        @SerializedName("expiration_at")
        val expirationAt: String = ""

        @SerializedName("acquisition_at")
        val acquisitionAt: String = ""

        @SerializedName("image_path")
        val imagePath: String = ""
    }
}
