/*
 * Sends a batch of push-setting changes as sc_list and returns the server's result_code.
 */
package app.api

import jp.co.selvibex.wespo.model.data.UpdatePushSetting
import org.json.JSONArray
import org.json.JSONObject

class UpdatePushSettingApi : BaseApi() {
    override val apiId: Int get() = 110
    override val path: String get() = "/api/update_push_setting"

    suspend operator fun invoke(scList: List<UpdatePushSetting>): Int {
        requestJson.put("sc_list", JSONArray().apply {
            // Each setting is turned into a JSON string and parsed back so sc_list holds objects;
            // an empty list still sends an empty array.
            scList.forEach { put(JSONObject(it.toJsonString())) }
        })
        val responseJson = post().second
        return responseJson.getInt("result_code")
    }

    companion object
}
