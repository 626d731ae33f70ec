/*
 * Survey kinds, each keyed by a string code value.
 */
package app.analytics

enum class SurveyType(val value: String) {
    /**
     * スタンプラリー
     */
    StampRally("1"),

    /**
     * アンケート
     */
    Questionnaire("2");

    companion object
}
