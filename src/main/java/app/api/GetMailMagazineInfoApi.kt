package app.api

import app.analytics.GsonWrapper
import jp.co.selvibex.wespo.model.data.MailMagazineInfo

/**
 * メルマガ情報取得API
 *
 */
class GetMailMagazineInfoApi : BaseApi() {

    override fun getApiId(): Int = 43
    override fun getPath(): String = "/api/get_mail_magazine_info"

    /**
     * kgCd is put as given, even when null.
     */
    suspend fun call(kgCd: String?): MailMagazineInfo {
        getRequestJson().put("kg_cd", kgCd)
        val responseJson = post().second
        // The response is re-serialised to text and mapped onto MailMagazineInfo by Gson.
        return GsonWrapper.gson().fromJson(responseJson.toString(), MailMagazineInfo::class.java)
    }

    companion object
}
