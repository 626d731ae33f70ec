/*
 * Fetches tab bar info by posting to its path and mapping the response JSON onto TabBarInfo with
 * the shared Gson instance.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.TabBarInfo

import org.json.JSONObject

class GetTabBarInfoApi : BaseApi() {
    companion object {}

    suspend fun call(): TabBarInfo {
        val response = post().second
        return GsonProvider.gson().fromJson(response.toString(), TabBarInfo::class.java)
    }

    override val apiId = 107
    override val path = "/api/get_tab_bar_info"
}
