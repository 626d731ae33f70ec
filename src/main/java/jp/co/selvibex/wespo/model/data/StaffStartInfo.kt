/*
 * Holds a staff-start response that Gson fills from snake_case JSON keys through @SerializedName:
 * a title, a URL and a list of StaffStartItem entries. Every property has a non-null default, so a
 * key missing from the JSON leaves an empty string, an empty list, false or -1 in place.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * スタッフ始め情報
 */
class StaffStartInfo : ApiResponseBase() {

    @SerializedName(value = "staff_start_title")
    var staffStartTitle: String = ""

    @SerializedName(value = "staff_start_url")
    var staffStartUrl: String = ""

    @SerializedName(value = "staff_start_list")
    var staffStartList: List<StaffStartItem> = emptyList()


    /**
     * スタッフ始めリストアイテム
     */
    class StaffStartItem : Serializable {
        @SerializedName(value = "is_new")
        var isNew: Boolean = false

        // The value -1 remains when staff_start_id is absent from the entry.
        @SerializedName(value = "staff_start_id")
        var staffStartId: Int = -1

        @SerializedName(value = "tenant_name")
        var tenantName: String = ""

        @SerializedName(value = "staff_name")
        var staffName: String = ""

        // Kept as a String rather than a number, so any unit or formatting arrives exactly as
        // sent.
        @SerializedName(value = "staff_height")
        var staffHeight: String = ""

        @SerializedName(value = "image_path")
        var imagePath: String = ""

        @SerializedName(value = "staff_start_detail_url")
        var staffStartDetailUrl: String = ""

        @SerializedName(value = "cms_originator_name")
        var cmsOriginatorName: String = ""

        // The timestamp stays a raw string, and nothing here parses it.
        @SerializedName(value = "publish_start_datetime")
        var publishStartDatetime: String = ""
    }
}
