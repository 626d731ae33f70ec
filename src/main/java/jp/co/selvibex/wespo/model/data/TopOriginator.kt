/*
 * Models the top-screen originator response that Gson fills from snake_case keys: a closed flag,
 * an optional status number, an optional list of ResettingOriginator entries, the current
 * Originator with its ScreenDesign, and WespoCardInfo. Nullable fields stay null when their key is
 * missing, whereas the nested classes default to empty strings, zero and false. Callers must
 * therefore tell null lists and objects apart from filled ones. All four nested types implement
 * Serializable.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TopOriginator : ApiResponseBase() {

    @SerializedName("is_closed_originator")
    var isClosedOriginator: Boolean = false

    /**
     * Declared as a nullable Int, so an absent key gives null rather than 0.
     */
    @SerializedName("integrated_portacube_status")
    var integratedPortaCubeStatus: Int? = null

    /**
     * Null when the key is absent, which is different from an empty list sent in the response.
     */
    @SerializedName("resetting_originator_list")
    var resettingOriginatorList: List<ResettingOriginator>? = null

    @SerializedName("top_originator")
    var topOriginator: Originator? = null

    @SerializedName("wespo_card_info")
    var wespoCardInfo: WespoCardInfo? = null

    class ResettingOriginator : Serializable {

        @SerializedName("id")
        var id: Int = 0

        @SerializedName("is_favorite")
        var isFavorite = false

        @SerializedName("originator_name")
        var originatorName: String = ""

        @SerializedName("image_path")
        var imagePath: String = ""
    }

    class WespoCardInfo : Serializable {

        @SerializedName("has_sc_card_registered")
        var hasScCardRegistered: Boolean = false

        @SerializedName("registration_status")
        var registrationStatus: Int = 0

        @SerializedName("kaiin_no")
        var kaiinNo: String = ""

        @SerializedName("available_facility_url")
        var availableFacilityUrl: String = ""
    }

    class Originator : Serializable {
        @SerializedName("id")
        var id: Int = 0

        @SerializedName("kg_cd")
        var kgCd: String = ""

        @SerializedName("status")
        var status: String = ""

        @SerializedName("jwest_flag")
        var jwestFlag: Boolean = false

        @SerializedName("is_wespo")
        var isWespo: Boolean = false

        /**
         * barcodeNo and kaiinNo are the only nullable fields of Originator, so they may be null
         * where every other field has a value.
         */
        @SerializedName("barcode_no")
        var barcodeNo: String? = null

        @SerializedName("kaiin_no")
        var kaiinNo: String? = null

        @SerializedName("restriction_text")
        var restrictionText: String = ""

        @SerializedName("has_multiple_sc")
        var hasMultipleSc: Boolean = false

        /**
         * Starts as a fresh ScreenDesign, so an originator without screen_design still yields an
         * object whose image paths and colors are empty strings.
         */
        @SerializedName("screen_design")
        var screenDesign: ScreenDesign = ScreenDesign()
    }

    class ScreenDesign : Serializable {

        @SerializedName("top_ellipse_image_path")
        var topEllipseImagePath: String = ""

        @SerializedName("top_switching_image_path")
        var topSwitchingImagePath: String = ""

        @SerializedName("logo_image_path")
        var logoImagePath: String = ""

        @SerializedName("small_logo_image_path")
        var smallLogoImagePath: String = ""

        @SerializedName("service_open_image_path")
        var serviceOpenImagePath: String = ""

        @SerializedName("service_close_image_path")
        var serviceCloseImagePath: String = ""

        @SerializedName("card_header_image_path")
        var cardHeaderImagePath: String = ""

        /**
         * Colors are kept as raw strings, and nothing here parses or checks them.
         */
        @SerializedName("background_color")
        var backgroundColor: String = ""

        @SerializedName("text_color")
        var textColor: String = ""

        @SerializedName("header_color")
        var headerColor: String = ""

    }
}
