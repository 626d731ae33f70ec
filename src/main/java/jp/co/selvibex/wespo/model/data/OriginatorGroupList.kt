package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName as c_2

import java.io.Serializable

/**
 * オリジネータのグループ一覧APIレスポンス
 */
class OriginatorGroupList : ApiResponseBase() {

    /**
     * オリジネータのグループ一覧
     */
    @c_2("originator_group_list")
    var originatorGroupList = listOf<OriginatorGroup>()

    /**
     * オリジネータのグループ一覧内要素
     */
    class OriginatorGroup : Serializable {

        /**
         * グループ名
         */
        @c_2("group_name")
        var groupName: String? = null

        /**
         * ID
         */
        @c_2("id")
        var id = 0

        /**
         * ソート番号
         */
        @c_2("sort_no")
        var sortNo = 0
    }
}
