/*
 * Requests the topics category list for an optional originator and parses the response into a
 * TopicsCategoryList with the shared Gson.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.TopicsCategoryList

import org.json.JSONObject

class GetTopicsCategoryListApi : BaseApi() {
    companion object {}

    suspend fun call(originatorId: Int?): TopicsCategoryList {
        // Unlike GetBannerListApi, the id is put even when null, with no null check.
        requestJson.put("originator_id", originatorId)
        val response = post().second
        return GsonProvider.gson().fromJson(response.toString(), TopicsCategoryList::class.java)
    }

    override val apiId = 108
    override val path = "/api/get_topics_category_list"
}
