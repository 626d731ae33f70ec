/*
 * Logs in by sending the account name under the key "nickname" along with the password, and
 * returns the access token and then the terminal ID from the reply as a Pair.
 */
package app.api

class LoginApi : BaseApi() {

    override val apiId: Int
        get() = 21

    override val path: String
        get() = "/api/login"

    @Throws
    suspend fun login(accountName: String, password: String): Pair<String, String> {
        // リクエストJSONにリクエストパラメータを設定
        requestJson.also {
            it.put("nickname", accountName)
            it.put("password", password)
        }
        // リクエストJSONを指定しPOST
        val (_, json) = post()

        // レスポンスからアクセストークンと端末IDを取得
        return Pair(json.getString("access_token"), json.getString("terminal_id"))
    }
}
