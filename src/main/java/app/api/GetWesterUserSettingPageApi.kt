/*
 * Posts an empty request and returns one string field from the reply.
 */
package app.api


class GetWesterUserSettingPageApi : BaseApi() {
    override val apiId: Int get() = 4022

    override val path: String get() = "/api/get_wester_user_setting_page"

    suspend fun fetchWesterUserSettingPage(): String {
        val pair = post()
        val json = pair.second
        // getString throws if wester_user_setting_page is absent.
        return json.getString("wester_user_setting_page")
    }

    companion object {

    }
}
