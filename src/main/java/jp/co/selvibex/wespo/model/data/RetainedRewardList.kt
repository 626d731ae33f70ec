package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

class RetainedRewardList : ApiResponseBase() {

    @c_2("retained_reward_list")
    var retainedRewardList:  List<RetainedRewardItem> = emptyList()

    class RetainedRewardItem : Serializable {

        @c_2("retained_reward_id")
        var retainedRewardId: Int = 0

        @c_2("reward_id")
        var rewardId: Int = 0

        // These four are val with empty defaults, unlike the two ids above, so code cannot
        // reassign them.
        @c_2("reward_name")
        val rewardName: String = ""

        @c_2("expiration_at")
        val expirationAt: String = ""

        @c_2("acquisition_at")
        val acquisitionAt: String = ""

        @c_2("image_path")
        val imagePath: String = ""
    }
}
