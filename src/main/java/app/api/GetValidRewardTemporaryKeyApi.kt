/*
 * Posts a request with no fields and reads the temporary_key string out of the response body.
 */
package app.api

import org.json.JSONObject

/**
 * 有効なリワード一時キーの取得をするAPI
 *
 * "/api/get_valid_reward_temporary_key" (ID 50001)
 */
class GetValidRewardTemporaryKeyApi : BaseApi() {
    // キーが空のときはnullを返す
    suspend fun fetchValidRewardTemporaryKey(): String? {
        val response: JSONObject = post().second
        // A missing key also gives null, because optString falls back to "" and ifEmpty maps that
        // to null.
        return response.optString("temporary_key", "").ifEmpty { null }
    }

    override val apiId: Int get() {
        return 50001
    }

    override val path: String get() {
        return "/api/get_valid_reward_temporary_key"
    }

    companion object

}
