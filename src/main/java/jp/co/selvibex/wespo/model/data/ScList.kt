package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * SC一覧APIのレスポンスデータ
 */
class ScList : ApiResponseBase() {

    /** SC一覧 */
    @SerializedName("sc_list")
    var scList: List<SC> = emptyList()

    /** SCモデル */
    class SC : Serializable {

        /** 検索文字列一覧 */
        @SerializedName("search_string_list")
        var searchStringList: List<String> = emptyList()

        /** クーポン表示順 */
        @SerializedName("sort_coupon")
        var sortCoupon: Int? = null

        /** SC･グループID */
        @SerializedName("sc_group_id")
        var scGroupId: Int? = null

        /** SC･名称 */
        @SerializedName("sc_name")
        var scName: String? = null

        /** SC･画像パス */
        @SerializedName("image_path")
        var imagePath: String? = null

        /** SC･クーポン画像パス */
        @SerializedName("coupon_image_path")
        var couponImagePath: String? = null

        /** SC･クーポン表示フラグ */
        @SerializedName("is_disp_coupon")
        var isDisplayCoupon: Boolean = false

        /** SC･お知らせ表示フラグ */
        @SerializedName("is_disp_notice")
        var isDisplayNotice: Boolean = false

        /** SC･プッシュ通知送信フラグ */
        @SerializedName("is_push_send")
        var isPushSend: Boolean = false

        /** SC･ID */
        @SerializedName("id")
        var id = 0

        /** SC･よく使う項目フラグ */
        @SerializedName("is_frequently")
        var isFrequently: Boolean = false
    }
}
