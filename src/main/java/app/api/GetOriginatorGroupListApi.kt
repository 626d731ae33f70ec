/*
 * Fetches the originator group list without request fields and maps the full response body onto
 * OriginatorGroupList using the shared Gson instance.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.OriginatorGroupList

class GetOriginatorGroupListApi : BaseApi() {

    override val apiId: Int
        get() = 102

    override val path: String
        get() = "/api/get_originator_group_list"

    suspend fun call(): OriginatorGroupList {

        val resJson = post().second

        return GsonProvider.gson().fromJson(resJson.toString(), OriginatorGroupList::class.java)
    }

    companion object
}
