/*
 * Sets a topic's bookmark state for a list of card codes and parses the reply into BookmarkInfo.
 */
package app.api

import com.google.gson.Gson
import jp.co.selvibex.wespo.model.data.BookmarkInfo

import org.json.JSONArray

class TopicsBookmarkApi : BaseApi() {
    companion object {}

    suspend fun call(topicsId: Int, isBookmark: Boolean?, kgCodes: List<String>): BookmarkInfo {
        requestJson.put("topics_id", topicsId)
        // The flag is added only when non-null, so a null leaves the key out.
        isBookmark?.apply {
            requestJson.put("is_bookmark", this)
        }
        // An empty list still sends an empty array, not a missing key.
        requestJson.put("kg_cd_list", JSONArray(kgCodes))
        val response = post().second
        // Parsed with a new plain Gson instance rather than GsonProvider.gson().
        return Gson().fromJson(response.toString(), BookmarkInfo::class.java)
    }

    override val apiId = 40
    override val path = "/api/topics_bookmark"
}
