/*
 * Posts to the notice header list path and parses the whole response into a NoticeHeaderList.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.NoticeHeaderList

import org.json.JSONObject

class GetNoticeHeaderListApi : BaseApi() {
    companion object {}

    suspend fun call(): NoticeHeaderList {
        // No request fields are set here.
        val response = post().second
        // The response is turned back into a string so Gson can map it onto NoticeHeaderList.
        return GsonProvider.gson().fromJson(response.toString(), NoticeHeaderList::class.java)
    }

    override val apiId = 8
    override val path = "/api/get_notice_header_list"
}
