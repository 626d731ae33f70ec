/*
 * Requests the retained-reward history with no request parameters and converts the returned JSON
 * into a RetainedRewardHistoryList through the shared Gson instance.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.RetainedRewardHistoryList

class GetRetainedRewardHistoryListApi : BaseApi() {
    override val path: String = "/api/get_retained_reward_history_list"
    override val apiId : Int = 50009

    suspend fun call(): RetainedRewardHistoryList {
        val (_, json) = post()
        return GsonProvider.gson().fromJson(
            json.toString(),
            RetainedRewardHistoryList::class.java
        )
    }

    companion object
}
