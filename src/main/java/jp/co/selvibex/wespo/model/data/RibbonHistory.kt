package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

class RibbonHistory : ApiResponseBase() {

    /**
     * hasMore starts false and ribbonHistories empty.
     */
    @c_2("has_more")
    var hasMore: Boolean = false

    @c_2("ribbon_history")
    var ribbonHistories: List<History> = emptyList()

    class History : Serializable {

        @c_2("amount")
        var amount: Int = 0

        // transactionType is a raw Int; 0 is only its default.
        @c_2("transaction_type")
        var transactionType: Int = 0

        @c_2("label")
        var label: String = ""

        @c_2("datetime")
        var datetime: String = ""
    }
}
