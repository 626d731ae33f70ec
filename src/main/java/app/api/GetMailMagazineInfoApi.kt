/*
 * Fetches mail magazine information for the given kg_cd by posting it and mapping the JSON reply
 * onto MailMagazineInfo through the shared Gson instance.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.MailMagazineInfo

/**
 * メルマガ情報取得API
 *
 */
class GetMailMagazineInfoApi : BaseApi() {

    override val apiId: Int get() = 43
    override val path: String get() = "/api/get_mail_magazine_info"

    suspend fun call(kgCd: String?): MailMagazineInfo {
        getRequestJson().put("kg_cd", kgCd)
        val responseJson = post().second
        return GsonProvider.gson().fromJson(responseJson.toString(), MailMagazineInfo::class.java)
    }

    companion object
}
