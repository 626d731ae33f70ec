/*
 * Posts a request with no fields and returns the wester_facility_url string from the response
 * body.
 */
package app.api


/**
 * 店舗案内のURLを返すAPI
 *
 * "/api/get_wester_facility_url" (ID 4021)
 */
class GetWesterFacilityUrlApi : BaseApi() {
    suspend fun fetchWesterFacilityUrl(): String {
        val response = post().second

        // getString throws when the key is missing, so there is no fallback URL.
        return response.getString("wester_facility_url")
    }

    override val apiId: Int get() {
        return 4021
    }

    override val path: String get() {
        return "/api/get_wester_facility_url"
    }

    companion object

}
