/*
 * Sends a reward id and temporary key in the request JSON and returns the integer result_code from
 * the response.
 */
package app.api


class ExchangeRewardApi: BaseApi() {
    override val apiId: Int = 50005
    override val path: String = "/api/post_exchange_reward"

    suspend fun postExchangeReward(rewardId: Int, temporaryKey: String?): Int {
        requestJson.put("reward_id", rewardId)
        requestJson.put("temporary_key", temporaryKey)
        val json = post().second
        return json.getInt("result_code")
    }

    companion object
}
