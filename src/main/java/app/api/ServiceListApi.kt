/*
 * Fetches the service list for an originator id, adding the member status code only when one is
 * given. Gson maps the reply onto ServiceList.
 */
package app.api

import app.analytics.GsonProvider
import app.analytics.ValidityStatus
import jp.co.selvibex.wespo.model.data.ServiceList

/**
 * サービスリスト取得のAPI
 */
class ServiceListApi : BaseApi() {

    override val apiId: Int
        get() = 106

    override val path: String
        get() = "/api/get_service_list"

    /**
     * サービスリストを取得する
     * @param offerId: オファーID
     * @param status: 会員ステータス
     * @return サービスリスト
     */
    suspend fun fetchServiceList(offerId: Int, status: ValidityStatus?): ServiceList {
        requestJson.put("originator_id", offerId)
        // A null status leaves card_status out of the request entirely rather than sending it as
        // null.
        status?.let {
            requestJson.put("card_status", it.code)
        }
        val response = post()
        return GsonProvider.gson().fromJson<ServiceList>(
            response.second.toString(),
            ServiceList::class.java
        )
    }

}
