/*
 * Plain JVM tests of resultFor, which maps an HTTP status and a result code to an ApiStatus. They
 * also check that Gson fills RibbonHistory from the server's snake_case keys.
 */
package app.network

import com.google.gson.Gson
import jp.co.selvibex.wespo.model.data.RibbonHistory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ApiResultFactoryTest {

    @Test
    fun statusAndResultCodePickTheApiStatus() {
        assertEquals(ApiStatus.Status200Code0, resultFor(200, 0))
        assertEquals(ApiStatus.Status200Code10, resultFor(200, 10))
        assertEquals(ApiStatus.Status200Code135, resultFor(200, 135))
        // An unknown result code under 200 gives Unexpected, which keeps both numbers.
        assertEquals(ApiStatus.Unexpected(200, 77), resultFor(200, 77))
        // For 503 the result code is ignored: 10 still gives Status503Code0.
        assertEquals(ApiStatus.Status503Code0, resultFor(503, 10))
        assertEquals(ApiStatus.RequestTimeout(5), resultFor(408, 5))
        assertEquals(ApiStatus.Unexpected(302, 1), resultFor(302, 1))
        // codeOf gives 2004001 for Status200Code4001, which is the status 200 followed by 4001.
        assertEquals(2004001, ApiResultFactory.codeOf(ApiStatus.Status200Code4001))
    }

    @Test
    fun modelIsParsedUnderItsSerializedNames() {
        val json = """{"result_code":0,"has_more":true,
            "result_info":{"contacts":[{"contact_name":"Desk","sub_contacts":[{"tel":"0120"}]}]},
            "ribbon_history":[{"amount":30,"transaction_type":2,"label":"Daily","datetime":"2026-12-01"}]}"""
        // A plain Gson has no naming policy, so keys such as has_more reach hasMore only through
        // the model's own name mappings.
        val parsed = Gson().fromJson(json, RibbonHistory::class.java)
        assertTrue(parsed.hasMore)
        assertEquals("Desk", parsed.resultInfo!!.contacts!![0].name)
        assertEquals("0120", parsed.resultInfo!!.contacts!![0].subContacts!![0].tel)
        val history = parsed.ribbonHistories.single()
        assertEquals(30, history.amount)
        assertEquals(2, history.transactionType)
        assertEquals("Daily", history.label)
    }
}
