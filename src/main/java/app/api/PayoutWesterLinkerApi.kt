/*
 * Sends a payout mode, reads the wester_linker value from the response and returns a URL under
 * ApiConfig.baseUrl that carries it as a query parameter.
 */
package app.api

import android.net.Uri
import app.config.ApiConfig

class PayoutWesterLinkerApi : BaseApi() {
    override val path = "/api/auth/payout_wester_linker"
    override val apiId = 4015

    /**
     * Each mode pairs the code sent to the server with the path of the returned URL.
     */
    enum class PayoutMode(val mode:Int, val path:String) {
        Login(1,"/auth/payout_param"),
        Logout(2,"/logout_sender");
    }
    suspend fun call(mode: PayoutMode): Uri {
        requestJson.put("mode", mode.mode)
        val (_, json) = post()
        val url = ApiConfig.baseUrl + mode.path
        return Uri.parse(url).buildUpon()
            .appendQueryParameter("wester_linker",json.getString("wester_linker"))
            .build()
    }

    companion object
}
