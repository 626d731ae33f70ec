/*
 * Marks a questionnaire as read by sending its id and the raw value of the OpenSource trigger, and
 * returns the reply's result code unchanged.
 */
package app.api

import app.analytics.OpenSource

class UpdateReadQuestionnaireApi: BaseApi() {
    override val apiId: Int
        get() = 1070

    override val path: String
        get() = "/api/update_read_questionnaire"

    suspend fun updateReadQuestionnaire(
        questionnaireId: Int,
        type: OpenSource
    ): Int {
        requestJson.also {
            it.put("id", questionnaireId)
            it.put("trigger_type", type.rawValue)
        }
        val (_, json) = post()
        // レスポンスの「result_code」をそのままリターンする。
        return json.getInt("result_code")
    }
}
