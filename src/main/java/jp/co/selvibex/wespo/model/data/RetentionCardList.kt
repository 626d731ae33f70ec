/*
 * Maps a held-card list response via Gson into CardData entries plus a flag. Most card strings are
 * nullable and stay null when their key is absent.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RetentionCardList : ApiResponseBase() {

    @SerializedName("card_data")
    var cardDataList: List<CardData> = emptyList()

    /**
     * Defaults to true, not false, so a response without this key leaves it true.
     */
    @SerializedName("is_announced_portacube")
    var isAnnouncedPortaCube = true

    class CardData : Serializable {
        @SerializedName("card_name")
        var cardName: String? = null

        @SerializedName("kg_cd")
        var kgCd: String? = null

        @SerializedName("status")
        var status: String? = null

        @SerializedName("is_wespo")
        var isWespo: Boolean = false

        @SerializedName("logo_image")
        var logoImagePath: String? = null

        @SerializedName("card_image")
        var cardImagePath: String? = null

        @SerializedName("integrate_terms_url")
        var integrateTermsUrl: String? = null

        @SerializedName("restriction_text")
        var restrictionText: String? = null

        @SerializedName("kaiin_no")
        var kaiinNo: String? = null

        @SerializedName("jwest_flag")
        var jwestFlag: Boolean = false

        /**
         * Also defaults to true when is_integrate_agreed is absent, unlike isWespo and jwestFlag,
         * which default to false.
         */
        @SerializedName("is_integrate_agreed")
        var isIntegrateAgreed: Boolean = true
    }
}
