/*
 * Sends an originator id with a list of UpdateScInfo entries as sc_list, then returns the integer
 * result_code from the response body.
 */
package app.api

import jp.co.selvibex.wespo.model.data.UpdateScInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * よく使うSCの設定をするAPI
 *
 * "/api/update_frequently_sc" (ID90)
 */
class UpdateFrequentlyScApi : BaseApi() {

    suspend fun updateFrequentlySc(originatorId: Int, scList: List<UpdateScInfo>): Int {
        requestJson.put("originator_id", originatorId)

        val jsonArray = JSONArray()
        scList.forEach {
            // Each entry's JSON string is parsed back into a JSONObject so sc_list holds nested
            // objects, not strings. List order is kept, and an empty list sends an empty array.
            jsonArray.put(JSONObject(it.toJsonString()))
        }
        requestJson.put("sc_list", jsonArray)

        return post().second.let {
            it.getInt("result_code")
        }
    }

    override val apiId: Int get() {
        return 90
    }

    override val path: String get() {
        return "/api/update_frequently_sc"
    }

    companion object

}
