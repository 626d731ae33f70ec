/*
 * Gson model of a card status response that adds kg_cd, the card number and a birthday-check
 * failure flag to the base result.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

class CardStatus : ApiResponseBase() {

    @SerializedName("kg_cd")
    var kgCd: String = ""

    @SerializedName("card_number")
    var cardNumber: String = ""

    // 生年月日認証に3回失敗したかどうか
    @SerializedName("is_birthday_velify_third_faild")
    var isBirthdayVerifyThirdFailed: Int = 0

}
