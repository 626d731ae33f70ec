package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName as c_2

/**
 * 所有ポイント詳細情報APIレスポンス
 */
class PointDetail : ApiResponseBase() {

    /**
     * 会員番号
     */
    @c_2("kaiin_no")
    var kaiinNo: String? = null

    /**
     * カード名
     */
    @c_2("card_name")
    var cardName: String? = null

    /**
     * カード画像パス
     */
    @c_2("card_image_path")
    var cardImagePath: String? = null

    /**
     * 大きいカード画像パス
     */
    @c_2("large_card_image_path")
    var largeCardImagePath: String? = null

    /**
     * バーコード用会員番号
     */
    @c_2("bar_kaiin_no")
    var barcodeKaiinNo: String? = null

    /**
     * 規格コード
     */
    @c_2("kg_cd")
    var kgCd: String? = null

    /**
     * JRW会員番号
     */
    @c_2("jwest_kaiin_no")
    var jwestKaiinNo: String? = null

    /**
     * 受付日時
     */
    @c_2("acceptance_time")
    var acceptanceTime: String? = null

    /**
     * ポイント残数
     */
    @c_2("point")
    var point = 0

    /**
     * 通常ポイント
     */
    @c_2("normal_point")
    var normalPoint = 0

    /**
     * 制限ポイント
     */
    @c_2("limited_point")
    var limitedPoint = 0

    /**
     * ポイント有効期限内訳
     */
    @c_2("expiration_points")
    var expirationPoints: List<ExpirationPoints.ExpirationPoint>? = null

    /**
     * ランク情報
     */
    @c_2("rank_info")
    var rankInfo: RankInfo? = null

    /**
     * WESPOカード判別フラグ
     */
    @c_2("is_wespo_card")
    var isWespo = false

    /**
     * カード登録状態
     */
    @c_2("registration_status")
    var registrationStatus: Int? = null

    /**
     * 利用可能施設URL
     */
    @c_2("available_facility_url")
    var availableFacilityUrl: String? = null

    /**
     * JRWカード状態
     */
    @c_2("jwest_close_status")
    var jwestCloseStatus: Int? = null

    override fun toString(): String {
        // Leaves out normalPoint, limitedPoint, barcodeKaiinNo and kgCd, so those never appear in
        // the text.
        return "PointDetail(kaiinNo=$kaiinNo, cardName=$cardName, cardImagePath=$cardImagePath, largeCardImagePath=$largeCardImagePath, jwestKaiinNo=$jwestKaiinNo, acceptanceTime=$acceptanceTime,point=$point, expirationPoints=$expirationPoints, rankInfo=$rankInfo, isWespo=$isWespo, registrationStatus=$registrationStatus, availableFacilityUrl=$availableFacilityUrl, jwestCloseStatus=$jwestCloseStatus)"
    }

    /**
     * JRWカード状態
     */
    enum class JwestCloseStatus(val code: Int) {
        /**
         * Codes must stay unique, because of returns the first constant in declaration order that
         * matches.
         */
        Available(1),
        UnavailableOnlyPointExchange(2),
        Unavailable(3);

        companion object {
            /**
             * Returns the constant whose code equals the argument, e.g. of(2) gives
             * UnavailableOnlyPointExchange; null or an unknown code such as 0 or 4 gives null.
             */
            fun of(integer: Int?):JwestCloseStatus?{
                JwestCloseStatus.values().forEach {
                    val code = it.code
                    // A null argument never matches, so the loop runs to the end and null is
                    // returned.
                    if (integer != null && integer == code) {
                        return it
                    }
                }
                return null
            }
        }
    }

}
