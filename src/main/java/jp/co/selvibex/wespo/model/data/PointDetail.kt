/*
 * Holds the owned-point detail API response, mapped from JSON by Gson: member and barcode numbers,
 * card images, point totals, an expiry breakdown, rank info and status codes. The raw Int in
 * jwestCloseStatus can be turned into a JwestCloseStatus value through JwestCloseStatus.of, which
 * returns null for codes it does not know.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

/**
 * 所有ポイント詳細情報APIレスポンス
 */
class PointDetail : ApiResponseBase() {

    /**
     * 会員番号
     */
    @SerializedName("kaiin_no")
    var kaiinNo: String? = null

    /**
     * カード名
     */
    @SerializedName("card_name")
    var cardName: String? = null

    /**
     * カード画像パス
     */
    @SerializedName("card_image_path")
    var cardImagePath: String? = null

    /**
     * 大きいカード画像パス
     */
    @SerializedName("large_card_image_path")
    var largeCardImagePath: String? = null

    /**
     * バーコード用会員番号
     */
    @SerializedName("bar_kaiin_no")
    var barcodeKaiinNo: String? = null

    /**
     * 規格コード
     */
    @SerializedName("kg_cd")
    var kgCd: String? = null

    /**
     * JRW会員番号
     */
    @SerializedName("jwest_kaiin_no")
    var jwestKaiinNo: String? = null

    /**
     * 受付日時
     */
    @SerializedName("acceptance_time")
    var acceptanceTime: String? = null

    /**
     * ポイント残数
     */
    @SerializedName("point")
    var point = 0

    /**
     * 通常ポイント
     */
    @SerializedName("normal_point")
    var normalPoint = 0

    /**
     * 制限ポイント
     */
    @SerializedName("limited_point")
    var limitedPoint = 0

    /**
     * ポイント有効期限内訳
     */
    @SerializedName("expiration_points")
    var expirationPoints: List<ExpirationPoints.ExpirationPoint>? = null

    /**
     * ランク情報
     */
    @SerializedName("rank_info")
    var rankInfo: RankInfo? = null

    /**
     * WESPOカード判別フラグ
     */
    @SerializedName("is_wespo_card")
    var isWespo = false

    /**
     * カード登録状態
     */
    @SerializedName("registration_status")
    var registrationStatus: Int? = null

    /**
     * 利用可能施設URL
     */
    @SerializedName("available_facility_url")
    var availableFacilityUrl: String? = null

    /**
     * JRWカード状態
     */
    @SerializedName("jwest_close_status")
    var jwestCloseStatus: Int? = null

    /**
     * Does not include barcodeKaiinNo, kgCd, normalPoint or limitedPoint.
     */
    override fun toString(): String {
        return "PointDetail(kaiinNo=$kaiinNo, cardName=$cardName, cardImagePath=$cardImagePath, largeCardImagePath=$largeCardImagePath, jwestKaiinNo=$jwestKaiinNo, acceptanceTime=$acceptanceTime,point=$point, expirationPoints=$expirationPoints, rankInfo=$rankInfo, isWespo=$isWespo, registrationStatus=$registrationStatus, availableFacilityUrl=$availableFacilityUrl, jwestCloseStatus=$jwestCloseStatus)"
    }

    /**
     * JRWカード状態
     */
    enum class JwestCloseStatus(val code: Int) {
        /**
         * Each constant carries the numeric code that appears in the jwestCloseStatus field.
         */
        Available(1),
        UnavailableOnlyPointExchange(2),
        Unavailable(3);

        companion object {
            /**
             * Scans the three constants in declaration order and returns the one whose code equals
             * the input, so of(2) gives UnavailableOnlyPointExchange. The codes are distinct, so
             * at most one constant can match.
             */
            fun of(integer: Int?):JwestCloseStatus?{
                JwestCloseStatus.values().forEach {
                    val code = it.code
                    // A null input matches nothing, so the loop runs through every constant
                    // without returning.
                    if (integer != null && integer == code) {
                        return it
                    }
                }
                // Reached for null or for any code other than 1, 2 or 3, such as of(4).
                return null
            }
        }
    }

}
