/*
 * Sends a member code, delivery type, direct-mail type and a list of selected item values. It then
 * returns the integer result_code from the response body.
 */
package app.api

import jp.co.selvibex.wespo.model.data.MailMagazineInfo
import org.json.JSONArray

/**
 * メールマガジン関連情報設定するAPI
 *
 * "/api/update_mail_magazine_info" (ID44)
 */
class UpdateMailMagazineInfoApi : BaseApi() {

    suspend fun updateMailMagazineInfo(
        kgCd: String,
        deliveryType: MailMagazineInfo.MailMagazineSendType,
        directMailSendType: MailMagazineInfo.DirectMailSendType,
        selectItemValues: List<Int>
    ): Int {
        // Values are copied in list order, and an empty list still sends an empty
        // select_item_values array.
        val jsonArray = JSONArray()
        selectItemValues.forEach {
            jsonArray.put(it)
        }
        requestJson.put("kg_cd", kgCd)
        // Both enums are sent as their code values, and the direct-mail setting goes under the key
        // delivery_dm.
        requestJson.put("delivery_type", deliveryType.code)
        requestJson.put("delivery_dm", directMailSendType.code)
        requestJson.put("select_item_values", jsonArray)

        return post().second.let {
            // getInt throws if result_code is missing or not numeric, so there is no default
            // result.
            it.getInt("result_code")
        }
    }

    override val apiId: Int get() {
        return 44
    }

    override val path: String get() {
        return "/api/update_mail_magazine_info"
    }

    companion object

}
