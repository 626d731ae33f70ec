package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName as c_2

import java.io.Serializable

/**
 * オリジネータ一覧APIレスポンス
 */
class OriginatorList : ApiResponseBase() {

    /**
     * オリジネータリスト
     */
    @c_2("originator_list")
    var originatorList = listOf<Originator>()

    /**
     * ポルタキューブ告知済みフラグ
     */
    @c_2("is_announced_portacube")
    var isAnnouncedPortaCube = true

    /**
     * オリジネータ
     */
    class Originator : Serializable {

        /**
         * 主催ID
         */
        @c_2("id")
        var id = 0

        /**
         * 規格コード
         */
        @c_2("kg_cd")
        var kgCd: String? = null

        /**
         * 主催名
         */
        @c_2("originator_name")
        var originatorName: String? = null

        /**
         * 画像パス
         */
        @c_2("image_path")
        var imagePath: String? = null

        /**
         * プッシュ通知登録状況フラグ
         */
        @c_2("is_push_configured")
        var isPushConfigured = false

        /**
         * Service Center複数有無
         */
        @c_2("has_multiple_sc")
        var hasMultipleSc = false

        /**
         * TOP表示固定フラグ
         */
        @c_2("is_top_originator")
        var isTopOriginator = false

        /**
         * お気に入りフラグ
         */
        @c_2("is_favorite")
        var isFavorite = false

        /**
         * 主催グループID
         */
        @c_2("originator_group_id")
        var originatorGroupId = 0

        /**
         * 選択時カード画像パス
         */
        @c_2("selected_image_path")
        var selectedImagePath: String? = null

        /**
         * 検索文字列リスト
         */
        @c_2("search_string_list")
        var searchStringList = listOf<String>()
    }
}
