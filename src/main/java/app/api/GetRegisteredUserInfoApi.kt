/*
 * Retrieves the registered member's information: no parameters are added here, and the whole JSON
 * reply is mapped onto RegisteredUserInfo with Gson.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.RegisteredUserInfo

class GetRegisteredUserInfoApi : BaseApi() {

    override val apiId: Int
        get() = 4009

    override val path: String
        get() = "/api/get_registered_wespo_kaiin_info"

    // 登録済み会員情報の取得
    suspend fun getRegisteredUserInfo(): RegisteredUserInfo {
        val (_, json) = post()

        return GsonProvider.gson().fromJson(json.toString(), RegisteredUserInfo::class.java)
    }
}
