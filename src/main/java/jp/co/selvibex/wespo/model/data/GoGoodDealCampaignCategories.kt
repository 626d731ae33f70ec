package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * ウエスポキャンペーンカテゴリ情報
 */
class GoGoodDealCampaignCategories : ApiResponseBase() {

    /**
     * キャンペーンカテゴリリスト
     */
    @SerializedName("categories")
    var categories: List<Category> = listOf()

    /**
     * カテゴリ
     */
    class Category : Serializable {

        /**
         * カテゴリID
         */
        @SerializedName("id")
        var id: Int = 0

        /**
         * 並び順
         */
        @SerializedName("sort_no")
        var sortNo = 0

        /**
         * カテゴリ名
         */
        @SerializedName("name")
        var categoryName: String? = null

    }

}
