/*
 * Fetches the questionnaire list using the card info stored in LocalRepository. It also sends a
 * read update for one questionnaire along with where it was opened from.
 */
package app.repository

import app.analytics.OpenSource
import app.api.GetQuestionnaireListApi
import app.api.UpdateReadQuestionnaireApi
import jp.co.selvibex.wespo.model.data.QuestionnaireList

// アンケート関連のリポジトリ
class QuestionnaireRepository {

    // 「アンケート情報取得」APIを実行する
    suspend fun fetchQuestionnaireList(): QuestionnaireList {
        // The card info list is read from a new LocalRepository and passed to the API's invoke
        // operator.
        return GetQuestionnaireListApi()(
            LocalRepository().getCardKgInfoList(),
        )
    }

    // 「既読更新」 APIを実行する
    suspend fun answerQuestionnaire(questionnaireId: Int, openSource: OpenSource): Int {
        // The Int the API returns is passed back unchanged.
        return UpdateReadQuestionnaireApi().updateReadQuestionnaire(
            questionnaireId = questionnaireId,
            type = openSource,
        )
    }
}
