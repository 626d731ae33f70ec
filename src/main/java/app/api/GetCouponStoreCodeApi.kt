/*
 * Asks the server for the flag tied to one coupon and store code pair. It sends both values as
 * request fields and maps the whole JSON reply onto CouponStoreCodeFlag.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.CouponStoreCodeFlag

class GetCouponStoreCodeApi : BaseApi() {
    override val apiId: Int get() = 76
    override val path: String get() = "/api/get_coupon_store_code_flag"

    suspend operator fun invoke(couponId: Int, storeCode: String): CouponStoreCodeFlag {
        requestJson.put("coupon_id", couponId)
        requestJson.put("store_code", storeCode)
        val responseJson = post().second
        return GsonProvider.gson().fromJson(responseJson.toString(), CouponStoreCodeFlag::class.java)
    }

    companion object
}
