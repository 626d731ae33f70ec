/*
 * Read-only response describing one retained reward: ids, type, status, usage counts, a store-code
 * flag, and display strings such as name, shop details, number, label and URLs. It offers getters
 * only, so values other than the constructor defaults can arrive only through reflective filling
 * such as Gson's. Gson calls the public no-argument constructor, which sets every String field to
 * an empty string, then overwrites each field whose key is present, final ones included.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

public final class RetainedRewardDetail extends ApiResponseBase {
    /**
     * Primitive flags and counters read false or 0 when their keys are absent, and a JSON null for
     * them leaves that default in place.
     */
    @SerializedName("is_store_code_required")
    private boolean isStoreCodeRequired;
    @SerializedName("retained_reward_id")
    private int retainedRewardId;
    @SerializedName("reward_id")
    private int rewardId;
    @SerializedName("reward_type")
    private int rewardType;
    /**
     * status is bound to reward_status, not to a plain status key.
     */
    @SerializedName("reward_status")
    private int status;
    /**
     * usableLimit and usedCount come unchanged from the response; no method here compares them or
     * derives a remaining count.
     */
    @SerializedName("usable_limit")
    private int usableLimit;
    @SerializedName("used_count")
    private int usedCount;
    @SerializedName("reward_name")
    private final String rewardName;
    @SerializedName("image_path")
    private final String imagePath;
    @SerializedName("expiration_at")
    private final String expirationAt;
    @SerializedName("shop_name")
    private final String shopName;
    @SerializedName("logo_image_path")
    private final String logoImagePath;
    @SerializedName("floor_info")
    private final String floorInfo;
    @SerializedName("shop_url")
    private final String shopUrl;
    @SerializedName("reward_number")
    private final String rewardNumber;
    @SerializedName("comment")
    private final String comment;
    @SerializedName("label_text")
    private final String labelText;
    @SerializedName("reward_url")
    private final String rewardUrl;
    @SerializedName("reward_url_text")
    private final String rewardUrlText;

    // Defaults are set here rather than at the declaration so they don't become
    // compile-time constants that would hide values filled in by deserialization.
    public RetainedRewardDetail() {
        // Absent keys therefore read as empty strings instead of null, but an explicit JSON null
        // still replaces the empty string with null, so callers cannot rely on a non-null value.
        this.rewardName = "";
        this.imagePath = "";
        this.expirationAt = "";
        this.shopName = "";
        this.logoImagePath = "";
        this.floorInfo = "";
        this.shopUrl = "";
        this.rewardNumber = "";
        this.comment = "";
        this.labelText = "";
        this.rewardUrl = "";
        this.rewardUrlText = "";
    }

    public final String getComment() {
        return this.comment;
    }

    public final String getExpirationAt() {
        return this.expirationAt;
    }

    public final String getFloorInfo() {
        return this.floorInfo;
    }

    public final String getImagePath() {
        return this.imagePath;
    }

    public final String getLabelText() {
        return this.labelText;
    }

    public final String getLogoImagePath() {
        return this.logoImagePath;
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

    public final String getRewardNumber() {
        return this.rewardNumber;
    }

    public final int getRewardType() {
        return this.rewardType;
    }

    public final String getRewardUrl() {
        return this.rewardUrl;
    }

    public final String getRewardUrlText() {
        return this.rewardUrlText;
    }

    public final String getShopName() {
        return this.shopName;
    }

    public final String getShopUrl() {
        return this.shopUrl;
    }

    public final int getStatus() {
        return this.status;
    }

    public final int getUsableLimit() {
        return this.usableLimit;
    }

    public final int getUsedCount() {
        return this.usedCount;
    }

    /**
     * Keeps the is prefix of the field and returns the primitive flag, which is false when
     * is_store_code_required is absent.
     */
    public final boolean isStoreCodeRequired() {
        return this.isStoreCodeRequired;
    }
}
