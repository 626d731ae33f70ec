/*
 * Sets or clears a coupon bookmark by posting the coupon id and the flag, then parses the reply
 * into UpdateCouponBookmark.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.UpdateCouponBookmark


class UpdateCouponBookmarkApi : BaseApi() {
    companion object {}

    suspend fun call(couponId: Int, isBookmark: Boolean): UpdateCouponBookmark {
        requestJson.put("coupon_id", couponId)
        // Unlike TopicsBookmarkApi, the flag is required here and always sent.
        requestJson.put("is_bookmark", isBookmark)
        val response = post().second
        return GsonProvider.gson().fromJson(response.toString(), UpdateCouponBookmark::class.java)
    }

    override val apiId = 66
    override val path = "/api/update_coupon_bookmark"
}
