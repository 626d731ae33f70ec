/*
 * Asks the server whether a retained reward can be used, sending its id and an optional store
 * code, and maps the JSON reply onto RewardUsableInfo with the shared Gson instance.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.RewardUsableInfo

/**
 * クーポン利用可否確認API
 *
 */
class GetIsRewardUsableApi : BaseApi() {

    override val apiId: Int get() = 50007
    override val path: String get() = "/api/get_is_reward_usable"

    suspend fun call(retainedRewardId: Int, storeCode: String?): RewardUsableInfo {

        getRequestJson().apply {
            put("retained_reward_id", retainedRewardId)
            // With a null store code the store_code key is left out of the request entirely.
            storeCode?.let {
                put("store_code", it)
            }
        }
        val responseJson = post().second
        return GsonProvider.gson().fromJson(responseJson.toString(), RewardUsableInfo::class.java)
    }

    companion object
}
