/*
 * Reports a coupon's usage with its trigger type and optional store code, returning the server's
 * result_code.
 */
package app.api

import jp.co.selvibex.wespo.model.data.ReadTriggerType

class UpdateCouponUsageStatusApi : BaseApi() {

    override val apiId: Int
        get() = 69

    override val path: String
        get() = "/api/update_coupon_usage_status"

    suspend fun call(couponId: Int, type: ReadTriggerType, storeCode: String?): Int {
        requestJson.put("coupon_id", couponId)
        requestJson.put("trigger_type", type.rawValue)
        // The store_code key is added only when a code is given.
        storeCode?.let { requestJson.put("store_code", it) }
        val resJson = post().second
        return resJson.getInt("result_code")
    }
    companion object
}
