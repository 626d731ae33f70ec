/*
 * Carries a topics category response: a bookmark flag and the Category entries that Gson reads
 * from category_list, each with an id, a name and a sort number.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * トピックスカテゴリーリスト
 */
class TopicsCategoryList : ApiResponseBase() {

    @SerializedName("has_bookmark")
    var hasBookmark: Boolean = false

    @SerializedName("category_list")
    var categories: List<Category> = emptyList()


    /**
     * カテゴリ
     */
    class Category : Serializable {
        @SerializedName("id")
        var id: Int = 0

        // Unlike id and sortNo, the name is nullable and stays null when absent.
        @SerializedName("category_name")
        var categoryName: String? = null

        @SerializedName("sort_no")
        var sortNo: Int = 0
    }
}
