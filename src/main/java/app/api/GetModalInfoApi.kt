/*
 * Requests modal information, telling the server through CallerType which screen is asking and
 * which kg_cd values apply, then maps the reply onto ModalInfo via Gson.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.ModalInfo
import org.json.JSONArray

/**
 * モーダル情報取得API
 *
 */
class GetModalInfoApi : BaseApi() {

    /**
     * The code, not the name, is what goes out as caller_type: NOTICE sends 1 and TOPICS sends 2.
     */
    enum class CallerType(val code: Int) {
        NOTICE(1), TOPICS(2)
    }

    override val apiId: Int get() = 37
    override val path: String get() = "/api/get_modal_info"

    suspend fun call(callerType: CallerType, kgCdList: List<String>): ModalInfo {
        getRequestJson().apply {
            put("caller_type", callerType.code)
            // The list is sent as a JSON array, so an empty list goes out as [].
            put("kg_cd_list", JSONArray(kgCdList))
        }
        val responseJson = post().second
        return GsonProvider.gson().fromJson(responseJson.toString(), ModalInfo::class.java)
    }

    companion object
}
