/*
 * Carries a coupon bookmark update response, with the coupon id and its bookmark state held in the
 * nested CouponBookmark under the coupon key. getCouponBookmark returns null when that key is
 * missing, so the nested fields are read only after a null check.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * クーポンお気に入りレスポンス
 */
public final class UpdateCouponBookmark extends ApiResponseBase {

    @SerializedName("coupon")
    private CouponBookmark couponBookmark;

    public final CouponBookmark getCouponBookmark() {
        return this.couponBookmark;
    }

    public final void setCouponBookmark(CouponBookmark couponBookmark) {
        this.couponBookmark = couponBookmark;
    }

    /**
     * isBookmark is false when its key is missing.
     */
    public static final class CouponBookmark implements Serializable {

        /** クーポンID */
        @SerializedName("coupon_id")
        private int couponId;
        /** お気に入り状態 */
        @SerializedName("is_bookmark")
        private boolean isBookmark;

        /**
         * couponId starts at -1 and keeps it when coupon_id is missing and Gson calls this
         * constructor, so an absent id comes back as -1 rather than 0.
         */
        public CouponBookmark() {
            this.couponId = -1;
        }

        public final int getCouponId() {
            return this.couponId;
        }

        public final boolean isBookmark() {
            return this.isBookmark;
        }

        public final void setBookmark(boolean isBookmark) {
            this.isBookmark = isBookmark;
        }

        public final void setCouponId(int couponId) {
            this.couponId = couponId;
        }

        /**
         * Prints both fields, so couponId 12 with isBookmark true gives
         * CouponBookmark(couponId=12, isBookmark=true).
         */
        @Override
        public String toString() {
            return "CouponBookmark(couponId=" + this.couponId + ", isBookmark=" + this.isBookmark + ")";
        }
    }
}
