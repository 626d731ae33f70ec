/*
 * Holds the result of an account update: a campaign point count, the member number and the phone
 * number, read from campaign_point, kaiin_no and tel.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

public final class UpdateAccountResult extends ApiResponseBase {

    /** キャンペーンポイント */
    @SerializedName("campaign_point")
    private int campaignPoint;
    /** 会員番号 */
    @SerializedName("kaiin_no")
    private String kaiinNo;
    /** 電話番号 */
    @SerializedName("tel")
    private String tel;

    /**
     * campaignPoint is an int, so an absent key reads as 0 and can't be told apart from a campaign
     * award of 0.
     */
    public final int getCampaignPoint() {
        return this.campaignPoint;
    }

    public final String getKaiinNo() {
        return this.kaiinNo;
    }

    public final String getTel() {
        return this.tel;
    }

    public final void setCampaignPoint(int campaignPoint) {
        this.campaignPoint = campaignPoint;
    }

    public final void setKaiinNo(String kaiinNo) {
        this.kaiinNo = kaiinNo;
    }

    public final void setTel(String tel) {
        this.tel = tel;
    }
}
