/*
 * Looks up rank information for one card, identified by kg_cd and kaiin_no, and maps the reply
 * onto CardResourceInfoWithRank.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.CardResourceInfoWithRank

class GetRankInfoApi : BaseApi() {
    override val apiId: Int get() = 4008
    override val path: String get() = "/api/get_rank_info"

    suspend operator fun invoke(kgCd: String, kaiinNo: String): CardResourceInfoWithRank? {
        requestJson.put("kg_cd", kgCd)
        requestJson.put("kaiin_no", kaiinNo)
        val responseJson = post().second
        // The whole reply is mapped, not a nested object, so the result's fields have to match its
        // top-level keys.
        return GsonProvider.gson().fromJson(responseJson.toString(), CardResourceInfoWithRank::class.java)
    }

    companion object
}
