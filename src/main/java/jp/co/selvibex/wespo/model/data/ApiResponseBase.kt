/*
 * Common Gson-mapped base for API responses: every subclass inherits a numeric result code and
 * optional result info holding contact entries, each with a name, business hours and nested name
 * and telephone pairs. Every class here is Serializable, so a whole response can be passed along
 * as one object. The companion gathers JSON key strings, two of which match the annotations in
 * this class.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class ApiResponseBase : Serializable {

    /**
     * Stays 0 when the JSON has no result_code, because Gson keeps the default the no-argument
     * constructor sets for missing keys.
     */
    @SerializedName(ResultCodeKey)
    var resultCode = 0

    @SerializedName("result_info")
    var resultInfo: ResultInfo? = null

    companion object {
        const val ResultCodeKey = "result_code"
        const val ResultInfoKey = "result_info"
        const val ContactsKey = "contacts"
        const val VelveVoErrorKey = "exchange_reward_error"
    }

    class ResultInfo : Serializable {
        @SerializedName("contacts")
        var contacts: MutableList<Contact>? = null
    }

    class Contact : Serializable {
        @SerializedName("contact_name")
        var name: String? = null
        @SerializedName("business_time")
        var businessTime: String? = null
        @SerializedName("sub_contacts")
        var subContacts: MutableList<SubContact>? = null
    }

    class SubContact : Serializable {
        @SerializedName("name")
        var name: String? = null
        @SerializedName("tel")
        var tel: String? = null
    }
}
