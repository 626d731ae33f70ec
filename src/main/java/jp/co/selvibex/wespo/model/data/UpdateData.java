/*
 * Collects a member profile for an update: member number, names and their kana readings, birthday,
 * gender, two phone numbers, postal address parts, mail and direct mail delivery settings, and
 * mail address. Each field maps to a JSON key through @SerializedName, so Java names such as
 * lastName or prefectures differ from wire keys such as kokyaku_myoji or address_1. The setters
 * fill it and toJsonString turns it into JSON, with no field checked or normalized on the way. It
 * also implements Serializable, so the same object can pass through Java object serialization.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.analytics.GsonProvider;

public final class UpdateData implements Serializable {

    /** 会員番号 */
    @SerializedName("kaiin_no")
    private String kaiinNo;
    /** 姓 */
    @SerializedName("kokyaku_myoji")
    private String lastName;
    /** 名 */
    @SerializedName("kokyaku_namae")
    private String firstName;
    /** 姓(フリガナ) */
    @SerializedName("kokyaku_kana_myoji")
    private String lastNameKana;
    /** 名(フリガナ) */
    @SerializedName("kokyaku_kana_namae")
    private String firstNameKana;
    /** 生年月日 */
    @SerializedName("birthday")
    private String birthday;
    /** 性別 */
    @SerializedName("seibetsu")
    private Integer gender;
    /** 電話番号2 */
    @SerializedName("tel_no_2")
    private String phoneNumber2;
    /** 電話番号1 */
    @SerializedName("tel_no_1")
    private String phoneNumber1;
    /** 郵便番号 */
    @SerializedName("post_no")
    private String zipCode;
    /** 都道府県 */
    @SerializedName("address_1")
    private String prefectures;
    /** 住所 */
    @SerializedName("address_2")
    private String address;
    /** 住所詳細 */
    @SerializedName("address_3")
    private String addressDetail;
    /** メール・ニュースレター配信(共通) */
    @SerializedName("delivery_type_kyotsu")
    private Integer emailNewsletterCommon;
    /** DM配信(共通) */
    @SerializedName("delivery_dm_kyotsu")
    private Integer directMailCommon;
    /** メール・ニュースレター配信(個社) */
    @SerializedName("delivery_type_kosha")
    private Integer emailNewsletterIndividual;
    /** DM配信(個社) */
    @SerializedName("delivery_dm_kosha")
    private Integer directMailIndividual;
    /** メールアドレス */
    @SerializedName("mail_address")
    private String emailAddress;

    public final String getAddress() {
        return this.address;
    }

    public final String getAddressDetail() {
        return this.addressDetail;
    }

    /**
     * The birthday is a plain string with no parsing or format check here.
     */
    public final String getBirthday() {
        return this.birthday;
    }

    /**
     * The four delivery settings and gender are Integer, not int, so each stays null until set and
     * a null can be told apart from 0.
     */
    public final Integer getDirectMailCommon() {
        return this.directMailCommon;
    }

    public final Integer getDirectMailIndividual() {
        return this.directMailIndividual;
    }

    /**
     * The mail address is kept exactly as given and stays null until set.
     */
    public final String getEmailAddress() {
        return this.emailAddress;
    }

    public final Integer getEmailNewsletterCommon() {
        return this.emailNewsletterCommon;
    }

    public final Integer getEmailNewsletterIndividual() {
        return this.emailNewsletterIndividual;
    }

    /**
     * Each name and its kana reading are separate fields, and no setter keeps the two in step.
     */
    public final String getFirstName() {
        return this.firstName;
    }

    public final String getFirstNameKana() {
        return this.firstNameKana;
    }

    public final Integer getGender() {
        return this.gender;
    }

    public final String getKaiinNo() {
        return this.kaiinNo;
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

    /**
     * Kept as a String, so leading zeros that a number type would drop survive.
     */
    public final String getZipCode() {
        return this.zipCode;
    }


    /**
     * Every setter stores its value as given, with no trimming, validation or null check.
     */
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

    public final void setKaiinNo(String kaiinNo) {
        this.kaiinNo = kaiinNo;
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

    /**
     * prefectures maps to address_1, address to address_2 and addressDetail to address_3.
     */
    public final void setPrefectures(String prefectures) {
        this.prefectures = prefectures;
    }

    public final void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public final String toJsonString() {
        return GsonProvider.Companion.getInstance().getGsonBuilder().create().toJson(this);
    }
}
