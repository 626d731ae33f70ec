/*
 * Posts a topics search condition and maps the response onto TopicsList with shared Gson.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.TopicsList
import jp.co.selvibex.wespo.model.data.TopicsSearchCondition
import org.json.JSONObject

class GetTopicsListApi : BaseApi() {

    override val apiId: Int
        get() = 33

    override val path: String
        get() = "/api/get_topics_list"

    suspend fun call(condition: TopicsSearchCondition): TopicsList {
        // Reparsing the condition's JSON string nests it as an object rather than a quoted string.
        requestJson.put("search_condition", JSONObject(condition.toJsonString()))
        val resJson = post().second
        return GsonProvider.gson().fromJson(resJson.toString(), TopicsList::class.java)
    }

    companion object
}
