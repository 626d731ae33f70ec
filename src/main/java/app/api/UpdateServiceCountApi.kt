/*
 * Posts a service id to the service count endpoint; the reply is discarded, so callers get nothing
 * back.
 */
package app.api

class UpdateServiceCountApi : BaseApi() {
    override val apiId: Int
        get() = 501

    override val path: String
        get() = "/api/update_service_count"

    // サービスカウントの更新
    suspend fun updateServiceCount(serviceId: Int) {
        requestJson.put("service_id", serviceId)

        post()
    }
}
