/*
 * Fetches the store list by posting kg_cd, an originator id and four optional setting flags, then
 * maps the JSON reply onto ScList through Gson.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.ScList

/**
 * 加盟店リストAPI
 *
 */
class GetScListApi : BaseApi() {

    override val apiId: Int get() = 105
    override val path: String get() = "/api/get_sc_list"

    /**
     * Every parameter defaults to null, so a caller names only what it needs, for example
     * call(kgCd = code), and the other keys are put with null values.
     */
    suspend fun call(kgCd: String? = null, originatorId: String? = null,
                     pushSetting: Boolean? = null, frequentlySetting: Boolean? = null,
                     noticeDispSetting: Boolean? = null, couponDispSetting: Boolean? = null): ScList {
        getRequestJson().apply {
            put("kg_cd", kgCd)
            put("originator_id", originatorId)
            // Each Boolean? flag is put as given under a key ending in _setting_info, including
            // when it is null.
            put("push_setting_info", pushSetting)
            put("frequently_setting_info", frequentlySetting)
            put("notice_disp_setting_info", noticeDispSetting)
            put("coupon_disp_setting_info", couponDispSetting)
        }
        val responseJson = post().second
        return GsonProvider.gson().fromJson(responseJson.toString(), ScList::class.java)
    }

    companion object
}
