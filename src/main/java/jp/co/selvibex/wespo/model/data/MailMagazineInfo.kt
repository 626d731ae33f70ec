/*
 * API response holding mail-magazine delivery settings as raw integer codes, plus a list of
 * per-item receive settings. Nested enums map those codes to named values. Each lookup scans
 * values() in declaration order and returns the first constant whose code matches.
 * DeliveryMailFormType falls back to Default for null or unknown input, while the send-type
 * lookups return null.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MailMagazineInfo : ApiResponseBase() {
    @SerializedName("delivery_type") var mailMagazineSendType: Int? = null
    @SerializedName("delivery_dm") var directMailSendType: Int? = null
    @SerializedName("delivery_mail_form_type") var formType: Int? = null
    @SerializedName("sc_magazine_receive_settings")
    var scMagazineReceiveSettings: List<ScMagazineReceiveSetting> = emptyList()

    enum class DeliveryMailFormType(private val value: Int) {
        Default(0),
        EitherOr(1);

        companion object {
            /**
             * Null and any unmatched code both yield Default, so callers always get a value. For
             * example, of(1) gives EitherOr and of(5) gives Default.
             */
            fun of(integer: Int?): DeliveryMailFormType {
                if (integer == null) {
                    return Default
                }

                values().forEach {
                    if (it.value == integer) {
                        return it
                    }
                }

                return Default
            }
        }
    }

    enum class MailMagazineSendType(val code: Int) {
        NotSend(0),
        TextMail(1),
        HtmlAndTextMail(2);

        companion object {
            /**
             * A null or unknown code returns null: fromCode(2) gives HtmlAndTextMail, while
             * fromCode(3) gives null.
             */
            fun fromCode(integer: Int?) : MailMagazineSendType? {
                MailMagazineSendType.values().forEach {
                    if(integer != null && it.code == integer) {
                        return it
                    }
                }
                return null
            }
        }
    }

    enum class DirectMailSendType(val code: Int) {
        NotSend(0),
        Send(1);

        companion object {
            /**
             * Same scan as MailMagazineSendType.fromCode: 0 gives NotSend, 1 gives Send, and null
             * or any other value gives null.
             */
            fun fromCode(integer: Int?) : DirectMailSendType? {
                DirectMailSendType.values().forEach {
                    if(integer != null && it.code == integer) {
                        return it
                    }
                }
                return null
            }
        }
    }

    enum class MagazineReceiveType(val code: Int) {
        NotSend(0),
        Send(1);

        companion object {
            fun fromCode(integer: Int?) : DirectMailSendType? {
                DirectMailSendType.values().forEach {
                    if(integer != null && it.code == integer) {
                        return it
                    }
                }
                return null
            }
        }
    }

    class ScMagazineReceiveSetting : Serializable {
        @SerializedName("select_item_label") var selectItemLabel: String = ""
        /**
         * Both fields default to -1 when the key is absent, a value outside the 0 and 1 codes used
         * by the enums above.
         */
        @SerializedName("select_item_value") var selectItemValue: Int = -1
        @SerializedName("is_magazine_receive") var isMagazineReceive: Int = -1
    }
}
