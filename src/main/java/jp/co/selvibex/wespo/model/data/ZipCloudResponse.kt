/*
 * Maps the JSON reply of the zip-cloud postal code search: a message, a numeric status, and the
 * matched addresses under "results", each split into three address levels with kana readings.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 郵便番号検索サービスzip-cloudのレスポンス
 */
class ZipCloudResponse {
    @SerializedName("message")
    var message: String = ""

    /**
     * Nullable, so a reply whose results are null is kept as null; callers must check for null as
     * well as for an empty list.
     */
    @SerializedName("results")
    var addresses: List<Address>? = listOf()

    /**
     * Stays -1 when the reply has no status; compare it with Status.rawValue, for example 200 for
     * Ok.
     */
    @SerializedName("status")
    var status: Int = -1

    companion object {
        enum class Status(val rawValue: Int) {
            Ok(200),
            BadRequest(400),
            InternalServerError(500)
        }
    }

    class Address : Serializable {
        @SerializedName("zipcode")
        var zipCode: String = ""
        @SerializedName("prefcode")
        var prefCode: String = ""
        @SerializedName("address1")
        var address1: String = ""
        @SerializedName("address2")
        var address2: String = ""
        @SerializedName("address3")
        var address3: String = ""
        @SerializedName("kana1")
        var address1Kana: String = ""
        @SerializedName("kana2")
        var address2Kana: String = ""
        @SerializedName("kana3")
        var address3Kana: String = ""
    }
}
