/*
 * Deserializes a suggest-tag response in which the JSON array under tags becomes suggests. Each
 * SuggestTag pairs a tag string with its sort_no.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SuggestTagList:ApiResponseBase(){

    @SerializedName(value = "tags")
    var suggests:List<SuggestTag> = emptyList()

    override fun toString(): String {
        return "SuggestTagList(suggests=$suggests)"
    }

    /**
     * The list keeps JSON order, and nothing here sorts by sortNo, which defaults to 0 when
     * absent.
     */
    class SuggestTag : Serializable{
        @SerializedName(value = "sort_no")
        var sortNo: Int = 0

        @SerializedName(value = "tag")
        var tag: String=""

        override fun toString(): String {
            return "SuggestTag(tag=$tag, sortNo=$sortNo)"
        }
    }
}
