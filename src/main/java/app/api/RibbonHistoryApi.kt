/*
 * Requests one page of ribbon history for a month and parses the response into RibbonHistory.
 */
package app.api

import app.analytics.GsonProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.co.selvibex.wespo.model.data.RibbonHistory

class RibbonHistoryApi: BaseApi() {
    override val apiId: Int = 510002
    override val path: String = "/api/get_ribbon_history"

    suspend fun fetchRibbonHistory(date: Date, page: Int): RibbonHistory {
        // Only year and month are sent, as six digits, with Locale.US keeping the digits ASCII;
        // day and time are dropped.
        val format = SimpleDateFormat("yyyyMM", Locale.US)
        requestJson.put("target_year_month", format.format(date))
        requestJson.put("page", page)
        val json = post().second
        return GsonProvider.gson.fromJson(json.toString(), RibbonHistory::class.java)
    }

    companion object
}
