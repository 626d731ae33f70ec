/*
 * Posts a request with no fields of its own and parses the response body into a
 * VanishingPointInfo.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.VanishingPointInfo

/**
 * 保有ポイント一覧を取得するAPI
 *
 * "/api/get_point_list" (ID 63)
 */
class GetPointListApi : BaseApi() {
    suspend fun fetchPointList(): VanishingPointInfo {
        return post().let {
            // Only the response body is used; its string form is handed to the shared Gson
            // instance for conversion.
            val json = it.second
            GsonProvider.gson().fromJson(
                json.toString(),
                VanishingPointInfo::class.java
            )
        }
    }

    override val apiId: Int get() {
        return 63
    }

    override val path: String get() {
        return "/api/get_point_list"
    }

    companion object

}
