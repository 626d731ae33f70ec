package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both qr and manualUrl start as empty strings, not null.
 */
class QrCodeInfo : ApiResponseBase() {

    @c_2("qr")
    var qr: String = ""

    @c_2("manual_url")
    var manualUrl: String = ""
}
