/*
 * Fetches offline info by posting to its path and mapping the response JSON onto OfflineInfo with
 * the shared Gson instance.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.OfflineInfo

import org.json.JSONObject

class GetOfflineInfoApi : BaseApi() {
    companion object {}

    suspend fun call(): OfflineInfo {
        val response = post().second
        return GsonProvider.gson().fromJson(response.toString(), OfflineInfo::class.java)
    }

    override val apiId = 4006
    override val path = "/api/get_offline_info"
}
