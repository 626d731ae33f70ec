/*
 * Asks the server to reset the coupon display settings, sending no request fields of its own, and
 * returns the reply's result_code.
 */
package app.api


class InitializeCouponDispSettingsApi : BaseApi() {
    override val apiId: Int get() = 104
    override val path: String get() = "/api/initialize_coupon_disp_settings"

    suspend operator fun invoke(): Int {
        val responseJson = post().second
        return responseJson.getInt("result_code")
    }

    companion object
}
