/*
 * Builds a banner-list request from an optional originator, an optional validity status and the
 * user's cards, posts it, and parses the reply into a BannerList with the shared Gson. Each
 * CardInfo is first copied into a KgCardInfo, serialized to JSON and gathered into one array.
 */
package app.api

import app.analytics.GsonProvider
import app.analytics.ValidityStatus
import jp.co.selvibex.wespo.model.data.BannerList
import jp.co.selvibex.wespo.model.data.KgCardInfo
import jp.co.selvibex.wespo.model.entity.CardInfo

import org.json.JSONArray
import org.json.JSONObject

class GetBannerListApi : BaseApi() {
    companion object {}

    suspend fun call(originatorId: Int?, validityStatus: ValidityStatus?, cardInfos: List<CardInfo>): BannerList {
        // Only kgCode, cardStatus and level are copied from each card, so no other CardInfo field
        // reaches the request.
        val kgCardInfos = mutableListOf<KgCardInfo>().apply {
            cardInfos.forEach {
                val element = KgCardInfo()
                element.kgCd = it.kgCode
                element.cardStatus = it.cardStatus
                element.level = it.level
                add(element)
            }
        }
        // A null originator or status leaves that key out of the request entirely.
        originatorId?.let {
            requestJson.put("originator_id", it)
        }
        validityStatus?.let {
            requestJson.put("card_status", it.code)
        }
        val kgListArray = JSONArray()
        // "kg_list" is only sent when there is at least one card
        kgCardInfos.forEach { item ->
            kgListArray.put(JSONObject(item.toJsonString()))
            // The same array is put again on every pass, so after the loop it holds every item.
            requestJson.put("kg_list", kgListArray)
        }
        val response = post().second
        return GsonProvider.gson().fromJson(response.toString(), BannerList::class.java)
    }

    override val apiId = 101
    override val path = "/api/get_banner_list"
}
