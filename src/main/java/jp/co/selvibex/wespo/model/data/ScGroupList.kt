package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 *  SCグループ一覧APIのレスポンスデータ
 */
class ScGroupList : ApiResponseBase() {

    /** SCグループ */
    @SerializedName("sc_group_list")
    var scGroupList: List<SCGroup> = emptyList()

    /** SCグループモデル */
    class SCGroup : Serializable {

        /** SCグループ表示順 */
        @SerializedName("sort_no")
        var sortNo: Int? = null

        /** SCグループ名 */
        @SerializedName("group_name")
        var groupName: String? = null

        /** SCグループID */
        @SerializedName("id")
        var id = 0
    }
}
