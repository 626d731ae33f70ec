/*
 * Holds a dialog type code and a reward-usable flag read from a response through the
 * @SerializedName keys dialog_type and is_reward_usable.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

public final class RewardUsableInfo extends ApiResponseBase {

    /** ダイアログ種別 */
    @SerializedName("dialog_type")
    private int dialogType = -1;
    /** リワード利用可否 */
    @SerializedName("is_reward_usable")
    private boolean isRewardUsable;

    /**
     * Returns -1 when the response had no dialog_type and Gson built the object through its
     * no-argument constructor, because the field initializer then stays in place.
     */
    public final int getDialogType() {
        return this.dialogType;
    }

    public final boolean isRewardUsable() {
        return this.isRewardUsable;
    }

    public final void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public final void setRewardUsable(boolean isRewardUsable) {
        this.isRewardUsable = isRewardUsable;
    }
}
