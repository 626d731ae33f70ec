package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName as c_2

import java.io.Serializable

/**
 * Base for every API response. It is Serializable, so nested classes holding its data must be
 * Serializable too.
 */
open class ApiResponseBase : Serializable {

    /**
     * Left at 0 when the response has no result_code.
     */
    @c_2(ResultCodeKey)
    var resultCode = 0

    @c_2("result_info")
    var resultInfo: ResultInfo? = null

    companion object {
        const val ResultCodeKey = "result_code"
        const val ResultInfoKey = "result_info"
        const val ContactsKey = "contacts"
        const val VelveVoErrorKey = "exchange_reward_error"
    }

    class ResultInfo : Serializable {
        @c_2("contacts")
        var contacts: MutableList<Contact>? = null
    }

    class Contact : Serializable {
        @c_2("contact_name")
        var name: String? = null
        @c_2("business_time")
        var businessTime: String? = null
        @c_2("sub_contacts")
        var subContacts: MutableList<SubContact>? = null
    }

    class SubContact : Serializable {
        @c_2("name")
        var name: String? = null
        @c_2("tel")
        var tel: String? = null
    }
}
