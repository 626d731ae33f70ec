/*
 * Fetches the campaign category master by posting with no extra request fields and mapping the
 * reply into GoGoodDealCampaignCategories through Gson.
 */
package app.api.gogooddeal

import app.analytics.GsonProvider
import app.api.BaseApi
import jp.co.selvibex.wespo.model.data.GoGoodDealCampaignCategories

/**
 * オトクにゴー！：カテゴリマスタ取得
 */
class GetCampaignCategoriesApi : BaseApi() {
    override val apiId: Int
        get() = 430002

    override val path: String get() {
        return "/api/otoku_ni_go/get_campaign_categories"
    }

    suspend fun call(): GoGoodDealCampaignCategories {
        val result = post()
        // Only the second element of the post result is parsed, and Gson needs text, so it is
        // converted with toString() first.
        val resJson = result.second
        return GsonProvider.gson().fromJson(resJson.toString(), GoGoodDealCampaignCategories::class.java)
    }

    companion object
}
