/*
 * Asks the server for the oldest year and month in the ribbon history and turns the reply into a
 * Date, or null when the value is absent or cannot be parsed.
 */
package app.api

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GetEarliestYearMonthInRibbonHistoryApi : BaseApi() {

    override val apiId: Int
        get() = 510001

    override val path: String
        get() = "/api/get_earliest_year_month_in_ribbon_history"

    // リボン履歴の一番古い年月の取得
    suspend fun getEarliestYearMonth(): Date? {
        val (_, json) = post()
        // An absent key gives an empty string, which fails to parse and so makes the method return
        // null.
        val dateStr = json.optString("earliest_year_month", "")
        return parseYearMonth(dateStr)
    }

    private fun parseYearMonth(str: String): Date? {
        val sdf: DateFormat? = try {
            SimpleDateFormat("yyyyMM", Locale.US)
        } catch (e: IllegalArgumentException) {
            null
        }
        return try {
            // A six-digit year-then-month string becomes midnight on the first day of that month
            // in the default time zone.
            sdf?.parse(str)
        } catch (e: ParseException) {
            null
        }
    }
}
