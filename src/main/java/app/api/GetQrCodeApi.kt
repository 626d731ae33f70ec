/*
 * Sends one reward id as kaiin_info_reward_id and parses the response body into a QrCodeInfo.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.QrCodeInfo

/**
 * QRコードの値を取得するAPI
 *
 * "/api/get_qr_code"
 */
class GetQrCodeApi : BaseApi() {
    suspend fun fetchQrCode(kaiinInfoRewardId: Int): QrCodeInfo {
        requestJson.put("kaiin_info_reward_id", kaiinInfoRewardId)

        return post().let {
            val json = it.second
            GsonProvider.gson().fromJson(
                json.toString(),
                QrCodeInfo::class.java
            )
        }
    }

    override val apiId: Int get() {
        // The id reported for this API is the code of BaseApi.ApiError.MaintenanceError, not a
        // number of its own.
        return BaseApi.ApiError.MaintenanceError.code
    }

    override val path: String get() {
        return "/api/get_qr_code"
    }

    companion object

}
