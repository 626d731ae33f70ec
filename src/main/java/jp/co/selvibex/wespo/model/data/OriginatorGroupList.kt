package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * オリジネータのグループ一覧APIレスポンス
 */
class OriginatorGroupList : ApiResponseBase() {

    /**
     * オリジネータのグループ一覧
     */
    @SerializedName("originator_group_list")
    var originatorGroupList = listOf<OriginatorGroup>()

    /**
     * オリジネータのグループ一覧内要素
     */
    class OriginatorGroup : Serializable {

        /**
         * グループ名
         */
        @SerializedName("group_name")
        var groupName: String? = null

        /**
         * ID
         */
        @SerializedName("id")
        var id = 0

        /**
         * ソート番号
         */
        @SerializedName("sort_no")
        var sortNo = 0
    }
}
