/*
 * Fetches reward coin status without adding request fields and converts the response JSON, via its
 * string form, into RewardCoinStatus using Gson.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.RewardCoinStatus

class RewardCoinApi: BaseApi() {
    override val apiId: Int = 1080
    override val path: String = "/api/get_reward_coin"

    /**
     * Gson maps the response body onto RewardCoinStatus.
     */
    suspend fun fetchRewardCoin(): RewardCoinStatus {
        val json = post().second
        return GsonProvider.gson.fromJson(json.toString(), RewardCoinStatus::class.java)
    }

    companion object
}
