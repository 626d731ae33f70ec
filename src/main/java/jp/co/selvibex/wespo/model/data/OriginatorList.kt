package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * オリジネータ一覧APIレスポンス
 */
class OriginatorList : ApiResponseBase() {

    /**
     * オリジネータリスト
     */
    @SerializedName("originator_list")
    var originatorList = listOf<Originator>()

    /**
     * ポルタキューブ告知済みフラグ
     */
    @SerializedName("is_announced_portacube")
    var isAnnouncedPortaCube = true

    /**
     * オリジネータ
     */
    class Originator : Serializable {

        /**
         * 主催ID
         */
        @SerializedName("id")
        var id = 0

        /**
         * 規格コード
         */
        @SerializedName("kg_cd")
        var kgCd: String? = null

        /**
         * 主催名
         */
        @SerializedName("originator_name")
        var originatorName: String? = null

        /**
         * 画像パス
         */
        @SerializedName("image_path")
        var imagePath: String? = null

        /**
         * プッシュ通知登録状況フラグ
         */
        @SerializedName("is_push_configured")
        var isPushConfigured = false

        /**
         * Service Center複数有無
         */
        @SerializedName("has_multiple_sc")
        var hasMultipleSc = false

        /**
         * TOP表示固定フラグ
         */
        @SerializedName("is_top_originator")
        var isTopOriginator = false

        /**
         * お気に入りフラグ
         */
        @SerializedName("is_favorite")
        var isFavorite = false

        /**
         * 主催グループID
         */
        @SerializedName("originator_group_id")
        var originatorGroupId = 0

        /**
         * 選択時カード画像パス
         */
        @SerializedName("selected_image_path")
        var selectedImagePath: String? = null

        /**
         * 検索文字列リスト
         */
        @SerializedName("search_string_list")
        var searchStringList = listOf<String>()
    }
}
