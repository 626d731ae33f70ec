/*
 * Requests one notice by id and read trigger, and returns the reply's result_code together with
 * the notice_detail value mapped by Gson.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.NoticeDetail
import jp.co.selvibex.wespo.model.data.ReadTriggerType

class GetNoticeDetailApi : BaseApi() {
    override val apiId: Int
        get() = 9

    override val path: String get() {
        return "/api/get_notice_detail"
    }

    /**
     * post returns only for the statuses BaseApi accepts, so other result codes arrive as
     * exceptions, not in this pair. Both result_code and notice_detail must be present, or the get
     * calls throw.
     */
    suspend fun fetchNoticeDetail(noticeId: Int, triggerType: ReadTriggerType): Pair<Int, NoticeDetail> {
        getRequestJson().apply {
            put("notice_id", noticeId)
            put("trigger_type", triggerType.rawValue)
        }
        val responseJson = post().second
        return Pair(responseJson.getInt("result_code"),
            GsonProvider.createGson().fromJson(
                responseJson.getString("notice_detail").toString(),
                NoticeDetail::class.java
            )
        )
    }

    companion object
}
