/*
 * Fetches campaigns for the given categories: call() adds an optional category filter to
 * requestJson, posts it and maps the reply into GoGoodDealCampaigns through Gson.
 */
package app.api.gogooddeal

import app.analytics.GsonProvider
import app.api.BaseApi
import jp.co.selvibex.wespo.model.data.GoGoodDealCampaigns
import org.json.JSONArray

/**
 * オトクにゴー！：キャンペーン一覧取得
 */
class GetCampaignsApi : BaseApi() {
    override val apiId: Int
        get() = 430003

    override val path: String get() {
        return "/api/otoku_ni_go/get_campaigns"
    }

    // パラメータ
    suspend fun call(categoryIds: List<Int>?): GoGoodDealCampaigns {
        requestJson.apply {
            // A null or empty list sends no category_ids key at all, not an empty array.
            if (categoryIds != null && categoryIds.isNotEmpty()) {
                put("category_ids", JSONArray(categoryIds))
            }
        }

        val result = post()
        val resJson = result.second
        return GsonProvider.gson().fromJson(resJson.toString(), GoGoodDealCampaigns::class.java)
    }

    companion object
}
