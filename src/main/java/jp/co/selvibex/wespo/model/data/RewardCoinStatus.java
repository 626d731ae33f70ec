/*
 * Response with two coin counts read from add_reword_coin and reword_coin; the keys must keep that
 * exact spelling to bind, and missing keys read 0.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

public final class RewardCoinStatus extends ApiResponseBase {
    @SerializedName("add_reword_coin")
    private int addRewardCoin;
    @SerializedName("reword_coin")
    private int rewardCoin;

    public final int getAddRewardCoin() {
        return this.addRewardCoin;
    }

    public final int getRewardCoin() {
        return this.rewardCoin;
    }

    public final void setAddRewardCoin(int addRewardCoin) {
        this.addRewardCoin = addRewardCoin;
    }

    public final void setRewardCoin(int rewardCoin) {
        this.rewardCoin = rewardCoin;
    }
}
