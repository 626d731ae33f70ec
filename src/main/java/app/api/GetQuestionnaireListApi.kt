/*
 * Requests the questionnaire list for a set of cards. Each CardInfo is copied into a KgCardInfo
 * and serialized into the kg_list array. After the post, the whole reply is parsed into
 * QuestionnaireList.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.KgCardInfo
import jp.co.selvibex.wespo.model.data.QuestionnaireList
import jp.co.selvibex.wespo.model.entity.CardInfo
import org.json.JSONArray
import org.json.JSONObject

class GetQuestionnaireListApi : BaseApi() {
    override val apiId: Int get() = 1060
    override val path: String get() = "/api/get_questionnaire_list"

    suspend operator fun invoke(cards: List<CardInfo>): QuestionnaireList {
        // Only kgCode, cardStatus and level are carried over, so other CardInfo fields never reach
        // the request.
        val list = cards.map { card ->
            KgCardInfo().apply {
                kgCd = card.kgCode
                cardStatus = card.cardStatus
                level = card.level
            }
        }
        requestJson.put("kg_list", JSONArray().apply {
            // Each item is round-tripped through its JSON string into a JSONObject so the array
            // holds objects, not quoted strings; an empty card list still sends an empty kg_list.
            list.forEach { put(JSONObject(it.toJsonString())) }
        })
        val responseJson = post().second
        return GsonProvider.gson().fromJson(responseJson.toString(), QuestionnaireList::class.java)
    }

    companion object
}
