/*
 * Posts one topics_id and maps the full response body onto TopicsShareInfo with the shared Gson
 * instance; no fields are checked before decoding.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.TopicsShareInfo

class GetTopicsShareInfoApi : BaseApi() {

    override val apiId: Int
        get() = 301

    override val path: String
        get() = "/api/get_topics_share_info"

    suspend fun call(topicsId: Int): TopicsShareInfo {
        requestJson.put("topics_id", topicsId)
        val resJson = post().second
        return GsonProvider.gson().fromJson(resJson.toString(), TopicsShareInfo::class.java)
    }

    companion object
}
