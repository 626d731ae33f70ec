package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

/**
 * スタッフ始め情報
 */
class StaffStartInfo : ApiResponseBase() {

    @c_2(value = "staff_start_title")
    var staffStartTitle: String = ""

    @c_2(value = "staff_start_url")
    var staffStartUrl: String = ""

    @c_2(value = "staff_start_list")
    var staffStartList: List<StaffStartItem> = emptyList()


    /**
     * スタッフ始めリストアイテム
     */
    class StaffStartItem : Serializable {
        @c_2(value = "is_new")
        var isNew: Boolean = false

        // Defaults to -1, not 0, while no value has been assigned.
        @c_2(value = "staff_start_id")
        var staffStartId: Int = -1

        @c_2(value = "tenant_name")
        var tenantName: String = ""

        @c_2(value = "staff_name")
        var staffName: String = ""

        // Held as text; nothing here applies a unit or numeric parsing.
        @c_2(value = "staff_height")
        var staffHeight: String = ""

        @c_2(value = "image_path")
        var imagePath: String = ""

        @c_2(value = "staff_start_detail_url")
        var staffStartDetailUrl: String = ""

        @c_2(value = "cms_originator_name")
        var cmsOriginatorName: String = ""

        // Kept as a raw string; nothing here parses or validates its format.
        @c_2(value = "publish_start_datetime")
        var publishStartDatetime: String = ""
    }
}
