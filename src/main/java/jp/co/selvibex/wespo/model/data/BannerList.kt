/*
 * Gson model for a banner list response, plus the step that turns each banner into a navigation
 * target. The raw transition_type integer is looked up in BannerTransitionType.
 * BannerTransition.of then builds a typed target that carries only the fields that destination
 * needs. The targets form a sealed hierarchy, so a when over them can be exhaustive.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class BannerList : ApiResponseBase() {
    @SerializedName("banner_list")
    var banners: List<Banner> = emptyList()

    class Banner : Serializable {
        @SerializedName("id")
        var id = 0

        @SerializedName("image_path")
        var imagePath: String? = null

        @SerializedName("link_id")
        var linkId: Int? = null

        @SerializedName("sort_no")
        var sortNo = 0

        // Nullable, so a missing transition_type reaches fromCode as null and ends up as Unknown.
        @SerializedName("transition_type")
        var transitionType: Int? = null

        @SerializedName("url")
        var url: String? = null

        @SerializedName("web_view_title")
        var webViewTitle: String? = null
    }

    // バナーの遷移タイプ
    enum class BannerTransitionType(val code: Int) {
        // 外部ブラウザ
        ExternalBrowser(1),

        // 簡易ブラウザ
        InternalWebView(2),

        // トピックス詳細画面
        TopicsDetail(3),

        // お知らせ詳細画面
        NoticeDetail(4),

        // ポイント交換画面
        PointExchange(5),

        // クーポン画面
        Coupon(7),

        // アンケート画面
        Questionnaire(8);

        companion object {
            /**
             * Linear scan of the enum that returns null for a null code or any unlisted code, for
             * example 0 or 6, since no constant uses either.
             */
            fun fromCode(integer: Int?): BannerTransitionType? {
                for (t in values()) {
                    if (integer != null && t.code == integer) return t
                }
                return null
            }
        }
    }

    /**
     * Object cases carry no data, and Unknown covers every type the mapping below does not build.
     */
    sealed class BannerTransition {
        data class ExternalBrowser(val url: String) : BannerTransition()
        data class InternalWebView(val url: String, val title: String) : BannerTransition()
        data class TopicsDetail(val url: String, val linkId: Int) : BannerTransition()
        data class NoticeDetail(val linkId: Int) : BannerTransition()
        object PointExchange : BannerTransition()
        object Coupon : BannerTransition()
        data class Questionnaire(val url: String, val title: String, val linkId: Int) : BannerTransition()
        object Unknown : BannerTransition()

        companion object {
            // PointExchange は遷移先を持たず Unknown になる
            fun of(banner: Banner): BannerTransition {
                // Each !! throws NullPointerException when the JSON left that field out; for
                // example, transition_type 4 with no link_id fails instead of falling back to
                // Unknown, while a type of 6 or null goes to else.
                return when (BannerTransitionType.fromCode(banner.transitionType)) {
                    BannerTransitionType.ExternalBrowser -> ExternalBrowser(banner.url!!)
                    BannerTransitionType.InternalWebView -> InternalWebView(banner.url!!, banner.webViewTitle!!)
                    BannerTransitionType.TopicsDetail -> TopicsDetail(banner.url!!, banner.linkId!!)
                    BannerTransitionType.NoticeDetail -> NoticeDetail(banner.linkId!!)
                    BannerTransitionType.Coupon -> Coupon
                    BannerTransitionType.Questionnaire -> Questionnaire(banner.url!!, banner.webViewTitle!!, banner.linkId!!)
                    else -> Unknown
                }
            }
        }
    }
}
