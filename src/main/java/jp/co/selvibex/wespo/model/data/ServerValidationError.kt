/*
 * Holds one validation error from the server; Gson fills each field from the JSON key named by the
 * matching companion constant.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** サーバーから返されるバリデーションエラー */
class ServerValidationError : Serializable {
    /**
     * Without a key in the JSON, these fields keep their defaults: 0 or an empty string.
     */
    @SerializedName(ErrorCodeKey) var errorCode: Int = 0
    @SerializedName(ErrorMessageKey) var errorMessage: String = ""
    @SerializedName(InputIdKey) var inputId: Int = 0

    companion object {
        const val ErrorCodeKey = "error_code"
        const val ErrorMessageKey = "error_message"
        const val InputIdKey = "input_id"
    }
}
