/*
 * Fetches one retained reward by its ID: the ID goes into the request JSON, post() sends it, and
 * the response body becomes a RetainedRewardDetail.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.RetainedRewardDetail

class GetRetainedRewardDetailApi : BaseApi() {
    override val path: String = "/api/get_retained_reward_detail"
    override val apiId : Int = 50006

    suspend fun call(retainedRewardId: Int): RetainedRewardDetail {

        requestJson.put("retained_reward_id", retainedRewardId)

        // The first element of post()'s result is dropped; only the JSON body is used.
        val (_, json) = post()
        // Gson maps the whole response object onto RetainedRewardDetail.
        return GsonProvider.gson().fromJson(
            json.toString(),
            RetainedRewardDetail::class.java
        )
    }

    companion object
}
