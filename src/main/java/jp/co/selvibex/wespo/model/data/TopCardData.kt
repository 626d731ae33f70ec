/*
 * Describes a member card as an API delivers it. Gson fills each annotated field from its
 * snake_case key, while serviceTermsUrl has no @SerializedName key of its own. The status string
 * is turned into a KaiinStatus by getKaiinStatus.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TopCardData : Serializable {

    @SerializedName("status")
    var status: String? = null

    @SerializedName("kg_cd")
    var kgCd: String? = null

    @SerializedName("card_name")
    var cardName: String? = null

    @SerializedName("card_image_path")
    var cardImagePath: String? = null

    @SerializedName("point")
    var point: Int = 0

    @SerializedName("kaiin_no")
    var kaiinNo: String? = null

    @SerializedName("bar_kaiin_no")
    var barcodeKaiinNo: String? = null

    @SerializedName("is_wespo_card")
    var isWespoCard: Boolean? = null

    @SerializedName("contacts")
    var contacts: List<ApiResponseBase.Contact>? = null

    @SerializedName("restriction_text")
    var restrictionText: String? = null

    @SerializedName("jwest_flag")
    var jwestFlag: Boolean = false

    var serviceTermsUrl: String? = null

    /**
     * Labels itself CardData and leaves out cardName, barcodeKaiinNo, isWespoCard and contacts, so
     * those fields never show in this text.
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
             * Compares status with each constant's value: "0" gives Normal, "7" gives Impossible
             * and "8" gives Invalid. Every other string, including "99", falls to Unknown through
             * else. The parameter is non-null, so a null TopCardData.status must be handled before
             * calling.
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
