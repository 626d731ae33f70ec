/*
 * Posts a single topics_id and maps the full response body onto TopicsReactionInfo with the shared
 * Gson instance, returning the decoded reaction info to the caller.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.TopicsReactionInfo

class GetTopicsReactionApi : BaseApi() {

    override val apiId: Int
        get() = 500001

    override val path: String
        get() = "/api/get_topics_reaction"

    suspend fun call(topicsId: Int): TopicsReactionInfo {

        requestJson.put("topics_id", topicsId)

        val resJson = post().second

        return GsonProvider.gson().fromJson(resJson.toString(), TopicsReactionInfo::class.java)
    }

    companion object
}
