/*
 * Carries one coupon's details from a JSON response. Gson fills each field from the key named in
 * its annotation, and the values are read or changed through plain getters and setters.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

public final class CouponInfo
    extends ApiResponseBase
{

    /**
     * Several fields are named differently from their keys: couponNo from "coupon_number",
     * enabledShare from "is_shareable", shareImageUrl from "share_image", showUseButton from
     * "is_disp_button" and usedAmount from "used_count". Renaming a field is harmless, but editing
     * an annotation changes which key is read.
     */
    @SerializedName("card_name")
    private String cardName;
    @SerializedName("coupon_number")
    private String couponNo;
    @SerializedName("coupon_status")
    private int couponStatus;
    @SerializedName("detail_url")
    private String detailUrl;
    @SerializedName("is_shareable")
    private boolean enabledShare;
    @SerializedName("is_bookmark")
    private boolean isBookmark;
    @SerializedName("is_store_code")
    private boolean isStoreCode;
    @SerializedName("share_image")
    private String shareImageUrl;
    @SerializedName("share_title")
    private String shareTitle;
    @SerializedName("is_disp_button")
    private boolean showUseButton;
    /**
     * When absent from the response this stays 0, and the boolean fields above stay false.
     */
    @SerializedName("used_count")
    private int usedAmount;

    /**
     * Starting couponStatus at -1 lets callers tell an absent "coupon_status" from a real 0, since
     * Gson keeps constructor values for keys it does not find.
     */
    public CouponInfo()
    {
        couponStatus = -1;
    }

    public final String getCardName()
    {
        return cardName;
    }

    public final String getCouponNo()
    {
        return couponNo;
    }

    public final int getCouponStatus()
    {
        return couponStatus;
    }

    public final String getDetailUrl()
    {
        return detailUrl;
    }

    public final boolean getEnabledShare()
    {
        return enabledShare;
    }

    public final String getShareImageUrl()
    {
        return shareImageUrl;
    }

    public final String getShareTitle()
    {
        return shareTitle;
    }

    public final boolean getShowUseButton()
    {
        return showUseButton;
    }

    public final int getUsedAmount()
    {
        return usedAmount;
    }

    public final boolean isBookmark()
    {
        return isBookmark;
    }

    public final boolean isStoreCode()
    {
        return isStoreCode;
    }

    public final void setBookmark(boolean isBookmark)
    {
        this.isBookmark = isBookmark;
    }

    public final void setCardName(String cardName)
    {
        this.cardName = cardName;
    }

    public final void setCouponNo(String couponNo)
    {
        this.couponNo = couponNo;
    }

    public final void setCouponStatus(int couponStatus)
    {
        this.couponStatus = couponStatus;
    }

    public final void setDetailUrl(String detailUrl)
    {
        this.detailUrl = detailUrl;
    }

    public final void setEnabledShare(boolean enabledShare)
    {
        this.enabledShare = enabledShare;
    }

    public final void setShareImageUrl(String shareImageUrl)
    {
        this.shareImageUrl = shareImageUrl;
    }

    public final void setShareTitle(String shareTitle)
    {
        this.shareTitle = shareTitle;
    }

    public final void setShowUseButton(boolean showUseButton)
    {
        this.showUseButton = showUseButton;
    }

    public final void setStoreCode(boolean isStoreCode)
    {
        this.isStoreCode = isStoreCode;
    }

    public final void setUsedAmount(int usedAmount)
    {
        this.usedAmount = usedAmount;
    }
}
