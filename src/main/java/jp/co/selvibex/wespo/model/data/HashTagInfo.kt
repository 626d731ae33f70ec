/*
 * Holds an API response listing hashtag groups. Each group carries a title, a sort number and its
 * tag strings. Gson fills the fields by their serialized names, and absent lists stay empty so
 * callers can iterate without null checks.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * ハッシュタグ情報クラス
 */
class HashTagInfo : ApiResponseBase() {
    @SerializedName("tag_info_list") var tagInfoList: List<HashTag> = emptyList()

    class HashTag : Serializable {
        @SerializedName("tag_type_title") var tagTypeTitle: String? = null
        // Defaults to 0 when the key is absent; nothing here sorts by it.
        @SerializedName("sort_no") var sortNo: Int = 0
        @SerializedName("tags") var tags: List<String> = emptyList()

        override fun toString(): String {
            return "HashTag(tagTypeTitle=$tagTypeTitle, sortNo=$sortNo, tags=$tags)"
        }
    }

    override fun toString(): String {
        return "HashTagInfo(tagInfoList=$tagInfoList)"
    }
}
