/*
 * Holds the coupon list API response as Gson-mapped fields. The outer class extends
 * ApiResponseBase and adds the coupon array. Each element carries an ID, card and tenant names,
 * area names, validity strings, image data, a link and flag values. The nested item is
 * Serializable, so a single coupon can be written out with Java serialization.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * When Gson finds no key, the defaults stay: id and couponStatus are -1, the flags are false,
 * scNameList is empty and the text fields are null. couponStatus is a raw Int that CouponStatus.of
 * can map.
 */
class CouponList : ApiResponseBase() {

    // クーポンリスト
    @SerializedName("coupon") var couponItems: List<CouponListItem> = listOf()

    /**
     * クーポンリストアイテム
     */
    class CouponListItem : Serializable {
        // ID
        @SerializedName("coupon_id") var id: Int = -1
        // カード名
        @SerializedName("card_name") var cardName: String? = null

        // 店舗名
        @SerializedName("tenant_name") var tenantName: String? = null
        // 店舗アイコンパス
        @SerializedName("tenant_icon") var tenantIconPath: String? = null
        // 適用エリア：SC名
        @SerializedName("sc_name") var scNameList: List<String> = listOf()

        // タイトル
        @SerializedName("title") var title: String? = null
        // 有効期限FROM
        @SerializedName("expired_datetime_from") var expiredFromDateString: String? = null
        // 有効期限TO
        @SerializedName("expired_datetime_to") var expiredToDateString: String? = null
        // 画像パス
        @SerializedName("image_path") var imagePath: String? = null
        // 画像のアスペクト比
        @SerializedName("image_aspect") var imageAspectString: String? = null
        // リンク URL
        @SerializedName("url") var url: String? = null
        // 新着フラグ
        @SerializedName("is_new") var isNew: Boolean = false
        // お気に入り登録済フラグ
        @SerializedName("is_bookmark") var isBookmark: Boolean = false
        // クーポンステータス
        @SerializedName("coupon_status") var couponStatus = -1
    }
}
