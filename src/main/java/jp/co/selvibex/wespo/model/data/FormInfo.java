/*
 * Carries a set of int flags, one per form item such as names, address parts, phone numbers,
 * birthday, gender and mail options, read by Gson from keys ending in "_flag". It is nested under
 * FormInfos and is Serializable. The getters return the raw integers with no interpretation, so
 * the meaning of each value is left to the code that reads them.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class FormInfo
    implements Serializable
{

    /**
     * The three numbered address keys do not follow field order: "address_1_flag" fills
     * prefectures, "address_2_flag" fills address and "address_3_flag" fills addressDetail. When
     * adding or changing address items, match on the key, not the field name.
     */
    @SerializedName("address_2_flag")
    private int address;
    @SerializedName("address_3_flag")
    private int addressDetail;
    @SerializedName("birthday_flag")
    private int birthday;
    /**
     * The "common" and "kosha" keys fill the Common and Individual fields, both for direct mail
     * here and for the mail-magazine pair below. Keep each annotation paired with its field when
     * editing.
     */
    @SerializedName("direct_mail_common_flag")
    private int directMailCommon;
    @SerializedName("direct_mail_kosha_flag")
    private int directMailIndividual;
    @SerializedName("mail_address_flag")
    private int emailAddress;
    @SerializedName("mail_magazine_common_flag")
    private int emailNewsletterCommon;
    @SerializedName("mail_magazine_kosha_flag")
    private int emailNewsletterIndividual;
    /**
     * Name flags also map by key: "kokyaku_namae_flag" fills firstName and "kokyaku_myoji_flag"
     * fills lastName, with the "kana" keys filling the matching Kana fields.
     */
    @SerializedName("kokyaku_namae_flag")
    private int firstName;
    @SerializedName("kokyaku_kana_namae_flag")
    private int firstNameKana;
    @SerializedName("seibetsu_flag")
    private int gender;
    @SerializedName("kokyaku_myoji_flag")
    private int lastName;
    @SerializedName("kokyaku_kana_myoji_flag")
    private int lastNameKana;
    /**
     * The phone keys keep their numbering: key 1 fills phoneNumber1 and key 2 fills phoneNumber2.
     */
    @SerializedName("tel_no_1_flag")
    private int phoneNumber1;
    @SerializedName("tel_no_2_flag")
    private int phoneNumber2;
    @SerializedName("address_1_flag")
    private int prefectures;
    /**
     * Every flag is a primitive int without an initializer, so a key missing from the response
     * reads as 0, which cannot be told apart from a 0 the response actually sent.
     */
    @SerializedName("post_no_flag")
    private int zipCode;

    /**
     * The getters and setters pass values straight through with no range check, so any int,
     * including a negative one, is stored and returned as given.
     */
    public final int getAddress()
    {
        return address;
    }

    public final int getAddressDetail()
    {
        return addressDetail;
    }

    public final int getBirthday()
    {
        return birthday;
    }

    public final int getDirectMailCommon()
    {
        return directMailCommon;
    }

    public final int getDirectMailIndividual()
    {
        return directMailIndividual;
    }

    public final int getEmailAddress()
    {
        return emailAddress;
    }

    public final int getEmailNewsletterCommon()
    {
        return emailNewsletterCommon;
    }

    public final int getEmailNewsletterIndividual()
    {
        return emailNewsletterIndividual;
    }

    public final int getFirstName()
    {
        return firstName;
    }

    public final int getFirstNameKana()
    {
        return firstNameKana;
    }

    public final int getGender()
    {
        return gender;
    }

    public final int getLastName()
    {
        return lastName;
    }

    public final int getLastNameKana()
    {
        return lastNameKana;
    }

    public final int getPhoneNumber1()
    {
        return phoneNumber1;
    }

    public final int getPhoneNumber2()
    {
        return phoneNumber2;
    }

    public final int getPrefectures()
    {
        return prefectures;
    }

    public final int getZipCode()
    {
        return zipCode;
    }

    public final void setAddress(int address)
    {
        this.address = address;
    }

    public final void setAddressDetail(int addressDetail)
    {
        this.addressDetail = addressDetail;
    }

    public final void setBirthday(int birthday)
    {
        this.birthday = birthday;
    }

    public final void setDirectMailCommon(int directMailCommon)
    {
        this.directMailCommon = directMailCommon;
    }

    public final void setDirectMailIndividual(int directMailIndividual)
    {
        this.directMailIndividual = directMailIndividual;
    }

    public final void setEmailAddress(int emailAddress)
    {
        this.emailAddress = emailAddress;
    }

    public final void setEmailNewsletterCommon(int emailNewsletterCommon)
    {
        this.emailNewsletterCommon = emailNewsletterCommon;
    }

    public final void setEmailNewsletterIndividual(int emailNewsletterIndividual)
    {
        this.emailNewsletterIndividual = emailNewsletterIndividual;
    }

    public final void setFirstName(int firstName)
    {
        this.firstName = firstName;
    }

    public final void setFirstNameKana(int firstNameKana)
    {
        this.firstNameKana = firstNameKana;
    }

    public final void setGender(int gender)
    {
        this.gender = gender;
    }

    public final void setLastName(int lastName)
    {
        this.lastName = lastName;
    }

    public final void setLastNameKana(int lastNameKana)
    {
        this.lastNameKana = lastNameKana;
    }

    public final void setPhoneNumber1(int phoneNumber1)
    {
        this.phoneNumber1 = phoneNumber1;
    }

    public final void setPhoneNumber2(int phoneNumber2)
    {
        this.phoneNumber2 = phoneNumber2;
    }

    public final void setPrefectures(int prefectures)
    {
        this.prefectures = prefectures;
    }

    public final void setZipCode(int zipCode)
    {
        this.zipCode = zipCode;
    }
}
