/*
 * Posts a list of notice display settings and returns the server's result_code instead of a parsed
 * model.
 */
package app.api

import jp.co.selvibex.wespo.model.data.UpdateNoticeDispSetting
import org.json.JSONArray
import org.json.JSONObject

class UpdateNoticeDispSettingApi : BaseApi() {
    override val apiId: Int get() = 800

    override val path: String get() = "/api/update_notice_disp_settings"

    suspend fun updateNoticeDispSettings(settings: List<UpdateNoticeDispSetting>): Int {
        val jsonArray = JSONArray()
        settings.forEach {
            // Each setting's JSON string is parsed back into an object so sc_list holds nested
            // objects; an empty list sends an empty array.
            jsonArray.put(JSONObject(it.toJsonString()))
        }
        requestJson.put("sc_list", jsonArray)
        val pair = post()
        val json = pair.second
        // getInt throws if result_code is absent from the reply.
        return json.getInt("result_code")
    }

    companion object {

    }
}
