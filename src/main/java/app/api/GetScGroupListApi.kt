package app.api

import app.analytics.GsonWrapper
import jp.co.selvibex.wespo.model.data.ScGroupList

/**
 * 加盟店グループリストAPI
 *
 */
class GetScGroupListApi : BaseApi() {

    override fun getApiId(): Int = 104
    override fun getPath(): String = "/api/get_sc_group_list"

    /**
     * Sends no fields of its own. The whole response maps onto ScGroupList through Gson.
     */
    suspend fun call(): ScGroupList {
        val responseJson = post().second
        return GsonWrapper.gson().fromJson(responseJson.toString(), ScGroupList::class.java)
    }

    companion object
}
