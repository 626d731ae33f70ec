/*
 * Posts a list of card numbers to the show_wester endpoint and maps the whole reply onto a
 * WesterInfo with Gson.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.WesterInfo
import org.json.JSONArray
import org.json.JSONObject

class GetWesterInfoApi : BaseApi() {
    override val apiId: Int get() = 4012

    override val path: String get() = "/api/show_wester"

    suspend fun fetchWesterInfo(kgCardNoList: List<String>): WesterInfo? {

        // An empty list is sent as an empty JSON array.
        requestJson.put("kg_cd_list", JSONArray(kgCardNoList))
        val pair = post()
        val json = pair.second
        return GsonProvider.gsonInstance.fromJson(json.toString(), WesterInfo::class.java)
    }

    companion object {

    }
}
