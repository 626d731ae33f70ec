package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName as c_2

/**
 * isBirthdayVerifyThirdFailed is an Int flag with a default of 0, not a Boolean.
 */
class CardStatus : ApiResponseBase() {

    @c_2("kg_cd")
    var kgCd: String = ""

    @c_2("card_number")
    var cardNumber: String = ""

    // 生年月日認証に3回失敗したかどうか
    @c_2("is_birthday_velify_third_faild")
    var isBirthdayVerifyThirdFailed: Int = 0

}
