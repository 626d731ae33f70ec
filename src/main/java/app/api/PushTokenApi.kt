/*
 * Sends the device push token to the server and returns the result_code from the reply; a null
 * token is sent as an empty string.
 */
package app.api

/**
 * プッシュトークン更新API
 *
 */
class PushTokenApi : BaseApi() {

    override val apiId: Int get() = 36
    override val path: String get() = "/api/push_token"

    suspend fun call(token: String?): Int {
        getRequestJson().put("push_token", token ?: "")
        return post().second.getInt("result_code")
    }

    companion object
}
