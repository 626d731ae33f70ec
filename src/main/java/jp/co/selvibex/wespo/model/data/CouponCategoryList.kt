package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName as c_2

import java.io.Serializable

class CouponCategoryList : ApiResponseBase() {

    class CouponCategory : Serializable {
        @c_2("category_name")
        var categoryName: String? = null

        @c_2("id")
        var id: Int = 0

        /**
         * Kept as received; the categories list is not sorted by this value here.
         */
        @c_2("sort_no")
        var sortNo: Int = 0
    }

    @c_2("category_list")
    var categories: List<CouponCategory> = emptyList()

    @c_2("has_bookmark")
    var hasBookmark: Boolean = false
}
