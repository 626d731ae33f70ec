/*
 * Requests originators, optionally narrowed by id or kg_cd and asking for favorite or push
 * settings, and maps the response onto OriginatorList with the shared Gson instance.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.OriginatorList

class GetOriginatorListApi : BaseApi() {

    override val apiId: Int
        get() = 103

    override val path: String
        get() = "/api/get_originator_list"

    suspend fun call(
        originatorId: Int?, kgCd: String?,
        favoriteSettingInfo: Boolean?,
        pushConfiguredInfo: Boolean?
    ): OriginatorList {

        // Each argument is nullable, and put is called for all four fields regardless of value.
        requestJson.run {
            put("originator_id", originatorId)
            put("kg_cd", kgCd)
            put("favorite_setting_info", favoriteSettingInfo)
            put("push_configured_info", pushConfiguredInfo)
        }

        val resJson = post().second

        return GsonProvider.gson().fromJson(resJson.toString(), OriginatorList::class.java)
    }

    companion object
}
