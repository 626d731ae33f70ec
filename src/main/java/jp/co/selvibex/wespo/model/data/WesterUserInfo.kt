/*
 * Holds a user's name, kana readings, birthday, gender, address, phone, password and mail settings
 * under snake_case JSON keys that Gson reads and writes. `of` fills one from a RegisteredUserInfo,
 * and toJSONObject turns it into an org.json object by parsing the text that toJsonString
 * produces. Serializable, so a whole instance can be passed along as one value.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

/**
 * WestERユーザー情報
 */
class WesterUserInfo : Serializable {

    @SerializedName("last_name")
    var lastName: String = ""

    @SerializedName("first_name")
    var firstName: String = ""

    @SerializedName("last_name_kana")
    var lastNameKana: String = ""

    @SerializedName("first_name_kana")
    var firstNameKana: String = ""

    /**
     * The only nullable field, so it is the one that depends on serializeNulls to appear in the
     * output as "birthday": null instead of being dropped.
     */
    @SerializedName("birthday")
    var birthday: String? = null

    @SerializedName("gender")
    var gender: Int = 0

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

    @SerializedName("password")
    var password: String = ""

    @SerializedName("password_confirm")
    var passwordConfirm: String = ""

    @SerializedName("magazine_setting")
    var mailMagazineSetting: Int = 0

    @SerializedName("direct_mail_setting")
    var directMailSetting: Int = 0

    @Throws(JSONException::class)
    fun toJSONObject(): JSONObject? {
        // Goes through the Gson text so the org.json object gets exactly the SerializedName keys;
        // text that cannot be parsed throws JSONException.
        val jsonString = this.toJsonString() ?: return null
        return JSONObject(jsonString)
    }

    /**
     * A new Gson is built on each call, with serializeNulls so null fields still appear as keys.
     */
    fun toJsonString(): String? = GsonBuilder().serializeNulls().create().toJson(this)

    companion object {
        // Copies every field except password and passwordConfirm, which keep their empty defaults;
        // gender comes from genderValue and mailMagazineSetting from magazineSetting.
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
