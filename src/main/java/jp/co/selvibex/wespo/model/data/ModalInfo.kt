/*
 * API response holding at most one modal, with its numeric type, link id, text, URL and image
 * data. Type translates the numeric modal_type into Notice or Topics. modal stays null when the
 * response has no modal.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ModalInfo : ApiResponseBase() {
    @SerializedName("modal") var modal: Modal? = null

    class Modal : Serializable {
        enum class Type(val rawValue: Int) {
            Notice(1),
            Topics(2);

            companion object {
                /**
                 * Matches i against each constant's rawValue, so 1 gives Notice, 2 gives Topics,
                 * and any other value gives null, including type's default of 0.
                 */
                fun getType(i: Int) : Type? {
                    return when (i) {
                        Notice.rawValue -> Notice
                        Topics.rawValue -> Topics
                        else -> null
                    }
                }
            }
        }

        @SerializedName("modal_id") var id: Int = 0
        @SerializedName("modal_type") var type: Int = 0
        @SerializedName("link_id") var linkId: Int = 0
        @SerializedName("text") var text: String? = null
        @SerializedName("url") var url: String? = null
        @SerializedName("image_path") var imagePath: String? = null
        @SerializedName("image_aspect") var imageAspect: String? = null

        override fun toString(): String {
            return "Modal(id=$id, type=$type, linkId=$linkId, text=$text, url=$url, imagePath=$imagePath, imageAspect=$imageAspect)"
        }
    }
}
