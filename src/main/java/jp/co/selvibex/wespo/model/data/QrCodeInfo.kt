/*
 * Gson-mapped response carrying a qr string and a manualUrl, both defaulting to empty.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

class QrCodeInfo : ApiResponseBase() {

    @SerializedName("qr")
    var qr: String = ""

    @SerializedName("manual_url")
    var manualUrl: String = ""
}
