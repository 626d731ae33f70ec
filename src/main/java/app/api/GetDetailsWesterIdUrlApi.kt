/*
 * Fetches a single URL string from the server without adding any request fields.
 */
package app.api


class GetDetailsWesterIdUrlApi : BaseApi() {
    override val apiId: Int get() = 4034
    override val path: String get() = "/api/get_details_wester_id_url"

    suspend operator fun invoke(): String {
        val responseJson = post().second
        // Yields an empty string when the reply lacks details_wester_id_url, so callers check for
        // empty rather than null.
        return responseJson.optString("details_wester_id_url", "")
    }

    companion object
}
