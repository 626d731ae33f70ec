/*
 * Bundles a form-related JSON response: two nested objects, FormInfo and KaiinInfo, plus three int
 * values. Gson fills each from its annotated key.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

public final class FormInfos
    extends ApiResponseBase
{

    @SerializedName("delivery_mail_form_type")
    private int deliveryMailFormType;
    /**
     * Read from "first_sc_card_regist_flag". The Java name spells out "Registered" while the key
     * does not, so search by the key when tracing this server field.
     */
    @SerializedName("first_sc_card_regist_flag")
    private int firstScCardRegisteredFlag;
    /**
     * Both nested objects stay null when their key is absent, so reading through them without a
     * check throws NullPointerException in that case.
     */
    @SerializedName("form_info")
    private FormInfo formInfo;
    @SerializedName("kaiin_info")
    private KaiinInfo kaiinInfo;
    /**
     * Unlike the other fields, this one keeps the key's underscore form, which is why its
     * accessors are getRegistration_status and setRegistration_status.
     */
    @SerializedName("registration_status")
    private int registration_status;

    public final int getDeliveryMailFormType()
    {
        return deliveryMailFormType;
    }

    public final int getFirstScCardRegisteredFlag()
    {
        return firstScCardRegisteredFlag;
    }

    public final FormInfo getFormInfo()
    {
        return formInfo;
    }

    public final KaiinInfo getKaiinInfo()
    {
        return kaiinInfo;
    }

    public final int getRegistration_status()
    {
        return registration_status;
    }

    public final void setDeliveryMailFormType(int deliveryMailFormType)
    {
        this.deliveryMailFormType = deliveryMailFormType;
    }

    public final void setFirstScCardRegisteredFlag(int firstScCardRegisteredFlag)
    {
        this.firstScCardRegisteredFlag = firstScCardRegisteredFlag;
    }

    public final void setFormInfo(FormInfo formInfo)
    {
        this.formInfo = formInfo;
    }

    public final void setKaiinInfo(KaiinInfo kaiinInfo)
    {
        this.kaiinInfo = kaiinInfo;
    }

    public final void setRegistration_status(int registration_status)
    {
        this.registration_status = registration_status;
    }
}
