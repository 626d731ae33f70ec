/*
 * Registers user input by copying every top-level key of userInfo's JSON form into requestJson,
 * posting it, and returning the reply's wester_id.
 */
package app.api

import jp.co.selvibex.wespo.model.data.WesterUserInfo
import org.json.JSONObject

/**
 * 利用者登録時の入力情報登録API
 */
class RegisterWesterUserInfoApi : BaseApi() {

    companion object {
        private const val westerIdKey = "wester_id"
    }

    override val apiId: Int
        get() = 4019

    override val path: String
        get() = "/api/register_wester"

    /**
     * 利用者登録時の入力情報を登録する
     */
    suspend fun registerWester(userInfo: WesterUserInfo): String {
        // If toJSONObject returns null, nothing is copied and the request is posted without the
        // user's fields.
        userInfo.toJSONObject()?.let { json ->
            json.keys()?.let {
                while (it.hasNext()) {
                    val key = it.next()
                    requestJson.put(key, json.get(key))
                }
            }
        }
        val response = post()
        // optString returns a fallback instead of throwing when wester_id is missing.
        return response.second.optString(westerIdKey)
    }
}
