/*
 * Maps a point list response through Gson's SerializedName keys. The nested PointInfo is
 * Serializable on its own. Any key missing from the JSON keeps the field's default, such as 0
 * points or an empty expireDate.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PointInfoList : ApiResponseBase() {

    @SerializedName("point_info_list")
    var pointInfoList: List<PointInfo> = emptyList()

    class PointInfo : Serializable {

        @SerializedName("kg_cd")
        var kgCd: String? = null

        @SerializedName("rank_name")
        var rankName: String? = null

        @SerializedName("kaiin_no")
        var kaiinNo: String? = null

        @SerializedName("points")
        var points: Int = 0

        @SerializedName("expire_date")
        var expireDate: String = ""

        @SerializedName("expire_soon_points")
        var expireSoonPoints: Int = 0
    }
}
