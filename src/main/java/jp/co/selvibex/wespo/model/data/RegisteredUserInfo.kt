package jp.co.selvibex.wespo.model.data

import app.analytics.MailReceiveType
import app.analytics.ReceiveStatus
import com.google.gson.annotations.SerializedName as c_2

class RegisteredUserInfo : ApiResponseBase(), Cloneable {

    @c_2("last_name")
    var lastName: String = ""

    @c_2("first_name")
    var firstName: String = ""

    @c_2("last_name_kana")
    var lastNameKana: String = ""

    @c_2("first_name_kana")
    var firstNameKana: String = ""

    @c_2("gender")
    var genderValue: Int = 0

    @c_2("birthday")
    var birthday: String = ""

    @c_2("zip_code")
    var zipCode: String = ""

    @c_2("prefectures")
    var prefectures: String = ""

    @c_2("address")
    var address: String = ""

    @c_2("address_detail")
    var addressDetail: String = ""

    @c_2("phone_number")
    var phoneNumber: String = ""

    @c_2("mail_address")
    var mailAddress: String = ""

    /**
     * Starts from the enum codes rather than 0, unlike genderValue.
     */
    @c_2("magazine_setting")
    var magazineSetting: Int = MailReceiveType.ReceiveHtmlAndTextMail.code

    @c_2("direct_mail_setting")
    var directMailSetting: Int = ReceiveStatus.Receive.code

    /**
     * Builds a fresh instance rather than calling super.clone(), and copies only the fields listed
     * here. A new property must be added below or the copy keeps its default. Fields inherited
     * from ApiResponseBase are not copied and stay at their defaults.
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
