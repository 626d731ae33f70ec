package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

class TopOriginator : ApiResponseBase() {

    @c_2("is_closed_originator")
    var isClosedOriginator: Boolean = false

    /**
     * Nullable, so null stays distinct from 0.
     */
    @c_2("integrated_portacube_status")
    var integratedPortaCubeStatus: Int? = null

    @c_2("resetting_originator_list")
    var resettingOriginatorList: List<ResettingOriginator>? = null

    @c_2("top_originator")
    var topOriginator: Originator? = null

    @c_2("wespo_card_info")
    var wespoCardInfo: WespoCardInfo? = null

    class ResettingOriginator : Serializable {

        @c_2("id")
        var id: Int = 0

        @c_2("is_favorite")
        var isFavorite = false

        @c_2("originator_name")
        var originatorName: String = ""

        @c_2("image_path")
        var imagePath: String = ""
    }

    class WespoCardInfo : Serializable {

        @c_2("has_sc_card_registered")
        var hasScCardRegistered: Boolean = false

        @c_2("registration_status")
        var registrationStatus: Int = 0

        @c_2("kaiin_no")
        var kaiinNo: String = ""

        @c_2("available_facility_url")
        var availableFacilityUrl: String = ""
    }

    /**
     * Every field type must stay Serializable, or java.io serialization of this object fails;
     * ScreenDesign implements it.
     */
    class Originator : Serializable {
        @c_2("id")
        var id: Int = 0

        @c_2("kg_cd")
        var kgCd: String = ""

        @c_2("status")
        var status: String = ""

        @c_2("jwest_flag")
        var jwestFlag: Boolean = false

        @c_2("is_wespo")
        var isWespo: Boolean = false

        @c_2("barcode_no")
        var barcodeNo: String? = null

        /**
         * Nullable here, while WespoCardInfo.kaiinNo defaults to an empty string; callers reading
         * both must handle each case.
         */
        @c_2("kaiin_no")
        var kaiinNo: String? = null

        @c_2("restriction_text")
        var restrictionText: String = ""

        @c_2("has_multiple_sc")
        var hasMultipleSc: Boolean = false

        /**
         * Starts as a ScreenDesign whose fields are all empty strings, so reads without design
         * data see empty paths and colours.
         */
        @c_2("screen_design")
        var screenDesign: ScreenDesign = ScreenDesign()
    }

    class ScreenDesign : Serializable {

        @c_2("top_ellipse_image_path")
        var topEllipseImagePath: String = ""

        @c_2("top_switching_image_path")
        var topSwitchingImagePath: String = ""

        @c_2("logo_image_path")
        var logoImagePath: String = ""

        @c_2("small_logo_image_path")
        var smallLogoImagePath: String = ""

        @c_2("service_open_image_path")
        var serviceOpenImagePath: String = ""

        @c_2("service_close_image_path")
        var serviceCloseImagePath: String = ""

        @c_2("card_header_image_path")
        var cardHeaderImagePath: String = ""

        /**
         * Colours are held as strings; nothing here parses them.
         */
        @c_2("background_color")
        var backgroundColor: String = ""

        @c_2("text_color")
        var textColor: String = ""

        @c_2("header_color")
        var headerColor: String = ""

    }
}
