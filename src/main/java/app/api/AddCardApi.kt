/*
 * Sends a card-registration request. addCard writes the card type's numeric value, kgCd and, when
 * given, kaiinNo into requestJson, posts it, and reads kaiin_no back from the reply.
 */
package app.api


const val JSON_PARAM_CARD_TYPE = "card_type"
const val JSON_PARAM_KAIIN_NO = "kaiin_no"
const val JSON_PARAM_KG_CD = "kg_cd"

class AddCardApi : BaseApi() {

    enum class CardType(val value: Int) {
        PhysicalCard(1),
        DigitalCard(2)
    }

    override val apiId: Int
        get() = 4001

    override val path: String
        get() = "/api/add_card"

    /**
     * カードに紐づくアカウントを新規作成する
     * @param cardType カード種別
     * @param kgCd カードKG
     * @param kaiinNo カードIC番号
     * @return App会員番号
     */
    suspend fun addCard(
        cardType: CardType,
        kgCd: String,
        kaiinNo: String?
    ): String? {
        requestJson.put(JSON_PARAM_CARD_TYPE, cardType.value)
        requestJson.put(JSON_PARAM_KG_CD, kgCd)
        // A null kaiinNo leaves the key out of the request rather than sending it as null.
        kaiinNo?.let {
            requestJson.put(JSON_PARAM_KAIIN_NO, it)
        }
        val response = post()
        // The as? cast yields null when kaiin_no is absent or holds a non-string value such as a
        // number.
        return response.second.opt(JSON_PARAM_KAIIN_NO) as? String
    }
}
