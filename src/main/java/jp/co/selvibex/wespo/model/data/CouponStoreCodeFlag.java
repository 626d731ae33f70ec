/*
 * Holds a link flag and a store code read from the "is_coupon_store_code_link" and "store_code"
 * keys of a JSON response.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

public final class CouponStoreCodeFlag extends ApiResponseBase
{
    @SerializedName("is_coupon_store_code_link")
    private boolean isStoreCodeLink;
    /**
     * Null when the response omits its key. The flag above then stays false.
     */
    @SerializedName("store_code")
    private String storeCode;

    public final String getStoreCode()
    {
        return storeCode;
    }

    public final boolean isStoreCodeLink()
    {
        return isStoreCodeLink;
    }

    public final void setStoreCode(String storeCode)
    {
        this.storeCode = storeCode;
    }

    public final void setStoreCodeLink(boolean isStoreCodeLink)
    {
        this.isStoreCodeLink = isStoreCodeLink;
    }
}
