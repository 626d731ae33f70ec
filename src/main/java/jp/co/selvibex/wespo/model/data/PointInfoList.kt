package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

class PointInfoList : ApiResponseBase() {

    /**
     * Starts as an empty list rather than null.
     */
    @c_2("point_info_list")
    var pointInfoList: List<PointInfo> = emptyList()

    /**
     * kgCd, rankName and kaiinNo start null; both point counts start at 0 and expireDate empty.
     */
    class PointInfo : Serializable {

        @c_2("kg_cd")
        var kgCd: String? = null

        @c_2("rank_name")
        var rankName: String? = null

        @c_2("kaiin_no")
        var kaiinNo: String? = null

        @c_2("points")
        var points: Int = 0

        @c_2("expire_date")
        var expireDate: String = ""

        @c_2("expire_soon_points")
        var expireSoonPoints: Int = 0
    }
}
