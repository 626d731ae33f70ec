package app.api

import org.json.JSONObject

class LogoutApi : BaseApi() {
    override val path: String = "/api/logout"
    override val apiId : Int = 22

    suspend fun call(): Int {
        val (_, response) = post()
        val json = response as JSONObject
        // getInt throws JSONException when "result_code" is absent or non-numeric.
        return json.getInt("result_code")
    }

    companion object
}
