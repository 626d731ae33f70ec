/*
 * Sends the originator id under the key cms_originator_id. Gson maps the entire reply JSON, not a
 * nested field, onto StaffStartInfo. Statuses that post does not accept are thrown before mapping
 * happens.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.StaffStartInfo
import org.json.JSONObject

class GetStaffStartInfoApi : BaseApi() {
    override val path: String get() {
        return "/api/get_staff_start_list"
    }

    override val apiId: Int
        get() = 1040

    suspend fun fetchStaffStartInfo(originatorId: Int): StaffStartInfo {
        getRequestJson().apply {
            put("cms_originator_id", originatorId)
        }
        val json: JSONObject = post().second
        return GsonProvider.createGson().fromJson(json.toString(), StaffStartInfo::class.java)
    }

    companion object
}
