/*
 * Response wrapping a list of retained-reward history rows under retained_rewards_history_list.
 * The list field is final and starts with whatever ListUtils.emptyList() returns. Gson replaces
 * that list by reflection when the key is present, so the getter returns the initial list only
 * when the key is missing. Each RetainedRewardHistory row carries ids, status and five display
 * strings, and offers getters only.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import app.util.ListUtils;

public final class RetainedRewardHistoryList extends ApiResponseBase {
    /**
     * The initializer is a method call, not a constant, so reads go through the field and see the
     * list Gson writes; an explicit JSON null leaves the getter returning null.
     */
    @SerializedName("retained_rewards_history_list")
    private final List<RetainedRewardHistory> retainedHistories = ListUtils.emptyList();

    public final List<RetainedRewardHistory> getRetainedHistories() {
        return this.retainedHistories;
    }

    public static final class RetainedRewardHistory implements Serializable {
        @SerializedName("retained_reward_id")
        private int retainedRewardId;
        @SerializedName("reward_id")
        private int rewardId;
        @SerializedName("reward_status")
        private int status;
        @SerializedName("reward_name")
        private final String rewardName;
        @SerializedName("expiration_at")
        private final String expirationAt;
        @SerializedName("acquisition_at")
        private final String acquisitionAt;
        @SerializedName("used_at")
        private final String usedAt;
        @SerializedName("image_path")
        private final String imagePath;

        // Defaults are set here rather than at the declaration so they don't become
        // compile-time constants that would hide values filled in by deserialization.
        public RetainedRewardHistory() {
            // Empty strings cover missing keys for the name, dates and image path; the date
            // strings are not parsed, and status comes from reward_status.
            this.rewardName = "";
            this.expirationAt = "";
            this.acquisitionAt = "";
            this.usedAt = "";
            this.imagePath = "";
        }

        public final String getAcquisitionAt() {
            return this.acquisitionAt;
        }

        public final String getExpirationAt() {
            return this.expirationAt;
        }

        public final String getImagePath() {
            return this.imagePath;
        }

        public final int getRetainedRewardId() {
            return this.retainedRewardId;
        }

        public final int getRewardId() {
            return this.rewardId;
        }

        public final String getRewardName() {
            return this.rewardName;
        }

        public final int getStatus() {
            return this.status;
        }

        public final String getUsedAt() {
            return this.usedAt;
        }
    }
}
