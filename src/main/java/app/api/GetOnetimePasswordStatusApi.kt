/*
 * Asks for the one-time password status and returns the confirmation state paired with the mail
 * address read from the response.
 */
package app.api

class GetOnetimePasswordStatusApi : BaseApi() {

    override val apiId: Int
        get() = 4007

    override val path: String
        get() = "/api/get_onetime_password_status"

    suspend fun call(): Pair<ConfirmedStatus, String> {

        val resJson = post().second

        // A missing confirmed_status reads as -1 and falls back to Unconfirmed; a missing
        // mail_address makes getString throw.
        return Pair(
            first = ConfirmedStatus.fromCode(resJson.optInt("confirmed_status", -1)),
            second = resJson.getString("mail_address")
        )
    }

    enum class ConfirmedStatus(val code: Int) {
        Unconfirmed(code = 1),
        Confirmed(code = 2);

        companion object {

            fun fromCode(code: Int?): ConfirmedStatus {
                return values().firstOrNull { it.code == code } ?: Unconfirmed
            }
        }
    }

    companion object {}
}
