/*
 * Posts a single tag to the tag suggestion path and parses the reply into a SuggestTagList.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.SuggestTagList


class GetTagSuggestApi : BaseApi() {
    companion object {}

    suspend fun call(tag: String): SuggestTagList {
        // The tag is sent as given, with no trimming or empty check.
        requestJson.put("tag", tag)
        val response = post().second
        return GsonProvider.gson().fromJson(response.toString(), SuggestTagList::class.java)
    }

    override val apiId = 35
    override val path = "/api/get_tag_suggest"
}
