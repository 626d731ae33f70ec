/*
 * API response saying whether a reward should be shown and the message for it, falling back to
 * false and an empty string when absent.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

/**
 * ホーム追従の報酬ステータスを管理するモデルクラス
 */
class HomeRewardStatus: ApiResponseBase() {
    @SerializedName("is_reward_presentation") var isRewardPresentation: Boolean = false
    @SerializedName("reward_message") var rewardMessage: String = ""
}
