/*
 * Sends a new nickname to update_nickname and maps the whole reply onto a NickName with Gson.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.NickName
import org.json.JSONObject

class UpdateNicknameApi : BaseApi() {
    override val apiId: Int get() = 12

    override val path: String get() = "/api/update_nickname"

    suspend fun updateNickname(nickname: String): NickName {

        // The value is put into requestJson as given, with no trimming or length check here.
        requestJson.put("nickname", nickname)
        val pair = post()
        val json = pair.second
        return GsonProvider.gsonInstance.fromJson(json.toString(), NickName::class.java)
    }

    companion object {

    }
}
