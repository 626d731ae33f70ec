/*
 * Describes one exchangeable reward as read from a JSON response. Gson fills each field from its
 * annotated key, and callers only read the values, since the class has no setters. Text fields
 * start as empty strings and the exchangeable flag starts true, so those getters return these
 * defaults when a key is absent.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

public final class ExchangeRewardDetail
    extends ApiResponseBase
{

    /**
     * The String fields declared final have no setter and are assigned only in the constructor in
     * this code. Any other value arrives through reflection-based filling such as Gson's.
     */
    @SerializedName("after_exchange_expiration_at")
    private final String afterExchangeExpirationAt;
    /**
     * The int fields are not final and have no initializer, so each reads 0 when its key is
     * missing.
     */
    @SerializedName("coin_amount")
    private int coinAmount;
    @SerializedName("comments")
    private final String comments;
    @SerializedName("exchange_from_at")
    private final String exchangeFromAt;
    @SerializedName("exchange_limit")
    private int exchangeLimit;
    @SerializedName("exchange_to_at")
    private final String exchangeToAt;
    @SerializedName("exchange_total_count")
    private int exchangeTotalCount;
    @SerializedName("expiration_days")
    private int expirationDays;
    @SerializedName("expiration_type")
    private int expirationType;
    @SerializedName("floor_info")
    private final String floorInfo;
    @SerializedName("image_path")
    private final String imagePath;
    /**
     * Defaults to true, not false, so a response without "is_exchangeable" is treated as
     * exchangeable.
     */
    @SerializedName("is_exchangeable")
    private final boolean isExchangeable;
    @SerializedName("label_text")
    private final String labelText;
    @SerializedName("logo_image_path")
    private final String logoImagePath;
    @SerializedName("reward_id")
    private int rewardId;
    @SerializedName("reward_name")
    private final String rewardName;
    @SerializedName("reward_type")
    private int rewardType;
    @SerializedName("reward_url")
    private final String rewardUrl;
    @SerializedName("reward_url_text")
    private final String rewardUrlText;
    @SerializedName("shop_name")
    private final String shopName;
    @SerializedName("shop_url")
    private final String shopUrl;

    public final String getAfterExchangeExpirationAt()
    {
        return afterExchangeExpirationAt;
    }

    public final int getCoinAmount()
    {
        return coinAmount;
    }

    public final String getComments()
    {
        return comments;
    }

    public final String getExchangeFromAt()
    {
        return exchangeFromAt;
    }

    public final int getExchangeLimit()
    {
        return exchangeLimit;
    }

    public final String getExchangeToAt()
    {
        return exchangeToAt;
    }

    public final int getExchangeTotalCount()
    {
        return exchangeTotalCount;
    }

    public final int getExpirationDays()
    {
        return expirationDays;
    }

    public final int getExpirationType()
    {
        return expirationType;
    }

    public final String getFloorInfo()
    {
        return floorInfo;
    }

    public final String getImagePath()
    {
        return imagePath;
    }

    public final String getLabelText()
    {
        return labelText;
    }

    public final String getLogoImagePath()
    {
        return logoImagePath;
    }

    public final int getRewardId()
    {
        return rewardId;
    }

    public final String getRewardName()
    {
        return rewardName;
    }

    public final int getRewardType()
    {
        return rewardType;
    }

    public final String getRewardUrl()
    {
        return rewardUrl;
    }

    public final String getRewardUrlText()
    {
        return rewardUrlText;
    }

    public final String getShopName()
    {
        return shopName;
    }

    public final String getShopUrl()
    {
        return shopUrl;
    }

    public final boolean isExchangeable()
    {
        return isExchangeable;
    }

    /**
     * Gson invokes this no-arg constructor before applying the JSON, so each value set here
     * survives only for keys the response leaves out. The empty strings let callers display or
     * compare text without null checks in that case.
     */
    public ExchangeRewardDetail()
    {
        rewardName = "";
        exchangeFromAt = "";
        exchangeToAt = "";
        imagePath = "";
        comments = "";
        isExchangeable = true;
        afterExchangeExpirationAt = "";
        shopName = "";
        logoImagePath = "";
        floorInfo = "";
        shopUrl = "";
        labelText = "";
        rewardUrl = "";
        rewardUrlText = "";
    }
}
