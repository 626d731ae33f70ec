/*
 * Reports a banner count update for a banner and an optional originator; the response from post is
 * ignored and nothing is returned.
 */
package app.api

class UpdateBannerCountApi : BaseApi() {
    companion object {}

    suspend fun call(originatorId: Int?, bannerId: Int) {
        requestJson.put("originator_id", originatorId)
        requestJson.put("banner_id", bannerId)
        post()
    }

    override val apiId = 500
    override val path = "/api/update_banner_count"
}
