package util

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Dates as the server sends them: "yyyyMMddHHmmss", or "yyyyMMdd" for a date alone. */
object DateUtils {
    private const val DATE_TIME = "yyyyMMddHHmmss"
    private const val DATE = "yyyyMMdd"

    /** The date-time [value] in the device's time zone, or null when it is missing or does not parse. */
    fun parse(value: String?): Date? {
        if (value == null) return null
        val pattern = if (value.length >= DATE_TIME.length) DATE_TIME else DATE
        return SimpleDateFormat(pattern, Locale.JAPAN).apply { isLenient = false }.parse(value, ParsePosition(0))
    }

    /** Year, month (1-12) and day of [value], or null when it is missing or does not parse. */
    fun parseDate(value: String?): Triple<Int, Int, Int>? = parse(value)?.let { date ->
        val calendar = Calendar.getInstance().apply { time = date }
        Triple(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
    }

    fun getYearMonthDay(value: String?) = parseDate(value)

    fun parseYearMonthDay(value: String?) = parseDate(value)

    fun parseExpiration(value: String?) = parseDate(value)

    fun parseYmd(value: String?): Ymd? = parseDate(value)?.let { (year, month, day) -> Ymd(year, month, day) }

    data class Ymd(val year: Int, val month: Int, val day: Int)
}
