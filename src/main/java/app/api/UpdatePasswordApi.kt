/*
 * Submits a password change with the current, new and confirmation values. It returns the server's
 * result code paired with an access token.
 */
package app.api


class UpdatePasswordApi : BaseApi() {
    override val apiId: Int get() = 11
    override val path: String get() = "/api/update_password"

    suspend operator fun invoke(
        currentPassword: String,
        newPassword: String,
        confirmPassword: String
    ): Pair<Int, String> {
        requestJson.put("current_password", currentPassword)
        requestJson.put("new_password", newPassword)
        requestJson.put("confirm_password", confirmPassword)
        val responseJson = post().second
        // The token falls back to an empty string when the reply omits access_token, while
        // result_code is read with getInt and has no default.
        return Pair(
            responseJson.getInt("result_code"),
            responseJson.optString("access_token", "")
        )
    }

    companion object
}
