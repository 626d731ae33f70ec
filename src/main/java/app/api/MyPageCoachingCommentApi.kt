/*
 * Fetches coaching comments for a list of cards. Each CardInfo's kgCode, cardStatus and level are
 * copied into a KgCardInfo. Each of those is serialized to a JSON string, reparsed into a
 * JSONObject and added to an array sent under kg_list. The reply is turned back into a string and
 * mapped by Gson onto MyPageCoachingCommentList.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.KgCardInfo
import jp.co.selvibex.wespo.model.data.MyPageCoachingCommentList
import jp.co.selvibex.wespo.model.entity.CardInfo
import org.json.JSONArray
import org.json.JSONObject

class MyPageCoachingCommentApi : BaseApi() {

    override val apiId: Int
        get() = 1050

    override val path: String
        get() = "/api/get_coaching_comment_list"

    /**
     * コーチングコメントリストを取得する
     * @param cardList カードリスト
     * @return コーチングコメントリスト
     */
    suspend fun fetchCoachingComments(cardList: List<CardInfo>): MyPageCoachingCommentList {
        val kgCardInfo = mutableListOf<KgCardInfo>()
        cardList.forEach {
            val info = KgCardInfo()
            info.kgCd = it.kgCode
            info.cardStatus = it.cardStatus
            info.level = it.level
            kgCardInfo.add(info)
        }
        // An empty cardList still sends kg_list, as an empty array.
        requestJson.put("kg_list", JSONArray().also { list ->
            kgCardInfo.forEach {
                list.put(JSONObject(it.toJsonString()))
            }
        })
        val response = post()
        return GsonProvider.gson().fromJson<MyPageCoachingCommentList>(
            response.second.toString(),
            MyPageCoachingCommentList::class.java
        )
    }
}
