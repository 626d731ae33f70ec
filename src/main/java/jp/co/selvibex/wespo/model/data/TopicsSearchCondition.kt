/*
 * Collects the user's topic search input in mutable fields and turns it into a request JSON body.
 * toJsonString copies the fields into the private SearchCondition data class, placing any tag
 * still being typed at the front of the tag list. It then serializes that object with the shared
 * Gson instance. page starts at INITIAL_PAGINATION and counts from 1.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import app.analytics.GsonProvider

class TopicsSearchCondition {
    companion object {
        /** 初期ID(未設定時) */
        const val INITIAL_ID: Int = -1
        /** 初期ページ */
        const val INITIAL_PAGINATION: Int = 1

        /** Wespoホーム画面セクション区分 何もなし */
        const val SECTION_CODE_NOTHING = 1
        /** Wespoホーム画面セクション区分 よく読む駅 */
        const val SECTION_CODE_FREQUENTLY = 2
        /** Wespoホーム画面セクション区分 その他の駅 */
        const val SECTION_CODE_OTHER = 3
    }

    /**
     * リクエストする条件
     */
    private data class SearchCondition(
        /** 駅ID */
        @SerializedName("originator_id")
        val originatorId: Int?,

        /** カテゴリID */
        @SerializedName("category_id")
        val categoryId: Int?,

        /** お気に入り検索フラグ */
        @SerializedName("is_bookmark")
        val isBookmark: Boolean?,
        /** タグリスト */
        @SerializedName("tag_list")
        val tagList: List<String>?,
        /** ページネーション　1始まり */
        @SerializedName("page")
        var page: Int?,
        /** セクション区分値 1:何もなし 2:よく読む駅 3:その他駅 */
        @SerializedName("section_code")
        var sectionCode: Int?
    )

    /** 駅ID */
    var originatorId: Int? = null

    /** カテゴリID */
    var categoryId: Int? = null

    /** お気に入り検索フラグ */
    var isBookmark: Boolean? = null

    /** タグ入力中文字列 */
    var inputTag: String? = null

    /** タグリスト */
    var tagList: MutableList<String>? = null

    /** ページネーション */
    var page: Int? = INITIAL_PAGINATION

    /** セクション区分値 1:何もなし 2:よく読む駅 3:その他駅 */
    var sectionCode: Int? = null

    /**
     * フィルタリング条件設定の有無
     * @return true:フィルタリング条件設定あり
     *         false:フィルタリング条件設定なし
     */
    fun hasFilterTags(): Boolean {
        // True if a non-empty tag is being typed or the tag list has entries. Null values count as
        // no filter.
        return inputTag?.isNotEmpty() == true || tagList?.isNotEmpty() == true
    }

    /**
     * 入力中のタグをタグリストの先頭に加えた検索条件のJSON文字列
     */
    fun toJsonString(): String {
        // Works on a copy, so the typed tag is never written into tagList itself.
        var currentTagList = tagList?.toMutableList()
        inputTag?.let {
            if (0 < it.length) {
                // Puts the typed tag first: with tagList ["a"] and inputTag "b" the list becomes
                // ["b", "a"]. When tagList is null this call is skipped, and the next line builds
                // ["b"] instead. An empty inputTag changes nothing.
                currentTagList?.add(0, it)
                currentTagList = currentTagList ?: mutableListOf(it)
            }
        }
        val condition = SearchCondition(
            originatorId, categoryId, isBookmark, currentTagList, page, sectionCode
        )
        return GsonProvider.gson().toJson(condition)
    }

    override fun toString(): String {
        return "TopicsSearchCondition(" +
            "originatorId=${originatorId}" +
            ", categoryId=${categoryId}" +
            ", isBookmark=${isBookmark}" +
            ", inputTag=${inputTag}" +
            ", tagList=${tagList}" +
            ", page=${page}" +
            ", sectionCode=${sectionCode}" +
            ")"
    }
}
