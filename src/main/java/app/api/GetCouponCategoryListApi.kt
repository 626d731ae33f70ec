/*
 * Posts an optional originator id under the key sc_id and parses the response body into a
 * CouponCategoryList.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.CouponCategoryList

/**
 * クーポンカテゴリーを取得するAPI
 *
 * "/api/get_coupon_category_list" (ID73)
 */
class GetCouponCategoryListApi : BaseApi() {
    suspend fun fetchCouponCategoryList(originatorId: Int?): CouponCategoryList {
        // When originatorId is null, sc_id is never written, so the request goes out without that
        // field.
        originatorId?.let {
            requestJson.put("sc_id", originatorId)
        }

        // Only the body element of the post() pair is used; its status is not checked here.
        return post().second.let {
            GsonProvider.gson().fromJson(
                it.toString(),
                CouponCategoryList::class.java
            )
        }
    }

    override val apiId: Int get() {
        return 73
    }

    override val path: String get() {
        return "/api/get_coupon_category_list"
    }

    companion object

}
