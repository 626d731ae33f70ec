/*
 * Sends an originator ID to set the top originator and returns the server's result_code, throwing
 * JSONException if it is missing.
 */
package app.api


class UpdateTopOriginatorApi : BaseApi() {
    override val path: String = "/api/update_top_originator"
    override val apiId : Int = 111

    suspend fun call(originatorId: Int): Int {

        requestJson.put("originator_id", originatorId)

        val (_, json) = post()
        return json.getInt("result_code")
    }

    companion object
}
