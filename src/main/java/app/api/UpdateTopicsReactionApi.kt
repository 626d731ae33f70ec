/*
 * Posts a reaction for a topic and returns the topics_id given back in the response's topics
 * object.
 */
package app.api

import org.json.JSONObject

class UpdateTopicsReactionApi : BaseApi() {
    override val path: String = "/api/update_topics_reaction"
    override val apiId : Int = 500002

    suspend fun call(topicsId: Int): Int {

        requestJson.put("topics_id", topicsId)

        val (_, json) = post()
        val topics = json.optJSONObject("topics")
        // Gives -1 when the topics object or its topics_id is missing or not numeric.
        return topics?.optInt("topics_id", -1) ?:-1
    }

    companion object
}
