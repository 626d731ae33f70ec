/*
 * Calls the push-setting initialization endpoint without adding request fields and returns the
 * server's result_code as an Int.
 */
package app.api


class InitializedPushSettingApi : BaseApi() {
    override val apiId: Int get() = 600
    override val path: String get() = "/api/initialized_push_setting"

    suspend operator fun invoke(): Int {
        val responseJson = post().second
        return responseJson.getInt("result_code")
    }

    companion object
}
