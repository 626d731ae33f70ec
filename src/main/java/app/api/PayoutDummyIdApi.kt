/*
 * Requests a payout access token and an optional terminal ID.
 */
package app.api


class PayoutDummyIdApi : BaseApi() {
    override val path = "/api/payout_dummy_id"
    override val apiId = 487

    suspend fun call(): Pair<String,String?> {
        val (_, json) = post()
        return Pair(
            json.getString("access_token"),
            json.optString("terminal_id").takeUnless { it.isNullOrEmpty() }
        )
    }

    companion object
}
