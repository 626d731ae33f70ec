/*
 * Fetches the detail of one exchange reward: the reward id is added to the request body, the
 * request is posted, and the whole reply is mapped onto ExchangeRewardDetail with Gson.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.ExchangeRewardDetail

class GetExchangeRewardDetailApi : BaseApi() {

    override val apiId: Int
        get() = 50004

    override val path: String
        get() = "/api/get_exchange_reward_detail"

    // 交換特典詳細の取得
    suspend fun getExchangeRewardDetail(rewardId: Int): ExchangeRewardDetail {
        requestJson.put("reward_id", rewardId)

        val (_, json) = post()

        return GsonProvider.gson().fromJson(json.toString(), ExchangeRewardDetail::class.java)
    }
}
