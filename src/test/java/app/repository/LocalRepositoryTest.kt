/*
 * Checks the offline sync: a local HttpServer serves get_offline_info with a card_list built from
 * cards, and LocalRepository.getOfflineInfo stores the reply in an in-memory Room database. The
 * test then reads the data back by kg code, by originator id and as lists. A second sync with
 * different cards must replace what the first one stored.
 */
package app.repository

import android.app.Application
import androidx.room.Room
import app.analytics.AppContext
import app.config.ApiConfig
import app.prefs.AppPrefs
import com.sun.net.httpserver.HttpServer
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.WespoDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.InetSocketAddress

/** The offline card list as LocalRepository stores it in Room and reads it back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalRepositoryTest {
    private lateinit var server: HttpServer
    /**
     * Pasted as raw text into the JSON array each time a request arrives, so it must be
     * comma-separated JSON objects; an empty string gives an empty list.
     */
    private var cards = ""

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        AppPrefs.initialize(context)
        AppContext.init(context)
        WespoApplication.database = Room.inMemoryDatabaseBuilder(context, WespoDatabase::class.java)
            .allowMainThreadQueries().build()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/get_offline_info") { exchange ->
            val body = """{"result_code":0,"access_token":"","kaiin_status":4,"kaiin_no":"J-1","card_list":[$cards]}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        ApiConfig.baseUrl = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun tearDown() {
        server.stop(0)
        WespoApplication.database.close()
    }

    @Test
    fun offlineCardsAreSavedAndReadBackByKgCodeAndOriginator() = runBlocking {
        val repository = LocalRepository()
        cards = """{"kaiin_no":"N-1","card_status":1,"card_name":"Card A","kg_cd":"K1","cms_originator_ids":[12,15]},
            {"kaiin_no":"N-2","card_status":2,"card_name":"Card B","kg_cd":"K2","cms_originator_ids":[20]}"""
        repository.getOfflineInfo()

        // The repository exposes kaiin_no as cardNumber, card_name as cardName and kg_cd as
        // kgCode.
        assertEquals("N-1", repository.getCardInfoByKgCd("K1")?.cardNumber)
        assertEquals("Card B", repository.getCardInfoByOriginatorId(20)?.cardName)
        // Originator 15 is listed only on card N-1, whose card_status is 1.
        assertEquals(1, repository.getCardStatusByOriginatorId(15))
        // Kg codes come back in the same order as card_list.
        assertEquals(listOf("K1", "K2"), repository.getCardKgCdList())
        assertEquals("J-1", repository.getWesterCardInfo()?.cardNumber)
        assertEquals(4, repository.getUserStatus())

        // A later sync replaces the stored cards.
        cards = """{"kaiin_no":"N-3","card_status":1,"card_name":"Card C","kg_cd":"K3","cms_originator_ids":[12]}"""
        repository.getOfflineInfo()
        assertNull(repository.getCardInfoByKgCd("K1"))
        // After the second sync, 12 leads to K3, so no entry from the first sync is left.
        assertEquals("K3", repository.getCardInfoByOriginatorId(12)?.kgCode)
        // getCardList returns 2 after a sync that sent one card, so its result is more than the
        // card_list entries.
        assertEquals(2, repository.getCardList().size)
    }
}
