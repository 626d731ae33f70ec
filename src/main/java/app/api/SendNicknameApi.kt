/*
 * Posts an email and an optional birthday to the nickname endpoint and returns the reply's
 * result_code.
 */
package app.api

class SendNicknameApi : BaseApi() {

    override val path: String get() {
        return "/api/send_nickname"
    }

    override val apiId: Int
        get() = 20

    suspend fun sendNickname(email: String, birthday: String?): Int {
        getRequestJson().apply {
            put("email", email)
            // JSONObject.put with a null value removes the key, so a null birthday is left out of
            // the body rather than sent as null.
            put("birthday", birthday)
        }
        return post().second.getInt("result_code")
    }

    companion object
}
