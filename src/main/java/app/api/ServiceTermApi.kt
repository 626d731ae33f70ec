/*
 * Posts without adding any parameters and returns only serviceTermVersion from the Gson-mapped
 * reply.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.ServiceTerm

class ServiceTermApi : BaseApi() {

    override val apiId: Int
        get() = 1

    override val path: String
        get() = "/api/get_service_term_info"

    /**
     * サービス規約のバージョンを取得する
     * @return サービス規約のバージョン
     */
    suspend fun fetchServiceTermVersion(): String {
        val response = post()
        // The !! throws NullPointerException when the reply has no version, so callers never
        // receive null.
        return GsonProvider.gson().fromJson(
            response.second.toString(),
            ServiceTerm::class.java
        ).serviceTermVersion!!
    }
}
