/*
 * Gson-mapped reward response with a presentation flag defaulting to false and a reward image path
 * defaulting to empty.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

class RegisterRewardInfo : ApiResponseBase() {

    @SerializedName("is_reward_presentation")
    var isRewardPresentation: Boolean = false

    @SerializedName("reward_image")
    var rewardImagePath: String = ""

}
