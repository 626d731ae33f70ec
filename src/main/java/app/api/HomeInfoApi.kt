/*
 * Fetches home info without adding request fields, then maps the whole response JSON onto HomeInfo
 * through the shared Gson instance.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.HomeInfo

class HomeInfoApi: BaseApi() {
    override val apiId: Int = 4003
    override val path: String = "/api/get_home_info"

    /**
     * Gson maps the response body onto HomeInfo.
     */
    suspend fun fetchHomeInfo(): HomeInfo {
        val json = post().second
        return GsonProvider.gson.fromJson(json.toString(), HomeInfo::class.java)
    }

    companion object
}
