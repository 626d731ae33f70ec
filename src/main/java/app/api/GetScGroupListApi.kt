/*
 * Posts a request that adds no parameters of its own and maps the JSON reply onto ScGroupList
 * using the shared Gson instance.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.ScGroupList

/**
 * 加盟店グループリストAPI
 *
 */
class GetScGroupListApi : BaseApi() {

    override val apiId: Int get() = 104
    override val path: String get() = "/api/get_sc_group_list"

    suspend fun call(): ScGroupList {
        val responseJson = post().second
        return GsonProvider.gson().fromJson(responseJson.toString(), ScGroupList::class.java)
    }

    companion object
}
