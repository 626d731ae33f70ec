/*
 * Keeps the mutable state of a coupon search and turns it into a JSON request body. The state
 * covers scId, category, bookmark flag, hashtags, page and requesting screen. toJsonString copies
 * the category, bookmark flag, combined hashtags and page into a private data class and serializes
 * it with the shared Gson. scId and requestScreenType are left out of that JSON and appear only in
 * toString.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

import app.analytics.GsonProvider

class CouponListSearchCondition {
    
    companion object {
        /**
         * Page numbers start at 1. isAdd is true only for later pages, for example page 2.
         */
        const val INIT_PAGE = 1
        const val DEFAULT_CATEGORY_ID = 0

    }

    // SC番号
    var scId: Int? = null

    // 選択カテゴリ
    var selectCategoryId: Int? = DEFAULT_CATEGORY_ID
    // お気に入りフラグ
    var isBookmark = false

    // 選択したハッシュタグ
    var selectedHashTags: MutableList<String> = mutableListOf()

    // 入力中のハッシュタグ
    var inputHashTag: String? = null

    // ページ
    var page: Int = INIT_PAGE

    // リクエスト画面種別
    var requestScreenType: RequestScreenType = RequestScreenType.Coupon

    // JSON 変換用の検索条件
    private data class SearchCondition(
            @SerializedName("category_id") val categoryId: Int?,
            @SerializedName("is_bookmark") val isBookmark: Boolean?,
            @SerializedName("tag_list") val tagList: List<String>?,
            @SerializedName("page") val page: Int
    )

    // 入力中と選択済みを合わせたハッシュタグリスト（絞り込みなしなら空）
    val hashTagList: List<String>
        get() {
            /**
             * Without filtering the list is empty. With filtering, the typed tag comes first and
             * the selected ones follow, so input "a" with selected ["b"] gives ["a", "b"].
             */
            return if (!isFiltered) {
                listOf()
            } else {
                return mutableListOf<String>().apply {
                    inputHashTag?.also { add(it) }
                    addAll(selectedHashTags)
                }.toList()
            }
        }

    // 2ページ目以降か
    val isAdd: Boolean
        get() = page > INIT_PAGE

    // 絞り込んでいるかどうか
    val isFiltered: Boolean
        get() = inputHashTag != null || selectedHashTags.isNotEmpty()


    // JSON 文字列を返す
    fun toJsonString(): String {
        // hashTagList never returns null, so tagList is always a list, which is empty when there
        // is no filter.
        return GsonProvider.gson().toJson(SearchCondition(selectCategoryId, isBookmark, hashTagList, page))
    }

    override fun toString(): String {
        return "CouponSearchCondition(scId=$scId, selectedCategoryId=$selectCategoryId, isBookmark=$isBookmark, inputHashTag=$inputHashTag, selectedHashTags=$selectedHashTags, page=$page,requestScreenNumber=${requestScreenType.rawValue})"
    }


    // リクエスト画面種別
    enum class RequestScreenType(val rawValue: Int){
        Coupon(1),  //クーポンタブ のクーポン一覧
        MyPage(2)  //マイページ のお持ちぴょんクーポン
    }

}
