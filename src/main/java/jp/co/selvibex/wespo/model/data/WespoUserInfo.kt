/*
 * Builds the member-info request body from a RegisteredUserInfo. The private constructor means
 * instances come only from the companion factories. ofRegister copies the profile through the
 * shared of helper and adds both password fields, while ofUpdate copies the profile only and
 * leaves the passwords null. Serialization uses its own Gson built with serializeNulls, so null
 * fields such as the passwords or birthday are written as JSON null rather than dropped.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.json.JSONObject

/**
 * Wespoサービスの会員情報API bodyパラメータ
 */
class WespoUserInfo private constructor() : Serializable {
    companion object {
        /**
         * RegisteredUserInfo -> WespoUserInfo
         * - パスワード情報がない場合
         * @param registeredUserInfo
         * @return WespoUserInfo
         */
        private fun of(registeredUserInfo: RegisteredUserInfo): WespoUserInfo {
            // Copies each profile field one to one except gender, which takes genderValue from the
            // source.
            return WespoUserInfo().apply {
                lastName = registeredUserInfo.lastName
                firstName = registeredUserInfo.firstName
                lastNameKana = registeredUserInfo.lastNameKana
                firstNameKana = registeredUserInfo.firstNameKana
                birthday = registeredUserInfo.birthday
                gender = registeredUserInfo.genderValue
                zipCode = registeredUserInfo.zipCode
                prefectures = registeredUserInfo.prefectures
                address = registeredUserInfo.address
                addressDetail = registeredUserInfo.addressDetail
                phoneNumber = registeredUserInfo.phoneNumber
            }
        }

        /**
         * RegisteredUserInfo -> WespoUserInfo
         * - パスワード情報がある場合
         * @param registeredUserInfo
         * @param password
         * @param passwordConfirm
         * @return WespoUserInfo
         */
        fun ofRegister(
            registeredUserInfo: RegisteredUserInfo,
            password: String,
            passwordConfirm: String
        ): WespoUserInfo {
            // Sets the passwords after of runs, so register and update share the same profile
            // copy.
            return of(registeredUserInfo).apply {
                this.password = password
                this.passwordConfirm = passwordConfirm
            }
        }

        /**
         * RegisteredUserInfo -> WespoUserInfo
         * - 更新の場合
         * @param registeredUserInfo
         * @return WespoUserInfo
         */
        fun ofUpdate(registeredUserInfo: RegisteredUserInfo): WespoUserInfo {
            // Update requests carry no password, so both password keys go out as null.
            return of(registeredUserInfo)
        }
    }

    /** パスワード */
    @SerializedName("password")
    var password: String? = null

    /** パスワード確認 */
    @SerializedName("password_confirm")
    var passwordConfirm: String? = null

    /** 姓 */
    @SerializedName("last_name")
    var lastName: String = ""

    /** 名 */
    @SerializedName("first_name")
    var firstName: String = ""

    /** セイ */
    @SerializedName("last_name_kana")
    var lastNameKana: String = ""

    /** メイ */
    @SerializedName("first_name_kana")
    var firstNameKana: String = ""

    /** 生年月日 */
    @SerializedName("birthday")
    var birthday: String? = null

    /** 性別 */
    @SerializedName("gender")
    var gender: Int = 0

    /** 郵便番号 */
    @SerializedName("zip_code")
    var zipCode: String = ""

    /** 都道府県 */
    @SerializedName("prefectures")
    var prefectures: String = ""

    /** 市区町村 */
    @SerializedName("address")
    var address: String = ""

    /** 番地 */
    @SerializedName("address_detail")
    var addressDetail: String = ""

    /** 電話番号 */
    @SerializedName("phone_number")
    var phoneNumber: String = ""

    /**
     * @return パラメータ情報設定されたJSONObject
     */
    fun toJSONObject() = toJsonString()?.let { JSONObject(it) }

    /**
     * @return パラメータ情報JSON文字列
     */
    fun toJsonString(): String? {
        // Builds a fresh Gson with serializeNulls on each call. With ofUpdate, the output includes
        // "password":null and "password_confirm":null. toJSONObject parses this string back into
        // an org.json JSONObject.
        return GsonBuilder().serializeNulls().create().toJson(this)
    }
}
