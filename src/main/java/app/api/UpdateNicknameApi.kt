package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.NickName
import org.json.JSONObject

class UpdateNicknameApi : BaseApi() {
    override val apiId: Int get() = 12

    override val path: String get() = "/api/update_nickname"

    suspend fun updateNickname(nickname: String): NickName {

        requestJson.put("nickname", nickname)
        val pair = post()
        // The cast throws if pair.second is not a JSONObject, so no NickName is built from any
        // other reply.
        val json = pair.second as JSONObject
        return GsonProvider.gsonInstance.fromJson(json.toString(), NickName::class.java)
    }

    companion object {

    }
}
