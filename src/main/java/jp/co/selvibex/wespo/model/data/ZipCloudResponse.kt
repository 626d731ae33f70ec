package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

/**
 * 郵便番号検索サービスzip-cloudのレスポンス
 */
class ZipCloudResponse {
    @c_2("message")
    var message: String = ""

    /**
     * Nullable despite the empty default, so callers must handle null.
     */
    @c_2("results")
    var addresses: List<Address>? = listOf()

    /**
     * Defaults to -1, which matches no Status rawValue, so a missing status is never read as Ok.
     */
    @c_2("status")
    var status: Int = -1

    companion object {
        enum class Status(val rawValue: Int) {
            Ok(200),
            BadRequest(400),
            InternalServerError(500)
        }
    }

    class Address : Serializable {
        @c_2("zipcode")
        var zipCode: String = ""
        @c_2("prefcode")
        var prefCode: String = ""
        @c_2("address1")
        var address1: String = ""
        @c_2("address2")
        var address2: String = ""
        @c_2("address3")
        var address3: String = ""
        @c_2("kana1")
        var address1Kana: String = ""
        @c_2("kana2")
        var address2Kana: String = ""
        @c_2("kana3")
        var address3Kana: String = ""
    }
}
