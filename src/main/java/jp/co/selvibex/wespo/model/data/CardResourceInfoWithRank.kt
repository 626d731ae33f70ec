/*
 * Gson model for card artwork and rank info; the text colour is stored as a raw code and decoded
 * by TextColorType.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

class CardResourceInfoWithRank : ApiResponseBase() {

    @SerializedName("background_image_path")
    var backgroundImage: String? = null

    @SerializedName("card_image_path")
    var cardImage: String? = null

    @SerializedName("text_color_type")
    var textColorType = 0

    @SerializedName("rank_info")
    var rankInfo: RankInfo? = null

    // 文字色タイプ
    enum class TextColorType(val code: Int) {
        // 黒文字
        Black(1),

        // 白文字
        White(2);

        companion object {
            /**
             * Falls back to Black for null or any unlisted code, so 0 (the field's default) and 3
             * both give Black.
             */
            fun of(integer: Int?): TextColorType {
                for (t in values()) {
                    if (integer != null && t.code == integer) return t
                }
                return Black
            }
        }
    }
}
