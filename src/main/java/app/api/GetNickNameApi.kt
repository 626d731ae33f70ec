/*
 * Posts the base request with no extra fields to the nickname endpoint. Gson maps the whole reply
 * JSON, result fields included, onto NickName.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.NickName
import org.json.JSONObject

class GetNickNameApi : BaseApi() {
    override val path: String get() {
        return "/api/get_nickname"
    }

    override val apiId: Int
        get() = 23

    suspend fun fetchNickName(): NickName {
        val json: JSONObject = post().second
        val gson = GsonProvider.createGson()
        return gson.fromJson(json.toString(), NickName::class.java)
    }

    companion object
}
