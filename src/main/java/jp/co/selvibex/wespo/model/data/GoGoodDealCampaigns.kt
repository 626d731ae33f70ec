package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * ウエスポキャンペーン情報
 */
class GoGoodDealCampaigns : ApiResponseBase() {

    /**
     * キャンペーンリスト
     */
    @SerializedName("campaigns") var campaigns: List<Campaign> = listOf()

    /**
     * キャンペーン
     */
    class Campaign : Serializable {

        /**
         * キャンペーンID
         */
        @SerializedName("id") var id: Int = 0

        /**
         * 並び順
         */
        @SerializedName("sort_no") var sortNo = 0

        /**
         * キャンペーン名
         */
        @SerializedName("name") var campaignName: String? = null

        /**
         * 公開開始日時
         */
        @SerializedName("start_datetime") var startDateString: String? = null

        /**
         * 公開終了日時
         */
        @SerializedName("end_datetime") var endDateString: String? = null

        /**
         * リンク先種別
         */
        @SerializedName("transition_type") var transitionType = 0

        /**
         * リンク先ＷｅｂＶｉｅｗタイトル
         */
        @SerializedName("web_view_page_title") var webViewPageTitle: String? = null

        /**
         * 画像ＵＲＬ
         */
        @SerializedName("image_url") var imageUrl: String? = null

        /**
         * リンク先ＵＲＬ
         */
        @SerializedName("link_url") var linkUrl: String? = null

        /**
         * ＮＥＷマークフラグ
         */
        @SerializedName("is_new") var isNew: Boolean = false

    }

}
