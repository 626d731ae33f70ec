/*
 * Fetches the rank list without adding any request fields and maps the entire JSON reply onto
 * OfflineCardInfoList with Gson.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.OfflineCardInfoList

class GetRankListApi : BaseApi() {
    override val apiId: Int get() = 42001
    override val path: String get() = "/api/get_rank_list"

    suspend operator fun invoke(): OfflineCardInfoList {
        val responseJson = post().second
        return GsonProvider.gson().fromJson(responseJson.toString(), OfflineCardInfoList::class.java)
    }

    companion object
}
