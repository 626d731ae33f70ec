/*
 * Models the GO!GOOD!DEAL contents API response. An optional Contents object groups five
 * Gson-mapped lists of content entries, one for each section, such as earning points or exchanging
 * them. Each entry has an image, a description, a link URL and an Int transitionType.
 * TransitionType.of turns that Int into one of nine link destinations, from external browser to
 * in-app browser. The lists default to empty and contents defaults to null when its key is absent.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * GO!GOOD!DEALコンテンツ情報
 */
class GoGoodDealContents : ApiResponseBase() {

    /**
     * コンテンツ情報
     */
    @SerializedName("contents")
    var contents: Contents? = null

    /**
     * コンテンツリスト
     */
    class Contents : Serializable {

        /**
         * ポイントのもらいかたリスト
         */
        @SerializedName("get_points_contents") var pointsContents: List<GoGoodDealContent> = listOf()

        /**
         * もっとポイントをためるリスト
         */
        @SerializedName("get_more_points_contents") var morePointsContents: List<GoGoodDealContent> = listOf()

        /**
         * デイリーサービスで使うリスト
         */
        @SerializedName("use_in_daily_service") var useInDailyService: List<GoGoodDealContent> = listOf()

        /**
         * 電車とおさんぽで使うリスト
         */
        @SerializedName("use_train_and_travel") var useTrainAndTravel: List<GoGoodDealContent> = listOf()

        /**
         * ポイントと交換リスト
         */
        @SerializedName("exchange_points_contents") var exchangePointsContents: List<GoGoodDealContent> = listOf()

    }

    /**
     * コンテンツ
     */
    class GoGoodDealContent : Serializable {

        /**
         * コンテンツＩＤ
         */
        @SerializedName("id") var id: Int = 0

        /**
         * 並び順
         */
        @SerializedName("sort_no") var sortNo = 0

        /**
         * 画像ＵＲＬ
         */
        @SerializedName("image_url") var imageUrl: String? = null

        /**
         * リンク先種別
         */
        @SerializedName("transition_type") var transitionType = 0

        /**
         * リンク先ＷｅｂＶｉｅｗタイトル
         */
        @SerializedName("web_view_page_title") var webViewPageTitle: String? = null

        /**
         * リンク先ＵＲＬ
         */
        @SerializedName("link_url") var linkUrl: String? = null

        /**
         * 説明文
         */
        @SerializedName("description") var description: String? = null

    }

    /**
     * リンク遷移先種別
     */
    enum class TransitionType(val code: Int) {

        /**
         * Codes 1 to 9 are matched by value in of, so each code must stay unique.
         */
        ExternalBrowser(1),     // 1:外部ブラウザ
        InternalWebView(2),     // 2:外部の内部WebView
        TopicsDetail(3),        // 3:WeSpoお知らせ詳細（トピックス）
        NoticeDetail(4),        // 4:WeSpoお知らせ詳細（ノーティス）
        PointExchange(5),       // 5:ポイント交換
        Campaign(6),            // 6:WeSpoキャンペーン
        Coupon(7),              // 7:クーポン
        Questionnaire(8),       // 8:Wespoアンケート
        InAppBrowser(9);        // 9:アプリ説明ブラウザ（InAppBrowser）

        companion object {
            fun of(integer: Int?): TransitionType? {
                // Scans values() in declaration order and returns the first enum whose code
                // matches. A null input never matches, so of(5) gives PointExchange and of(null)
                // gives null.
                TransitionType.values().forEach {
                    if (integer != null && it.code == integer) return it
                }
                // Codes outside 1 to 9 also end up here.
                return null
            }
        }
    }

}
