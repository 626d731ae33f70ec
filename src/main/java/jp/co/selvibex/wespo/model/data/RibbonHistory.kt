/*
 * Maps a ribbon history response via Gson into a hasMore flag plus Serializable History entries
 * with amount, transaction type, label and a raw datetime string.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RibbonHistory : ApiResponseBase() {

    @SerializedName("has_more")
    var hasMore: Boolean = false

    @SerializedName("ribbon_history")
    var ribbonHistories: List<History> = emptyList()

    class History : Serializable {

        @SerializedName("amount")
        var amount: Int = 0

        // Kept as a raw Int code; zero when absent.
        @SerializedName("transaction_type")
        var transactionType: Int = 0

        @SerializedName("label")
        var label: String = ""

        @SerializedName("datetime")
        var datetime: String = ""
    }
}
