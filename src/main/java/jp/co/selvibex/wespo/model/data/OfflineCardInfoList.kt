package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * オフライン画面カード情報APIレスポンス
 */
class OfflineCardInfoList : ApiResponseBase() {

    /**
     * オフラインで利用可能なカード情報一覧
     */
    @SerializedName("card_list")
    var cardList = listOf<OfflineCardRankInfo>()

    /**
     * オフラインで利用可能なカードランク情報
     */
    class OfflineCardRankInfo : Serializable {

        /**
         * カードレベル
         */
        @SerializedName("level")
        var level: Int? = null

        /**
         * カードランク表示名
         */
        @SerializedName("card_rank_name")
        var cardRankName: String? = null

        /**
         * カード規格コード
         */
        @SerializedName("kg_cd")
        var kgCd = ""

        /**
         * カード画像パス
         */
        @SerializedName("card_img")
        var cardImagePath = ""
    }
}
