/*
 * Posts a request with no fields of its own and parses the response body into a HashTagInfo.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.HashTagInfo

/**
 * クーポン配信タグ一覧を取得するAPI
 *
 * "/api/get_coupon_hash_tag" (ID71)
 */
class GetCouponHashTagApi : BaseApi() {
    suspend fun fetchCouponHashTag(): HashTagInfo {
        return post().let {
            // The status half of the post() pair is ignored; the body is converted through its
            // string form by the shared Gson instance.
            val json = it.second
            GsonProvider.gson().fromJson(
                json.toString(),
                HashTagInfo::class.java
            )
        }
    }

    override val apiId: Int get() {
        return 71
    }

    override val path: String get() {
        return "/api/get_coupon_hash_tag"
    }

    companion object

}
