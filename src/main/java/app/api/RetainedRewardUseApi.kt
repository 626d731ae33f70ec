/*
 * Posts a retained reward id and returns the response result_code.
 */
package app.api


class RetainedRewardUseApi: BaseApi() {
    override val apiId: Int = 50008
    override val path: String = "/api/update_to_use_retained_reward"

    suspend fun postRetainedRewardUse(retainedRewardId: Int, storeCode: String?): Int {
        requestJson.put("retained_reward_id", retainedRewardId)
        // A null store code leaves the key out of the request instead of sending it.
        storeCode?.let{
            requestJson.put("store_code", it)
        }
        val json = post().second
        return json.getInt("result_code")
    }

    companion object
}
