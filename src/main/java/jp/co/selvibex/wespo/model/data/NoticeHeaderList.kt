/*
 * API response that groups notices by category. Each NoticeCategory has an id, a name and its
 * notices. Each Notice holds a numeric type plus a title, ids, a date, an image path and a read
 * flag. NoticeType maps the numeric type to Info or Topics. Gson fills fields by serialized name,
 * so absent keys keep their defaults.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * お知らせ一覧のモデルクラスです。
 */
class NoticeHeaderList : ApiResponseBase() {
    @SerializedName("notice_categories") var noticeCategories: List<NoticeCategory> = emptyList()

    override fun toString(): String {
        return "NoticeHeaderList(notices=$noticeCategories)"
    }

    class NoticeCategory : Serializable {
        @SerializedName("notice_category_id") var noticeCategoryId: Int = 0
        @SerializedName("notice_category_name") var noticeCategoryName: String = ""
        @SerializedName("notices") var notices: List<Notice> = emptyList()
    }

    class Notice : Serializable {
        /**
         * Defaults to -1, which getNoticeType maps to null, so a notice missing this key has no
         * type.
         */
        @SerializedName("notice_type") var noticeType: Int = -1
        @SerializedName("title") var title: String? = null
        @SerializedName("notice_id") var noticeId: Int = 0
        @SerializedName("topics_id") var topicsId: Int = 0
        @SerializedName("topics_url") var topicsDetailUrl: String? = null
        @SerializedName("date") var date: String? = null
        @SerializedName("image_path") var imagePath: String? = null
        /**
         * An absent key counts as read, because the default is true.
         */
        @SerializedName("is_read")
        var isRead: Boolean = true

        override fun toString(): String {
            return "Notice(noticeType=$noticeType, title=$title, noticeId=$noticeId, topicsId=$topicsId, topicsDetailUrl=$topicsDetailUrl, date=$date, imagePath=$imagePath, isRead=$isRead)"
        }

        enum class NoticeType(val rawValue: Int) {
            Info(0),
            Topics(1);

            companion object {
                /**
                 * Checks Info first, then Topics, by rawValue: 0 gives Info, 1 gives Topics, and
                 * anything else, such as the default -1, gives null.
                 */
                fun getNoticeType(i: Int) : NoticeType? {
                    if (i == Info.rawValue) {
                        return Info
                    }
                    if (i == Topics.rawValue) {
                        return Topics
                    }

                    return null
                }
            }
        }
    }
}
