/*
 * Sends a mail address and password to the one-time-password endpoint and turns the reply into an
 * auth result, plus an access token and terminal id when the server supplies them.
 */
package app.api

class AuthOnetimePasswordApi : BaseApi() {
    override val path: String get() {
        return "/api/auth_one_time_password"
    }

    override val apiId: Int
        get() = 4002

    /**
     * The credentials are added to the shared request JSON, which already holds version, os and
     * terminal_id from BaseApi. Any status that post does not accept is thrown as an exception and
     * never reaches this triple.
     */
    suspend fun authenticate(mailAddress: String, password: String): Triple<AuthResult, String?, String?> {
        getRequestJson().apply {
            put("mail_address", mailAddress)
            put("password", password)
        }
        val responseJson = post().second
        return Triple(
            AuthResult.fromCode(responseJson.getInt("auth_result")),
            responseJson.optString("access_token").takeUnless { it.isNullOrEmpty() },
            responseJson.optString("terminal_id").takeUnless { it.isNullOrEmpty() }
        )
    }

    enum class AuthResult(private val code: Int) {
        NG(0),
        OK(1);

        companion object {
            /**
             * A null or unknown code falls back to NG. For example, a code of 2 yields NG.
             */
            fun fromCode(integer: Int?): AuthResult = values().firstOrNull {
                it.code == integer
            } ?: NG
        }
    }

    companion object
}
