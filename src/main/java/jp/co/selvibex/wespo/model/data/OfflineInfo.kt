/*
 * Carries the offline-screen API response, mapped from JSON by Gson, and turns it into a flat list
 * of CardInfo for display. convertCardInfoWithOriginatorsList reads memberNumber and jWestStatus
 * for a leading entry, then adds one entry per OfflineCardInfo in cardList, in the same order.
 * Each card's linkOriginatorIdList becomes a single comma-joined string in that entry.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import jp.co.selvibex.wespo.model.entity.CardInfo

/**
 * オフライン画面情報APIレスポンス
 */
class OfflineInfo : ApiResponseBase() {

    /**
     * アクセストークン
     */
    @SerializedName("access_token")
    var accessToken: String? = null

    /**
     * J-WESTのステータス
     */
    @SerializedName("jwest_status")
    var jWestStatus = 0

    /**
     * 会員ステータス
     */
    @SerializedName("kaiin_status")
    var memberStatus = 0

    /**
     * 会員番号
     */
    @SerializedName("kaiin_no")
    var memberNumber = ""

    /**
     * オフラインで利用可能なカード情報一覧
     */
    @SerializedName("card_list")
    var cardList = listOf<OfflineCardInfo>()

    /**
     * カード情報に加え主催ポイントカードの情報もリストとして保持したカード情報一覧を作成する
     *
     * @return 対象会員が所有するカード情報に加え主催ポイントカードの情報もリストとして保持したカード情報一覧
     */
    fun convertCardInfoWithOriginatorsList(): List<CardInfo> {

        // Built fresh on each call, so calling it again never shares or grows an earlier result.
        val list = mutableListOf<CardInfo>()

        // JRW会員番号を追加
        list.add(CardInfo("", this.memberNumber, 0, "", true,
                null, null, this.jWestStatus, "", null))

        // 追加：オフライン画面情報APIレスポンスのカード情報一覧
        this.cardList.forEach {
            // Card entries pass false where the leading entry passed true. The originator IDs are
            // joined with commas, so [3, 7] becomes "3,7" and an empty list becomes "".
            list.add(CardInfo(it.kgCd, it.memberNumber, it.cardStatus,
                    it.cardName, false, null, "", null, it.linkOriginatorIdList.joinToString(","), null))
        }

        // Size is always cardList.size + 1, so even an empty cardList yields the single
        // member-number entry.
        return list
    }

    /**
     * カード情報
     */
    class OfflineCardInfo : Serializable {

        /**
         * 会員番号
         */
        @SerializedName("kaiin_no")
        var memberNumber = ""

        /**
         * カードステータス
         */
        @SerializedName("card_status")
        var cardStatus = 0

        /**
         * カード名
         */
        @SerializedName("card_name")
        var cardName = ""

        /**
         * カード規格コード
         */
        @SerializedName("kg_cd")
        var kgCd = ""

        /**
         * カードに紐づいているポイント、クーポンなどを配布するIDのリスト
         */
        @SerializedName("cms_originator_ids")
        var linkOriginatorIdList = listOf<Int>()
    }
}
