/*
 * Requests the retention card list, passing is_need_announce from the caller, and parses the full
 * response JSON into RetentionCardList with the shared Gson.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.RetentionCardList

class RetentionCardListApi: BaseApi() {
    override val apiId: Int = 42
    override val path: String = "/api/get_retention_card_list"

    suspend fun fetchRetentionCardList(isNeedAnnounce: Boolean): RetentionCardList {
        requestJson.put("is_need_announce", isNeedAnnounce)
        val json = post().second
        return GsonProvider.gson.fromJson(json.toString(), RetentionCardList::class.java)
    }

    companion object
}
