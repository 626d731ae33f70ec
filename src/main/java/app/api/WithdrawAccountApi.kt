/*
 * Withdraws the account after sending the given password and returns the response's result_code;
 * getInt throws JSONException if it is absent.
 */
package app.api


class WithdrawAccountApi : BaseApi() {
    override val path: String = "/api/withdraw_account"
    override val apiId : Int = 64

    suspend fun call(password: String): Int {

        requestJson.put("password", password)

        val (_, json) = post()
        return json.getInt("result_code")
    }

    companion object
}
