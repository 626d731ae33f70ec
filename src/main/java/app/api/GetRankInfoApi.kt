package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.CardResourceInfoWithRank
import org.json.JSONObject

class GetRankInfoApi : BaseApi() {
    override val apiId: Int get() = 4008
    override val path: String get() = "/api/get_rank_info"

    suspend operator fun invoke(kgCd: String, kaiinNo: String): CardResourceInfoWithRank? {
        requestJson.put("kg_cd", kgCd)
        requestJson.put("kaiin_no", kaiinNo)
        // The cast throws ClassCastException when the response body is not a JSON object, before
        // any parsing.
        val responseJson = post().second as JSONObject
        return GsonProvider.gson().fromJson(responseJson.toString(), CardResourceInfoWithRank::class.java)
    }

    companion object
}
