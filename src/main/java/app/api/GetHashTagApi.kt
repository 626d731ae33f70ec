/*
 * Posts an optional originator ID to the hash-tag endpoint and turns the whole JSON response into
 * HashTagInfo with the shared Gson instance.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.HashTagInfo
import org.json.JSONObject

class GetHashTagApi : BaseApi() {
    override val path: String = "/api/get_hash_tag"
    override val apiId : Int = 34

    suspend fun call(originatorId: Int?): HashTagInfo {

        // A null ID removes the key from the request rather than sending it.
        requestJson.put("originator_id", originatorId)

        val (_, json) = post()
        return GsonProvider.gson().fromJson(
            json.toString(),
            HashTagInfo::class.java
        )
    }

    companion object
}
