/*
 * Holds the originator-info API response, mapped from JSON by Gson, as a list of Originator. Each
 * Originator nests lists of Category and ScInfo. The toString overrides chain together:
 * Originator's string embeds its lists, and each list prints its elements through their own
 * toString. ScInfo.copy builds a separate ScInfo from an existing one, so a caller can change the
 * copy without touching the parsed response.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * オリジネーター情報APIレスポンス
 */
class OriginatorInfo : ApiResponseBase() {

    /**
     * オリジネータ一覧
     */
    @SerializedName("originators")
    var originators = listOf<Originator>()

    /**
     * オリジネータ
     */
    class Originator : Serializable {

        /**
         * オリジネータID
         */
        @SerializedName("originator_id")
        var id = 0

        /**
         * 規格コードID
         */
        @SerializedName("kg_cd")
        var kgCd: String? = null

        /**
         * オリジネータ名
         */
        @SerializedName("originator_name")
        var name: String? = null

        /**
         * 画像パス
         */
        @SerializedName("image_path")
        var imagePath: String? = null

        /**
         * ソートナンバー
         */
        @SerializedName("sort_no")
        var sortNo = 0

        /**
         * 未読の有無
         */
        @SerializedName("is_unread")
        var isUnread = false

        /**
         * 表示の有無
         */
        @SerializedName("is_disp")
        var isDisplayed = false

        /**
         * ブックマークの有無
         */
        @SerializedName("has_bookmark")
        var hasBookmark = false

        /**
         * カテゴリ
         */
        @SerializedName("categories")
        var categories = listOf<Category>()

        /**
         * Service Center情報
         */
        @SerializedName("sc_info")
        var scInfoList = listOf<ScInfo>()

        // Printing categories and scInfoList goes through each element's toString, so the output
        // nests, for example categories=[Category(id=1, name=A, sortNo=0)].
        override fun toString(): String {
            return "Originator(id=$id, kgCd=$kgCd, name=$name, imagePath=$imagePath, sortNo=$sortNo, isUnread=$isUnread, isDisplayed=$isDisplayed, hasBookmark=$hasBookmark, categories=$categories, scInfoList=$scInfoList)"
        }
    }

    /**
     * カテゴリ
     */
    class Category : Serializable {

        /**
         * カテゴリID
         */
        @SerializedName("category_id")
        var id = 0

        /**
         * カテゴリ名
         */
        @SerializedName("category_name")
        var name: String? = null

        /**
         * ソートナンバー
         */
        @SerializedName("sort_no")
        var sortNo = 0

        /**
         * Used when an Originator's categories list is printed.
         */
        override fun toString(): String {
            return "Category(id=$id, name=$name, sortNo=$sortNo)"
        }
    }

    /**
     * Service Center情報
     */
    class ScInfo : Serializable {

        /**
         * Service Center ID
         */
        @SerializedName("sc_id")
        var id = 0

        /**
         * Service Center名
         */
        @SerializedName("sc_name")
        var name: String? = null

        /**
         * お気に入りフラグ
         */
        @SerializedName("is_frequently")
        var isFrequently = false

        /**
         * 画像パス
         */
        var imagePath: String? = null

        /**
         * ソートナンバー
         */
        @SerializedName("sort_no")
        var sortNo = 0

        /**
         * Prints four of the five fields and does not include imagePath.
         */
        override fun toString(): String {
            return "ScInfo(id=$id, name=$name, isFrequently=$isFrequently, sortNo=$sortNo)"
        }

        /**
         * Sits in a companion object, so it is called as ScInfo.copy(source) with no existing
         * instance needed.
         */
        companion object {

            /**
             * コピーを作成する
             */
            fun copy(scInfo: ScInfo): ScInfo {
                // A new object, so setting fields on the copy leaves the source ScInfo unchanged.
                val info = ScInfo()
                info.id = scInfo.id
                info.name = scInfo.name
                info.isFrequently = scInfo.isFrequently
                info.sortNo = scInfo.sortNo
                // imagePath is copied along with the other four fields, so the copy holds every
                // field of ScInfo.
                info.imagePath = scInfo.imagePath

                // The result shares the source's name and imagePath String values, which cannot be
                // changed in place.
                return info
            }
        }
    }
}
