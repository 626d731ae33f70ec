package app.api.gogooddeal

import app.analytics.GsonProvider
import app.api.BaseApi
import jp.co.selvibex.wespo.model.data.GoGoodDealContents

/**
 * オトクにゴー！：コンテンツ一覧取得
 */
class GetContentsApi : BaseApi() {
    override val apiId: Int
        get() = 430001

    override val path: String get() {
        return "/api/otoku_ni_go/get_contents"
    }

    suspend fun call(): GoGoodDealContents {
        val result = post()
        // The response JSON is turned back into a string and parsed into GoGoodDealContents
        // through GsonProvider.
        val resJson = result.second
        return GsonProvider.gson().fromJson(resJson.toString(), GoGoodDealContents::class.java)
    }

    companion object
}
