package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.HomeInfo
import org.json.JSONObject

class HomeInfoApi: BaseApi() {
    override val apiId: Int = 4003
    override val path: String = "/api/get_home_info"

    /**
     * Casting throws ClassCastException unless the response body is a JSON object; Gson then maps
     * it onto HomeInfo.
     */
    suspend fun fetchHomeInfo(): HomeInfo {
        val json = post().second as JSONObject
        return GsonProvider.gson.fromJson(json.toString(), HomeInfo::class.java)
    }

    companion object
}
