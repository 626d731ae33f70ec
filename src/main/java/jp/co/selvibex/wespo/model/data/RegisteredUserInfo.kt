/*
 * Holds a registered user's profile read from a Gson-mapped response, with each JSON key bound by
 * SerializedName. Two settings start from enum codes rather than zero. Every field is a String or
 * Int. clone copies them into a new instance, so reassigning a field on the copy leaves the
 * original unchanged.
 */
package jp.co.selvibex.wespo.model.data

import app.analytics.MailReceiveType
import app.analytics.ReceiveStatus
import com.google.gson.annotations.SerializedName

class RegisteredUserInfo : ApiResponseBase(), Cloneable {

    @SerializedName("last_name")
    var lastName: String = ""

    @SerializedName("first_name")
    var firstName: String = ""

    @SerializedName("last_name_kana")
    var lastNameKana: String = ""

    @SerializedName("first_name_kana")
    var firstNameKana: String = ""

    @SerializedName("gender")
    var genderValue: Int = 0

    @SerializedName("birthday")
    var birthday: String = ""

    @SerializedName("zip_code")
    var zipCode: String = ""

    @SerializedName("prefectures")
    var prefectures: String = ""

    @SerializedName("address")
    var address: String = ""

    @SerializedName("address_detail")
    var addressDetail: String = ""

    @SerializedName("phone_number")
    var phoneNumber: String = ""

    @SerializedName("mail_address")
    var mailAddress: String = ""

    /**
     * Defaults to ReceiveHtmlAndTextMail's code, so a response without magazine_setting keeps that
     * value. directMailSetting below works the same way with Receive.
     */
    @SerializedName("magazine_setting")
    var magazineSetting: Int = MailReceiveType.ReceiveHtmlAndTextMail.code

    @SerializedName("direct_mail_setting")
    var directMailSetting: Int = ReceiveStatus.Receive.code

    /**
     * Builds a fresh instance instead of calling super.clone, copying all fourteen fields declared
     * here; fields inherited from ApiResponseBase are not copied. Any new field must be added here
     * too, or the copy will silently hold its default.
     */
    public override fun clone(): RegisteredUserInfo {
        val clone = RegisteredUserInfo()
        clone.lastName = lastName
        clone.firstName = firstName
        clone.lastNameKana = lastNameKana
        clone.firstNameKana = firstNameKana
        clone.genderValue = genderValue
        clone.birthday = birthday
        clone.zipCode = zipCode
        clone.prefectures = prefectures
        clone.address = address
        clone.addressDetail = addressDetail
        clone.phoneNumber = phoneNumber
        clone.mailAddress = mailAddress
        clone.magazineSetting = magazineSetting
        clone.directMailSetting = directMailSetting
        return clone
    }
}
