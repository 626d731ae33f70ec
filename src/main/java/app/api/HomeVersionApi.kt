package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.HomeVersionInfo
import org.json.JSONObject

class HomeVersionApi: BaseApi() {
    override val apiId: Int = 4005
    override val path: String = "/api/get_home_version"

    /**
     * Casting throws ClassCastException unless the body is a JSON object; Gson maps the rest onto
     * HomeVersionInfo.
     */
    suspend fun fetchHomeVersion(): HomeVersionInfo {
        val json = post().second as JSONObject
        return GsonProvider.gson.fromJson(json.toString(), HomeVersionInfo::class.java)
    }

    companion object
}
