/*
 * Holds one person's profile as exchanged in JSON: family and given names in plain and kana form,
 * birthday, gender, email, two phone numbers, a three-part postal address with zip code, and four
 * delivery-setting codes. Gson fills the private fields through @SerializedName, so the JSON keys,
 * not the Java names, decide what lands where. The getters and setters only read and write those
 * fields, with no checks or conversion. Because it implements Serializable, the whole object can
 * also be carried in serialized form.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class KaiinInfo implements Serializable {
    /**
     * The Java names do not follow the key numbers: address1 feeds prefectures, address2 feeds
     * address, and address3 feeds addressDetail, so a change to one key must be matched to the
     * right field here.
     */
    @SerializedName("address2")
    private String address;
    @SerializedName("address3")
    private String addressDetail;
    /**
     * Birthday stays the raw JSON string; no date parsing or format check happens in this class.
     */
    @SerializedName("birthday")
    private String birthday;
    /**
     * The four delivery fields are boxed Integer, so a key missing from the JSON leaves null,
     * which callers can tell apart from an explicit 0; the keys pair kyotsu with the Common fields
     * and kosha with the Individual fields.
     */
    @SerializedName("delivery_dm_kyotsu")
    private Integer directMailCommon;
    @SerializedName("delivery_dm_kosha")
    private Integer directMailIndividual;
    @SerializedName("mail_address")
    private String emailAddress;
    @SerializedName("delivery_type_kyotsu")
    private Integer emailNewsletterCommon;
    @SerializedName("delivery_type_kosha")
    private Integer emailNewsletterIndividual;
    @SerializedName("kokyaku_namae")
    private String firstName;
    @SerializedName("kokyaku_kana_namae")
    private String firstNameKana;
    /**
     * Boxed like the delivery codes, so an absent or null seibetsu value leaves gender null rather
     * than 0.
     */
    @SerializedName("seibetsu")
    private Integer gender;
    @SerializedName("kokyaku_myoji")
    private String lastName;
    @SerializedName("kokyaku_kana_myoji")
    private String lastNameKana;
    /**
     * Phone numbers and the zip code are kept as strings, so leading zeros and separators pass
     * through unchanged.
     */
    @SerializedName("tel_no1")
    private String phoneNumber1;
    @SerializedName("tel_no2")
    private String phoneNumber2;
    @SerializedName("address1")
    private String prefectures;
    @SerializedName("post_no")
    private String zipCode;

    /**
     * Getters and setters below pass the field value straight through; a setter accepts null, and
     * nothing validates length or format.
     */
    public final String getAddress() {
        return this.address;
    }

    public final String getAddressDetail() {
        return this.addressDetail;
    }

    public final String getBirthday() {
        return this.birthday;
    }

    public final Integer getDirectMailCommon() {
        return this.directMailCommon;
    }

    public final Integer getDirectMailIndividual() {
        return this.directMailIndividual;
    }

    public final String getEmailAddress() {
        return this.emailAddress;
    }

    public final Integer getEmailNewsletterCommon() {
        return this.emailNewsletterCommon;
    }

    public final Integer getEmailNewsletterIndividual() {
        return this.emailNewsletterIndividual;
    }

    public final String getFirstName() {
        return this.firstName;
    }

    public final String getFirstNameKana() {
        return this.firstNameKana;
    }

    public final Integer getGender() {
        return this.gender;
    }

    public final String getLastName() {
        return this.lastName;
    }

    public final String getLastNameKana() {
        return this.lastNameKana;
    }

    public final String getPhoneNumber1() {
        return this.phoneNumber1;
    }

    public final String getPhoneNumber2() {
        return this.phoneNumber2;
    }

    public final String getPrefectures() {
        return this.prefectures;
    }

    public final String getZipCode() {
        return this.zipCode;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public final void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public final void setDirectMailCommon(Integer directMailCommon) {
        this.directMailCommon = directMailCommon;
    }

    public final void setDirectMailIndividual(Integer directMailIndividual) {
        this.directMailIndividual = directMailIndividual;
    }

    public final void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public final void setEmailNewsletterCommon(Integer emailNewsletterCommon) {
        this.emailNewsletterCommon = emailNewsletterCommon;
    }

    public final void setEmailNewsletterIndividual(Integer emailNewsletterIndividual) {
        this.emailNewsletterIndividual = emailNewsletterIndividual;
    }

    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public final void setFirstNameKana(String firstNameKana) {
        this.firstNameKana = firstNameKana;
    }

    public final void setGender(Integer gender) {
        this.gender = gender;
    }

    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public final void setLastNameKana(String lastNameKana) {
        this.lastNameKana = lastNameKana;
    }

    public final void setPhoneNumber1(String phoneNumber1) {
        this.phoneNumber1 = phoneNumber1;
    }

    public final void setPhoneNumber2(String phoneNumber2) {
        this.phoneNumber2 = phoneNumber2;
    }

    public final void setPrefectures(String prefectures) {
        this.prefectures = prefectures;
    }

    public final void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
