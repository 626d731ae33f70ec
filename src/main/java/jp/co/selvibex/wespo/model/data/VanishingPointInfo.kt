/*
 * Response model that Gson fills from the SerializedName keys: a total point count and a list of
 * per-card entries with points and card name. Missing keys leave 0, null or an empty list.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VanishingPointInfo : ApiResponseBase() {

    @SerializedName("total_points")
    var totalPoints: Int = 0

    @SerializedName("point_info_list")
    var vanishingPoints: List<VanishingPoint> = listOf()

    class VanishingPoint : Serializable {
        @SerializedName("kg_cd")
        var kgCd: String? = null

        /** ポイント */
        @SerializedName("points")
        var point: Int = 0

        /** カード名 */
        @SerializedName("card_name")
        var cardName: String? = null
    }
}
