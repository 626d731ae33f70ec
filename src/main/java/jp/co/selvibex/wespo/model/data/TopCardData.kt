package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

class TopCardData : Serializable {

    @c_2("status")
    var status: String? = null

    @c_2("kg_cd")
    var kgCd: String? = null

    @c_2("card_name")
    var cardName: String? = null

    @c_2("card_image_path")
    var cardImagePath: String? = null

    @c_2("point")
    var point: Int = 0

    @c_2("kaiin_no")
    var kaiinNo: String? = null

    @c_2("bar_kaiin_no")
    var barcodeKaiinNo: String? = null

    /**
     * Nullable, so an unset flag stays distinct from false.
     */
    @c_2("is_wespo_card")
    var isWespoCard: Boolean? = null

    @c_2("contacts")
    var contacts: List<ApiResponseBase.Contact>? = null

    @c_2("restriction_text")
    var restrictionText: String? = null

    @c_2("jwest_flag")
    var jwestFlag: Boolean = false

    var serviceTermsUrl: String? = null

    /**
     * Output is labelled "CardData" and leaves out cardName, barcodeKaiinNo, isWespoCard and
     * contacts.
     */
    override fun toString(): String {
        return "CardData(status=$status, kgCd=$kgCd, cardImagePath=$cardImagePath, " +
                "point=$point, kaiinNo=$kaiinNo, restrictionText=$restrictionText, " +
                "jwestFlag=$jwestFlag, serviceTermsUrl=$serviceTermsUrl" +
                ")"
    }

    enum class KaiinStatus(val value: String) {
        Normal(value = "0"),
        Impossible(value = "7"),
        Invalid(value = "8"),
        Unknown(value = "99");

        companion object {
            /**
             * Exact string match: any value other than "0", "7" or "8", including "99", yields
             * Unknown, so no status throws.
             */
            fun getKaiinStatus(status: String): KaiinStatus {
                return when (status) {
                    Normal.value -> Normal
                    Impossible.value -> Impossible
                    Invalid.value -> Invalid
                    else -> Unknown
                }
            }
        }
    }
}
