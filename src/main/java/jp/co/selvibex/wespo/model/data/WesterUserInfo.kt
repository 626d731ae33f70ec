package jp.co.selvibex.wespo.model.data

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

/**
 * WestERユーザー情報
 */
class WesterUserInfo : Serializable {

    @c_2("last_name")
    var lastName: String = ""

    @c_2("first_name")
    var firstName: String = ""

    @c_2("last_name_kana")
    var lastNameKana: String = ""

    @c_2("first_name_kana")
    var firstNameKana: String = ""

    /**
     * The only nullable field here; the others default to empty strings or 0.
     */
    @c_2("birthday")
    var birthday: String? = null

    @c_2("gender")
    var gender: Int = 0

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

    @c_2("password")
    var password: String = ""

    @c_2("password_confirm")
    var passwordConfirm: String = ""

    @c_2("magazine_setting")
    var mailMagazineSetting: Int = 0

    @c_2("direct_mail_setting")
    var directMailSetting: Int = 0

    @Throws(JSONException::class)
    fun toJSONObject(): JSONObject? {
        // A null from toJsonString is returned as null; a string that is not valid JSON makes the
        // JSONObject constructor throw JSONException.
        val jsonString = this.toJsonString() ?: return null
        return JSONObject(jsonString)
    }

    fun toJsonString(): String? = GsonBuilder().serializeNulls().create().toJson(this)

    companion object {
        // Copies every field except password and passwordConfirm, which keep their empty defaults;
        // gender comes from genderValue.
        fun of(registeredUserInfo: RegisteredUserInfo): WesterUserInfo {
                val userInfo = WesterUserInfo()
                userInfo.lastName = registeredUserInfo.lastName
                userInfo.firstName = registeredUserInfo.firstName
                userInfo.lastNameKana = registeredUserInfo.lastNameKana
                userInfo.firstNameKana = registeredUserInfo.firstNameKana
                userInfo.birthday = registeredUserInfo.birthday
                userInfo.gender = registeredUserInfo.genderValue
                userInfo.zipCode = registeredUserInfo.zipCode
                userInfo.prefectures = registeredUserInfo.prefectures
                userInfo.address = registeredUserInfo.address
                userInfo.addressDetail = registeredUserInfo.addressDetail
                userInfo.phoneNumber = registeredUserInfo.phoneNumber
                userInfo.mailMagazineSetting = registeredUserInfo.magazineSetting
                userInfo.directMailSetting = registeredUserInfo.directMailSetting
                return userInfo
        }
    }
}
