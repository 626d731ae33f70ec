/*
 * Maps integer codes to deadline kinds; fromCode falls back to NoDeadline for null or unknown
 * codes.
 */
package app.analytics

enum class DeadlineDesignation(val code: Int) {
  DateDesignation(1),
  PeriodDesignation(2),
  NoDeadline(3);

  companion object {
    fun fromCode(code: Int?): DeadlineDesignation {
      if (code == null) {
        return NoDeadline
      }
      return values().firstOrNull { it.code == code } ?: NoDeadline
    }
  }
}
