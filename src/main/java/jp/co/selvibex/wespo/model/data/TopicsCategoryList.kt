package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

/**
 * トピックスカテゴリーリスト
 */
class TopicsCategoryList : ApiResponseBase() {

    @c_2("has_bookmark")
    var hasBookmark: Boolean = false

    /**
     * Kept in assigned order; nothing here sorts by sortNo.
     */
    @c_2("category_list")
    var categories: List<Category> = emptyList()


    /**
     * カテゴリ
     */
    class Category : Serializable {
        @c_2("id")
        var id: Int = 0

        // Nullable, unlike id and sortNo, which default to 0.
        @c_2("category_name")
        var categoryName: String? = null

        @c_2("sort_no")
        var sortNo: Int = 0
    }
}
