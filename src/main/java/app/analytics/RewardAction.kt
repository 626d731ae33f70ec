package app.analytics

/**
 * What My Page shows after coins were earned: nothing, the questionnaire prompt or the balloon.
 */
enum class RewardAction {
    None,
    Questionnaire,
    Balloon
}
