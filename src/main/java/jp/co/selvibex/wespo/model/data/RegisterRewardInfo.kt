package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName as c_2

class RegisterRewardInfo : ApiResponseBase() {

    /**
     * Starts false; rewardImagePath starts empty.
     */
    @c_2("is_reward_presentation")
    var isRewardPresentation: Boolean = false

    @c_2("reward_image")
    var rewardImagePath: String = ""

}
