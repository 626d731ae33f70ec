/*
 * Fetches the withdrawal URL string from the server without adding any request fields.
 */
package app.api


class GetWesterWithdrawUrlApi : BaseApi() {
    override val apiId: Int get() = 4023
    override val path: String get() = "/api/get_wester_withdraw_url"

    suspend operator fun invoke(): String {
        val responseJson = post().second
        // A missing wester_withdraw_url key comes back as an empty string.
        return responseJson.optString("wester_withdraw_url", "")
    }

    companion object
}
