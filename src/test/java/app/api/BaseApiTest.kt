/*
 * Runs real API classes against an HttpServer on the loopback address and checks what BaseApi.post
 * sends and how it treats each reply. The handler reads status and reply each time a request
 * arrives, so a test can change them between calls. It also records the path and JSON body of each
 * request. Setup must run in this order: prefs, app context and an in-memory Room database first,
 * then the server, and the base URL last, because the URL needs the port the server was given.
 */
package app.api

import android.app.Application
import androidx.room.Room
import app.analytics.AppContext
import app.config.ApiConfig
import app.network.ApiStatus
import app.prefs.AppPrefs
import app.validation.ApiErrorResponse
import app.validation.ApiException
import app.validation.ErrorType
import app.validation.ExchangeRewardApiException
import app.validation.InputError
import com.sun.net.httpserver.HttpServer
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.WespoDatabase
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.InetSocketAddress

/** BaseApi.post against a server on this machine: each kind of reply it accepts or raises. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseApiTest {
    private lateinit var server: HttpServer
    private var status = 200
    private var reply = ""
    /**
     * Each entry is a request path with its parsed body; a request body that is not JSON makes the
     * handler throw.
     */
    private val requests = mutableListOf<Pair<String, JSONObject>>()

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        AppPrefs.initialize(context)
        AppContext.init(context)
        // allowMainThreadQueries is needed because runBlocking runs the calls on the test thread.
        WespoApplication.database = Room.inMemoryDatabaseBuilder(context, WespoDatabase::class.java)
            .allowMainThreadQueries().build()
        // Port 0 lets the system choose a free port, and backlog 0 uses the system default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            requests += exchange.requestURI.path to JSONObject(exchange.requestBody.readBytes().decodeToString())
            val body = reply.toByteArray()
            // A length of -1 tells HttpServer there is no body; the 408 case below depends on
            // this.
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // This must come after start so that server.address.port is the port actually in use.
        ApiConfig.baseUrl = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun tearDown() {
        // stop(0) returns at once without waiting for open exchanges.
        server.stop(0)
        WespoApplication.database.close()
    }

    @Test
    fun acceptedResultIsReturnedAndRequestCarriesTheCommonFields() = runBlocking {
        // The terminal id saved in prefs must appear as terminal_id in the request body.
        AppPrefs.terminalId = "T-1"
        reply = """{"result_code":0}"""
        assertEquals(0, ExchangeRewardApi().postExchangeReward(7, "key"))
        // single() fails if the call made no request or more than one.
        val (path, json) = requests.single()
        assertEquals("/api/post_exchange_reward", path)
        assertEquals("5.4.1", json.getString("version"))
        assertEquals("T-1", json.getString("terminal_id"))
        assertEquals(7, json.getInt("reward_id"))
    }

    @Test
    fun errorRepliesAreRaised() = runBlocking {
        // result_code 0 is still raised when errors are present: input_id 3 with error_code 30
        // becomes a NicknameError of RequiredReason that keeps the server's message.
        reply = """{"result_code":0,"errors":[{"input_id":3,"error_code":30,"error_message":"Enter a nickname"}]}"""
        try {
            DailyLoginBonusApi().call(); fail()
        } catch (e: ApiErrorResponse) {
            assertEquals(listOf(InputError.NicknameError(ErrorType.RequiredReason, "Enter a nickname")), e.errors)
        }

        // Result code 4101 with an exchange_reward_error raises the ExchangeRewardApiException
        // subclass, and its title and message end up in detail.
        reply = """{"result_code":4101,"result_info":{"title":"t"},"exchange_reward_error":{"title":"Sold out","message":"None left"}}"""
        try {
            ExchangeRewardApi().postExchangeReward(7, "key"); fail()
        } catch (e: ExchangeRewardApiException) {
            assertEquals(ApiStatus.Status200Code4101, e.status)
            assertEquals("Sold out", e.detail?.title)
            assertEquals("None left", e.detail?.message)
        }

        // An HTTP 408 with no body becomes RequestTimeout(50020) in a plain ApiException, not the
        // exchange subclass.
        status = 408
        reply = ""
        try {
            DailyLoginBonusApi().call(); fail()
        } catch (e: ApiException) {
            assertEquals(ApiStatus.RequestTimeout(50020), e.status)
            assertTrue(e !is ExchangeRewardApiException)
        }
    }
}
