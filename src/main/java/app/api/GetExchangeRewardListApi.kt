/*
 * Requests the exchange reward list for the given cards, sending each card's code, status and
 * level, and maps the whole reply onto ExchangeRewardList with Gson.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.ExchangeRewardList
import jp.co.selvibex.wespo.model.data.KgCardInfo
import jp.co.selvibex.wespo.model.entity.CardInfo

import org.json.JSONArray
import org.json.JSONObject

class GetExchangeRewardListApi : BaseApi() {

    override val apiId: Int
        get() = 50003

    override val path: String
        get() = "/api/get_exchange_reward_list"

    // 交換特典一覧の取得
    suspend fun getExchangeRewardList(cardList: List<CardInfo>): ExchangeRewardList {
        // 送信用にカード情報をKgCardInfoへ変換する
        val newArr = ArrayList<KgCardInfo>()
        // Card order is kept, and an empty list still sends an empty "kg_list" array.
        cardList.forEach {
            val tmp = KgCardInfo()
            tmp.kgCd = it.kgCode
            tmp.cardStatus = it.cardStatus
            tmp.level = it.level
            newArr.add(tmp)
        }
        requestJson.put("kg_list", JSONArray().also { jsonArray ->
            newArr.forEach {
                // Parsing the string back into a JSONObject nests each card as an object rather
                // than as a quoted string.
                jsonArray.put(JSONObject(it.toJsonString()))
            }
        })

        val (_, json) = post()

        return GsonProvider.gson().fromJson(json.toString(), ExchangeRewardList::class.java)
    }
}
