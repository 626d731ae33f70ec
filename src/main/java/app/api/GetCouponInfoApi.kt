/*
 * Asks the get_coupon_info endpoint for one coupon's details and maps the reply onto a CouponInfo
 * using the shared Gson instance; the request fields are put into the inherited requestJson before
 * post() is called.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.CouponInfo
import jp.co.selvibex.wespo.model.data.ReadTriggerType
import org.json.JSONArray
import org.json.JSONObject

class GetCouponInfoApi : BaseApi() {
    override val apiId: Int get() = 68

    override val path: String get() = "/api/get_coupon_info"

    suspend fun fetchCouponInfo(couponId: Int, type: ReadTriggerType, kgCardNoList: List<String>): CouponInfo {

        // パラメータ
        requestJson.put("coupon_id", couponId)
        requestJson.put("trigger_type", type.rawValue)
        // The card numbers go out as a JSON array under kg_cd_list; an empty list sends an empty
        // array.
        requestJson.put("kg_cd_list", JSONArray(kgCardNoList))

        val pair = post()
        val json = pair.second
        // The whole reply object, not just one field, is re-serialized and handed to Gson.
        return GsonProvider.gsonInstance.fromJson(json.toString(), CouponInfo::class.java)
    }

    companion object {

    }
}
