/*
 * Holds the service icon list returned by the API, with one Service per icon carrying its display
 * order, texts, image and navigation fields as Gson fills them. ServiceTransition turns a
 * Service's transitionType into the destination to open. Each destination keeps only the fields it
 * needs.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * サービスアイコン一覧のレスポンスデータ
 */
class ServiceList : ApiResponseBase() {

    /** サービスアイコン一覧 */
    @SerializedName("service_list")
    var services: List<Service> = emptyList()

    /** サービスアイコンモデル */
    class Service : Serializable {

        /** ID */
        @SerializedName("id")
        var id = 0

        /** サービス表示順*/
        @SerializedName("sort_no")
        var sortNo = 0

        /** サービス名 */
        @SerializedName("service_name")
        var serviceName: String? = null

        /** 説明・コメント */
        @SerializedName("comment")
        var comment: String? = null

        /** 有効フラグ */
        @SerializedName("is_enabled")
        var isEnabled: Boolean? = false

        /** 遷移タイプ */
        @SerializedName("transition_type")
        var transitionType: Int? = null

        /** WebView画面のタイトル */
        @SerializedName("web_view_title")
        var webViewTitle: String? = null

        /**　遷移先URL */
        @SerializedName("url")
        var url: String? = null

        /** 遷移先のリンクID */
        @SerializedName("link_id")
        var linkId: Int? = null

        /** 画像パス*/
        @SerializedName("image_path")
        var imagePath: String? = null
    }




    /**
     * サービス画面遷移タイプ
     */
    sealed class ServiceTransition {
        /**
         * The data subclasses compare by their values. The objects below carry no fields and are
         * single instances.
         */
        data class ExternalBrowser(val url: String) : ServiceTransition()
        data class InternalWebView(val url: String, val title: String) : ServiceTransition()
        data class TopicsDetail(val url: String, val linkId: Int) : ServiceTransition()
        data class NoticeDetail(val linkId: Int) : ServiceTransition()
        object PointExchange : ServiceTransition()
        object Coupon : ServiceTransition()
        object Unknown : ServiceTransition()

        companion object {
            /**
             * Types 1 to 4 read their fields with !!, so a null url, title or linkId throws
             * NullPointerException rather than giving Unknown. For example, type 3 with linkId
             * null throws, while type 6 or a null type returns Unknown.
             */
            fun of(service: Service): ServiceTransition {
                return when (service.transitionType) {
                    1 -> ExternalBrowser(service.url!!)
                    2 -> InternalWebView(service.url!!, service.webViewTitle!!)
                    3 -> TopicsDetail(service.url!!, service.linkId!!)
                    4 -> NoticeDetail(service.linkId!!)
                    5 -> PointExchange
                    7 -> Coupon
                    else -> Unknown
                }
            }
        }
    }
}
