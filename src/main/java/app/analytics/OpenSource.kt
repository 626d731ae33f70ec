package app.analytics

/**
 * Where a questionnaire was opened from; sent as trigger_type when it is marked read.
 */
enum class OpenSource(val rawValue: Int) {
    PUSH(2),
    MyPage(12)
}
