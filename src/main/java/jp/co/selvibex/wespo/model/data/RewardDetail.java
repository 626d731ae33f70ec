/*
 * Response with a reward image path and four flags read from the have_obtainable_point and
 * is_registered_* keys, filled by Gson and moved through plain accessors. The flags are primitive
 * booleans, so a missing key reads false, the same as an explicit false.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

public final class RewardDetail extends ApiResponseBase {
    /**
     * The field and its accessors are named enabledGetPoint, getEnabledGetPoint and
     * setEnabledGetPoint even though the key is have_obtainable_point.
     */
    @SerializedName("have_obtainable_point")
    private boolean enabledGetPoint;
    @SerializedName("is_registered_birthday")
    private boolean isRegisteredBirthday;
    @SerializedName("is_registered_user_info")
    private boolean isRegisteredUserInfo;
    @SerializedName("is_registered_wester")
    private boolean isRegisteredWester;
    /**
     * rewardImage is null when the key is absent, so check it before loading.
     */
    @SerializedName("reward_image")
    private String rewardImage;

    public final boolean getEnabledGetPoint() {
        return this.enabledGetPoint;
    }

    public final String getRewardImage() {
        return this.rewardImage;
    }

    public final boolean isRegisteredBirthday() {
        return this.isRegisteredBirthday;
    }

    public final boolean isRegisteredUserInfo() {
        return this.isRegisteredUserInfo;
    }

    public final boolean isRegisteredWester() {
        return this.isRegisteredWester;
    }

    public final void setEnabledGetPoint(boolean enabledGetPoint) {
        this.enabledGetPoint = enabledGetPoint;
    }

    public final void setRegisteredBirthday(boolean isRegisteredBirthday) {
        this.isRegisteredBirthday = isRegisteredBirthday;
    }

    public final void setRegisteredUserInfo(boolean isRegisteredUserInfo) {
        this.isRegisteredUserInfo = isRegisteredUserInfo;
    }

    public final void setRegisteredWester(boolean isRegisteredWester) {
        this.isRegisteredWester = isRegisteredWester;
    }

    public final void setRewardImage(String rewardImage) {
        this.rewardImage = rewardImage;
    }
}
