/*
 * Marks a topic as read by sending its id and the raw trigger type, and returns the server's
 * result code.
 */
package app.api

import jp.co.selvibex.wespo.model.data.ReadTriggerType

class UpdateReadFlagForTopicApi : BaseApi() {

    override val apiId: Int
        get() = 39

    override val path: String
        get() = "/api/update_read_flag_for_topic"

    // トピックの既読フラグ更新（お知らせIDは指定時のみ送信）
    suspend fun updateReadFlag(
        topicsId: Int,
        type: ReadTriggerType,
        noticeId: Int?
    ): Int {
        requestJson.apply {
            put("topics_id", topicsId)
            put("trigger_type", type.rawValue)
            // When noticeId is null the key is left out entirely rather than sent as null.
            noticeId?.let { put("notice_id", noticeId) }
        }

        val (_, json) = post()

        return json.getInt("result_code")
    }
}
