/*
 * Holds a topics API response that Gson fills from the JSON keys named in the SerializedName
 * annotations. The response has a raw display-type code plus a list of sections, and each section
 * carries its own list of topics. The code is kept as an Int and becomes a DisplayType only
 * through fromCode, so unknown codes stay distinguishable from known ones. Section and Topic both
 * implement Serializable.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TopicsList : ApiResponseBase() {

    /**
     * 画面表示タイプ
     */
    enum class DisplayType(
        val code: Int
    ) {
        /** 単区分表示 */
        SingleSection(1),

        /** 複区分表示 */
        MultiSection(2);

        companion object {
            /**
             * Maps a raw code by comparing it with each constant's code. Any other value yields
             * null rather than throwing, for example 0, which is the default of displayType.
             */
            fun fromCode(
                code: Int
            ): DisplayType? {
                return when (code) {
                    SingleSection.code -> SingleSection
                    MultiSection.code -> MultiSection
                    else -> null
                }
            }
        }
    }

    /**
     * Raw code from disp_type. It stays 0 when the response lacks the key, and fromCode maps 0 to
     * null.
     */
    @SerializedName("disp_type")
    var displayType = 0

    @SerializedName("section")
    var section: List<Section> = emptyList()

    /**
     * セクションに表示するトピックス
     */
    class Section : Serializable {
        @SerializedName("section_code")
        var sectionCode = 0

        @SerializedName("section_title")
        var title: String? = null

        @SerializedName("sort_no")
        var sortNo = 0

        @SerializedName("has_more")
        var hasMoreTopics = false

        @SerializedName("topics")
        var topics: List<Topic> = emptyList()

        override fun toString(): String {
            return "Section(" +
                "sectionCode=${sectionCode}" +
                ", title=${title}" +
                ", sortNo=${sortNo}" +
                ", hasMoreTopics=${hasMoreTopics}" +
                ", topics=${topics}" +
                ")"
        }
    }

    class Topic : Serializable {
        @SerializedName("topics_id")
        var id = 0

        @SerializedName("title")
        var title: String? = null

        @SerializedName("url")
        var url: String? = null

        @SerializedName("image_path")
        var imagePath: String? = null

        @SerializedName("image_aspect")
        var imageAspect: String? = null

        @SerializedName("publish_start_datetime")
        var date: String? = null

        @SerializedName("is_new")
        var isNew = false

        @SerializedName("sc_info")
        var scInfo: List<String> = emptyList()

        override fun toString(): String {
            return "Topic(" +
                "id=${id}" +
                ", title=${title}" +
                ", url=${url}" +
                ", imagePath=${imagePath}" +
                ", imageAspect = ${imageAspect}" +
                ", date=${date}" +
                ", isNew=${isNew}" +
                ")"
        }
    }

    override fun toString(): String {
        return "TopicsList(" +
            "displayType=${displayType}" +
            ", section=${section}" +
            ")"
    }
}
