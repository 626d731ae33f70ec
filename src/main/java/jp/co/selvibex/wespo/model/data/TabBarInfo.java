/*
 * Wraps the tab bar state found under tab_bar_info: several unread or expiring flags and an unread
 * notice count, all held in the nested TabBarInfoData. The outer object only carries the nested
 * one, which stays null when the response lacks tab_bar_info, so callers check for null before
 * reading any flag. Each flag is a primitive boolean and reads false when its key is absent, and
 * the count reads 0.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class TabBarInfo extends ApiResponseBase {

    @SerializedName("tab_bar_info")
    private TabBarInfoData tabBarInfo;

    public final TabBarInfoData getTabBarInfo() {
        return this.tabBarInfo;
    }

    public final void setTabBarInfo(TabBarInfoData tabBarInfoData) {
        this.tabBarInfo = tabBarInfoData;
    }

    /**
     * Serializable, and every field is a primitive, so the object serializes without depending on
     * any other type.
     */
    public static final class TabBarInfoData implements Serializable {

        /** 未読のお知らせあり */
        @SerializedName("has_unread_notifications")
        private boolean hasUnreadNotifications;
        @SerializedName("has_unread_discoveries")
        private boolean hasUnreadDiscoveries;
        /** 未読のクーポンあり */
        @SerializedName("has_unread_coupon")
        private boolean hasUnreadCoupon;
        /** 有効期限が近いポイントあり */
        @SerializedName("has_expiring_points")
        private boolean hasExpiringPoints;
        @SerializedName("unread_otoku_ni_go")
        private boolean unreadOtokuNiGo;
        /** 未読のお知らせ件数 */
        @SerializedName("unread_notice_count")
        private int unreadNotificationCount;


        public final boolean getHasExpiringPoints() {
            return this.hasExpiringPoints;
        }

        public final boolean getHasUnreadCoupon() {
            return this.hasUnreadCoupon;
        }

        public final boolean getHasUnreadDiscoveries() {
            return this.hasUnreadDiscoveries;
        }

        public final boolean getHasUnreadNotifications() {
            return this.hasUnreadNotifications;
        }

        public final int getUnreadNotificationCount() {
            return this.unreadNotificationCount;
        }

        public final boolean getUnreadOtokuNiGo() {
            return this.unreadOtokuNiGo;
        }

        public final void setHasExpiringPoints(boolean hasExpiringPoints) {
            this.hasExpiringPoints = hasExpiringPoints;
        }

        public final void setHasUnreadCoupon(boolean hasUnreadCoupon) {
            this.hasUnreadCoupon = hasUnreadCoupon;
        }

        public final void setHasUnreadDiscoveries(boolean hasUnreadDiscoveries) {
            this.hasUnreadDiscoveries = hasUnreadDiscoveries;
        }

        public final void setHasUnreadNotifications(boolean hasUnreadNotifications) {
            this.hasUnreadNotifications = hasUnreadNotifications;
        }

        /**
         * Clamps below zero before storing, so -3 stores 0 and 5 stores 5; Gson fills fields by
         * reflection and does not call this method, so only values passed here go through the
         * clamp.
         */
        public final void setUnreadNotificationCount(int count) {
            // 負の件数は0として扱う
            if (count < 0) {
                count = 0;
            }
            this.unreadNotificationCount = count;
        }

        public final void setUnreadOtokuNiGo(boolean unreadOtokuNiGo) {
            this.unreadOtokuNiGo = unreadOtokuNiGo;
        }
    }

}
