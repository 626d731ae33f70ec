/*
 * Holds a point summary from a response: total, normal, limited and soon-to-expire point counts, a
 * list of points by expiry, an expiry date, two URLs and two permission flags. The counts are
 * stored as sent, and nothing here checks that point equals normalPoint plus limitedPoint or that
 * the list adds up. The two flags default to true in the constructor, while every other field
 * starts at 0 or null.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * ウエスタ—情報
 */
public final class WesterInfo extends ApiResponseBase {

    @SerializedName("available_facility_url")
    private String availableFacilityUrl;
    /** 有効期限が近いポイント数 */
    @SerializedName("expire_soon_points")
    private int expireSoonPoint;
    /** ポイント数 */
    @SerializedName("point")
    private int point;
    /** 通常ポイント数 */
    @SerializedName("normal_point")
    private int normalPoint;
    /** 限定ポイント数 */
    @SerializedName("limited_point")
    private int limitedPoint;
    /** 有効期限ごとのポイント */
    @SerializedName("expiration_points")
    private List<ExpirationPoints.ExpirationPoint> expirationPoints;
    /** 有効期限 */
    @SerializedName("expire_date")
    private String expireDate;
    /** ポイント利用可・不可フラグ */
    @SerializedName("enabled_point_use")
    private boolean enabledPointUse;
    /** カード追加可・不可フラグ */
    @SerializedName("enabled_add_card")
    private boolean enabledAddCard;
    /** ポイント利用履歴画面を開く際のURL */
    @SerializedName("point_use_history_url")
    private String pointUseHistoryUrl;

    /**
     * Because both flags start true, a response that omits enabled_point_use or enabled_add_card,
     * parsed by Gson through this constructor, leaves point use and card adding allowed rather
     * than blocked; a key sent as false still overrides it.
     */
    public WesterInfo() {
        this.enabledPointUse = true;
        this.enabledAddCard = true;
    }

    public final String getAvailableFacilityUrl() {
        return this.availableFacilityUrl;
    }

    public final boolean getEnabledAddCard() {
        return this.enabledAddCard;
    }

    public final boolean getEnabledPointUse() {
        return this.enabledPointUse;
    }

    /**
     * Returns the list object itself, not a copy, so changes made through it show up here; it is
     * null when expiration_points is absent.
     */
    public final List<ExpirationPoints.ExpirationPoint> getExpirationPoints() {
        return this.expirationPoints;
    }

    /**
     * expireDate is a plain string with no parsing here, so its format is whatever the response
     * sends.
     */
    public final String getExpireDate() {
        return this.expireDate;
    }

    public final int getExpireSoonPoint() {
        return this.expireSoonPoint;
    }

    public final int getLimitedPoint() {
        return this.limitedPoint;
    }

    public final int getNormalPoint() {
        return this.normalPoint;
    }

    public final int getPoint() {
        return this.point;
    }

    public final String getPointUseHistoryUrl() {
        return this.pointUseHistoryUrl;
    }

    public final void setAvailableFacilityUrl(String availableFacilityUrl) {
        this.availableFacilityUrl = availableFacilityUrl;
    }

    public final void setEnabledAddCard(boolean enabledAddCard) {
        this.enabledAddCard = enabledAddCard;
    }

    public final void setEnabledPointUse(boolean enabledPointUse) {
        this.enabledPointUse = enabledPointUse;
    }

    public final void setExpirationPoints(List<ExpirationPoints.ExpirationPoint> expirationPoints) {
        this.expirationPoints = expirationPoints;
    }

    public final void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public final void setExpireSoonPoint(int expireSoonPoint) {
        this.expireSoonPoint = expireSoonPoint;
    }

    public final void setLimitedPoint(int limitedPoint) {
        this.limitedPoint = limitedPoint;
    }

    public final void setNormalPoint(int normalPoint) {
        this.normalPoint = normalPoint;
    }

    public final void setPoint(int point) {
        this.point = point;
    }

    public final void setPointUseHistoryUrl(String pointUseHistoryUrl) {
        this.pointUseHistoryUrl = pointUseHistoryUrl;
    }
}
