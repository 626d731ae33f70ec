package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

class RetentionCardList : ApiResponseBase() {

    @c_2("card_data")
    var cardDataList: List<CardData> = emptyList()

    /**
     * Starts true, and its type is inferred as Boolean from that default.
     */
    @c_2("is_announced_portacube")
    var isAnnouncedPortaCube = true

    /**
     * Every String field here is nullable and starts null.
     */
    class CardData : Serializable {
        @c_2("card_name")
        var cardName: String? = null

        @c_2("kg_cd")
        var kgCd: String? = null

        @c_2("status")
        var status: String? = null

        @c_2("is_wespo")
        var isWespo: Boolean = false

        @c_2("logo_image")
        var logoImagePath: String? = null

        @c_2("card_image")
        var cardImagePath: String? = null

        @c_2("integrate_terms_url")
        var integrateTermsUrl: String? = null

        @c_2("restriction_text")
        var restrictionText: String? = null

        @c_2("kaiin_no")
        var kaiinNo: String? = null

        @c_2("jwest_flag")
        var jwestFlag: Boolean = false

        /**
         * Starts true, while isWespo and jwestFlag start false.
         */
        @c_2("is_integrate_agreed")
        var isIntegrateAgreed: Boolean = true
    }
}
