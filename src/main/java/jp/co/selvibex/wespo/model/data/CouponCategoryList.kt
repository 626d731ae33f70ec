/*
 * Gson model for the coupon category response: a list of categories, each with a name, ID and sort
 * number, plus a bookmark flag.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CouponCategoryList : ApiResponseBase() {

    class CouponCategory : Serializable {
        @SerializedName("category_name")
        var categoryName: String? = null

        @SerializedName("id")
        var id: Int = 0

        /**
         * The sort number is only stored; nothing here orders the list by it.
         */
        @SerializedName("sort_no")
        var sortNo: Int = 0
    }

    @SerializedName("category_list")
    var categories: List<CouponCategory> = emptyList()

    @SerializedName("has_bookmark")
    var hasBookmark: Boolean = false
}
