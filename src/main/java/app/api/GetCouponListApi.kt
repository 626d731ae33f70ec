/*
 * Fetches a coupon list for a search condition and a set of cards. The cards are cut down to
 * KgCardInfo entries, serialized with the condition into requestJson, and posted. The reply is
 * mapped onto a CouponList with Gson.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.CouponList
import jp.co.selvibex.wespo.model.data.CouponListSearchCondition
import jp.co.selvibex.wespo.model.data.KgCardInfo
import jp.co.selvibex.wespo.model.entity.CardInfo
import org.json.JSONArray
import org.json.JSONObject

class GetCouponListApi : BaseApi() {
    override val apiId: Int get() = 65

    override val path: String get() = "/api/get_coupon_list"

    suspend fun fetchCouponList(scId: Int?, condition: CouponListSearchCondition, requestScreenType: Int, cards: MutableList<CardInfo>): CouponList {

        // Only kgCd, cardStatus and level are copied from each CardInfo, so no other card fields
        // reach the request.
        val cardInfos = cards.map {card->
            KgCardInfo().also {
                it.kgCd = card.kgCode
                it.cardStatus = card.cardStatus
                it.level = card.level
            } }.toMutableList()


        // When scId is null the sc_id key is left out entirely rather than sent as a null value.
        if (scId != null) requestJson.put("sc_id", scId)
        requestJson.put("request_screen_type", requestScreenType)
        // Each entry's JSON string is parsed back into a JSONObject so it nests as an object in
        // kg_list rather than as a quoted string.
        val jsonArray = JSONArray().also { arr -> cardInfos.forEach { arr.put(JSONObject(it.toJsonString())) } }
        requestJson.put("search_condition", JSONObject(condition.toJsonString()))
        requestJson.put("kg_list", jsonArray)
        val pair = post()
        val json = pair.second
        return GsonProvider.gsonInstance.fromJson(json.toString(), CouponList::class.java)
    }

    companion object {

    }
}
