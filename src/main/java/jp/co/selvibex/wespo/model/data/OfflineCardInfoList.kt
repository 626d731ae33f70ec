package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName as c_2

import java.io.Serializable

/**
 * オフライン画面カード情報APIレスポンス
 */
class OfflineCardInfoList : ApiResponseBase() {

    /**
     * オフラインで利用可能なカード情報一覧
     */
    @c_2("card_list")
    var cardList = listOf<OfflineCardRankInfo>()

    /**
     * オフラインで利用可能なカードランク情報
     */
    class OfflineCardRankInfo : Serializable {

        /**
         * カードレベル
         */
        @c_2("level")
        var level: Int? = null

        /**
         * カードランク表示名
         */
        @c_2("card_rank_name")
        var cardRankName: String? = null

        /**
         * カード規格コード
         */
        @c_2("kg_cd")
        var kgCd = ""

        /**
         * カード画像パス
         */
        @c_2("card_img")
        var cardImagePath = ""
    }
}
