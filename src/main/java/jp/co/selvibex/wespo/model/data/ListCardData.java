/*
 * Carries a response listing cards: a list of CardData entries plus the integer flag under
 * is_birthday_velify_third_faild, on top of whatever ApiResponseBase supplies. Gson builds it
 * through the implicit no-argument constructor, so the flag's initializer runs first and keeps 0
 * when the key is absent, while the card list stays null in that case. Each CardData entry is a
 * Serializable record of one card's image, name, terms URLs, feature switches and kaiinNoLength,
 * read and written through plain accessors.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class ListCardData extends ApiResponseBase {
    /**
     * Null when card_data is missing from the response, so iterate only after a null check.
     */
    @SerializedName("card_data")
    private List<CardData> cardDataList;
    /**
     * Integer rather than boolean, so the getter named isBirthdayVerifyThirdFailed returns a
     * number that callers must compare rather than test as a boolean; an explicit JSON null
     * replaces the 0 default with null.
     */
    @SerializedName("is_birthday_velify_third_faild")
    private Integer isBirthdayVerifyThirdFailed = 0;

    public final List<CardData> getCardDataList() {
        return this.cardDataList;
    }

    public final Integer isBirthdayVerifyThirdFailed() {
        return this.isBirthdayVerifyThirdFailed;
    }

    public final void setBirthdayVerifyThirdFailed(Integer isBirthdayVerifyThirdFailed) {
        this.isBirthdayVerifyThirdFailed = isBirthdayVerifyThirdFailed;
    }

    public final void setCardDataList(List<CardData> cardDataList) {
        this.cardDataList = cardDataList;
    }

    /**
     * Prints only the card list, which in turn uses each CardData.toString; the flag and
     * ApiResponseBase state do not appear.
     */
    @Override
    public String toString() {
        return "ListCardData(cardDataList=" + this.cardDataList + ")";
    }

    /**
     * One card entry; its boolean and int fields default to false and 0 when their keys are
     * absent, while the String fields and the boxed defaultTabFlag default to null.
     */
    public static final class CardData implements Serializable {
        @SerializedName("card_image")
        private String cardImage;
        @SerializedName("card_name")
        private String cardName;
        @SerializedName("default_tab_flag")
        private Integer defaultTabFlag;
        @SerializedName("digital_service_terms_url")
        private String digitalServiceTermsUrl;
        /**
         * The Java names differ from the keys: enable_digital_card feeds hasDigitalCard and
         * enable_shop_code feeds isEnabledShopCode, whose accessors are getHasDigitalCard,
         * isEnabledShopCode and setEnabledShopCode.
         */
        @SerializedName("enable_digital_card")
        private boolean hasDigitalCard;
        @SerializedName("enable_shop_code")
        private boolean isEnabledShopCode;
        @SerializedName("is_integrated")
        private boolean isIntegrated;
        /**
         * Being a primitive int, kaiinNoLength reads 0 when the key is absent, the same as a real
         * 0.
         */
        @SerializedName("kaiin_no_length")
        private int kaiinNoLength;
        @SerializedName("kg_cd")
        private String kgCd;
        @SerializedName("service_terms_url")
        private String serviceTermsUrl;

        public final String getCardImage() {
            return this.cardImage;
        }

        public final String getCardName() {
            return this.cardName;
        }

        public final Integer getDefaultTabFlag() {
            return this.defaultTabFlag;
        }

        public final String getDigitalServiceTermsUrl() {
            return this.digitalServiceTermsUrl;
        }

        public final boolean getHasDigitalCard() {
            return this.hasDigitalCard;
        }

        public final int getKaiinNoLength() {
            return this.kaiinNoLength;
        }

        public final String getKgCd() {
            return this.kgCd;
        }

        public final String getServiceTermsUrl() {
            return this.serviceTermsUrl;
        }

        public final boolean isEnabledShopCode() {
            return this.isEnabledShopCode;
        }

        public final boolean isIntegrated() {
            return this.isIntegrated;
        }

        public final void setCardImage(String cardImage) {
            this.cardImage = cardImage;
        }

        public final void setCardName(String cardName) {
            this.cardName = cardName;
        }

        public final void setDefaultTabFlag(Integer defaultTabFlag) {
            this.defaultTabFlag = defaultTabFlag;
        }

        public final void setDigitalServiceTermsUrl(String digitalServiceTermsUrl) {
            this.digitalServiceTermsUrl = digitalServiceTermsUrl;
        }

        public final void setEnabledShopCode(boolean isEnabledShopCode) {
            this.isEnabledShopCode = isEnabledShopCode;
        }

        public final void setHasDigitalCard(boolean hasDigitalCard) {
            this.hasDigitalCard = hasDigitalCard;
        }

        public final void setIntegrated(boolean isIntegrated) {
            this.isIntegrated = isIntegrated;
        }

        public final void setKaiinNoLength(int kaiinNoLength) {
            this.kaiinNoLength = kaiinNoLength;
        }

        public final void setKgCd(String kgCd) {
            this.kgCd = kgCd;
        }

        public final void setServiceTermsUrl(String serviceTermsUrl) {
            this.serviceTermsUrl = serviceTermsUrl;
        }

        @Override
        public String toString() {
            return "CardData(kgCd=" + this.kgCd + ", kaiinNoLength=" + this.kaiinNoLength + ", cardImage=" + this.cardImage + ", cardName=" + this.cardName + ", serviceTermsUrl=" + this.serviceTermsUrl + ", defaultTabFlag=" + this.defaultTabFlag + ", digitalServiceTermsUrl=" + this.digitalServiceTermsUrl + ", hasDigitalCard=" + this.hasDigitalCard + ", isIntegrated=" + this.isIntegrated + ", isEnabledShopCode=" + this.isEnabledShopCode + ")";
        }
    }
}
