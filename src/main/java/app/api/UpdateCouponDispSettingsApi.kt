/*
 * Sends each coupon's display order and visibility in one batch and returns the server's
 * result_code.
 */
package app.api

import jp.co.selvibex.wespo.model.data.ScList
import org.json.JSONArray
import org.json.JSONObject

class UpdateCouponDispSettingsApi : BaseApi() {

    override val apiId: Int
        get() = 0

    override val path: String
        get() = "/api/update_coupon_disp_settings"

    suspend fun call(scList: List<ScList.SC>): Int {
        val array = JSONArray()
        // Builds one object per SC in list order; an empty list sends an empty array.
        scList.forEach { sc ->
            val obj = JSONObject()
            obj.put("sc_id", sc.id)
            obj.put("sort_no", sc.sortCoupon)
            obj.put("is_disp", sc.isDisplayCoupon)
            array.put(obj)
        }
        requestJson.put("sc_list", array)
        val resJson = post().second
        return resJson.getInt("result_code")
    }

    companion object
}
