package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

class SuggestTagList:ApiResponseBase(){

    /**
     * Order is as assigned; nothing here sorts by sortNo.
     */
    @c_2(value = "tags")
    var suggests:List<SuggestTag> = emptyList()

    override fun toString(): String {
        return "SuggestTagList(suggests=$suggests)"
    }

    class SuggestTag : Serializable{
        @c_2(value = "sort_no")
        var sortNo: Int = 0

        @c_2(value = "tag")
        var tag: String=""

        override fun toString(): String {
            return "SuggestTag(tag=$tag, sortNo=$sortNo)"
        }
    }
}
