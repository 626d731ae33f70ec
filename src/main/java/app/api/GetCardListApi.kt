/*
 * Fetches the card list with no request fields and maps the full response onto ListCardData via
 * shared Gson.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.ListCardData

class GetCardListApi : BaseApi() {

    override val apiId: Int
        get() = 3

    override val path: String
        get() = "/api/get_card_list"

    suspend fun call(): ListCardData {
        val resJson = post().second
        return GsonProvider.gson().fromJson(resJson.toString(), ListCardData::class.java)
    }

    /**
     * Two count buckets, each carrying integer code 0 or 1.
     */
    enum class CardCountRange(val code: Int) {
        LessThanThreeTimes(code = 0),
        ThreeTimesOrMore(code = 1)
    }

    companion object {}
}
