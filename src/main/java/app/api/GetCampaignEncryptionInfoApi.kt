/*
 * Posts an originator id, a kg_cd list and a check flag, then maps the full response body onto
 * CampaignEncryptionInfo through the shared Gson instance.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.CampaignEncryptionInfo
import org.json.JSONArray

class GetCampaignEncryptionInfoApi : BaseApi() {

    override val apiId: Int
        get() = 300

    override val path: String
        get() = "/api/get_campaign_encryption_info"

    suspend fun call(originatorId: Int, kgCdList: List<String>, shouldCheckKgCd: Boolean): CampaignEncryptionInfo {
        requestJson.run {
            put("originator_id", originatorId)
            // Sent as a JSON array, so an empty list is still posted as [].
            put("kg_cd_list", JSONArray(kgCdList))
            put("should_check_kg_cd", shouldCheckKgCd)
        }

        val resJson = post().second
        return GsonProvider.gson().fromJson(resJson.toString(), CampaignEncryptionInfo::class.java)
    }

    companion object
}
