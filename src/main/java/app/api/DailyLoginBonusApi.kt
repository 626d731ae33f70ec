/*
 * Posts to the daily login bonus path and returns only the integer result_code from the response,
 * dropping the rest of the reply.
 */
package app.api


class DailyLoginBonusApi : BaseApi() {
    companion object {}

    suspend fun call(): Int {
        val response = post().second
        return response.getInt("result_code")
    }

    override val apiId = 50020
    override val path = "/api/daily_login_bonus"
}
