/*
 * Holds a single string read from the "encryption_info" key of a response, passed through
 * unchanged by its getter and setter.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

public final class CampaignEncryptionInfo
    extends ApiResponseBase
{

    @SerializedName("encryption_info")
    private String encryptionInfo;

    public final String getEncryptionInfo()
    {
        return encryptionInfo;
    }

    public final void setEncryptionInfo(String encryptionInfo)
    {
        this.encryptionInfo = encryptionInfo;
    }
}
