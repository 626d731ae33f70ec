package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.RewardCoinStatus
import org.json.JSONObject

class RewardCoinApi: BaseApi() {
    override val apiId: Int = 1080
    override val path: String = "/api/get_reward_coin"

    /**
     * Casting throws ClassCastException unless the body is a JSON object; Gson maps the rest onto
     * RewardCoinStatus.
     */
    suspend fun fetchRewardCoin(): RewardCoinStatus {
        val json = post().second as JSONObject
        return GsonProvider.gson.fromJson(json.toString(), RewardCoinStatus::class.java)
    }

    companion object
}
