/*
 * Fetches the retained-reward list without parameters; Gson maps the response JSON onto
 * RetainedRewardList by that class's field names.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.RetainedRewardList

class GetRetainedRewardListApi : BaseApi() {
    override val path: String = "/api/get_retained_reward_list"
    override val apiId : Int = 50002

    suspend fun call(): RetainedRewardList {
        val (_, json) = post()
        return GsonProvider.gson().fromJson(
            json.toString(),
            RetainedRewardList::class.java
        )
    }

    companion object
}
