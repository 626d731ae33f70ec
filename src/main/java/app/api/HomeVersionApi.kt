/*
 * Fetches the home version without adding request fields; the response JSON is turned back into
 * text and parsed by Gson into HomeVersionInfo.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.HomeVersionInfo

class HomeVersionApi: BaseApi() {
    override val apiId: Int = 4005
    override val path: String = "/api/get_home_version"

    /**
     * Gson maps the response body onto HomeVersionInfo.
     */
    suspend fun fetchHomeVersion(): HomeVersionInfo {
        val json = post().second
        return GsonProvider.gson.fromJson(json.toString(), HomeVersionInfo::class.java)
    }

    companion object
}
