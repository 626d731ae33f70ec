/*
 * Calls the logout endpoint and returns the response's result_code; getInt throws JSONException if
 * that key is absent.
 */
package app.api


class LogoutApi : BaseApi() {
    override val path: String = "/api/logout"
    override val apiId : Int = 22

    suspend fun call(): Int {
        val (_, json) = post()
        return json.getInt("result_code")
    }

    companion object
}
