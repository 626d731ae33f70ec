package testing

import android.os.Looper
import app.config.ApiConfig
import app.prefs.AppPrefs
import app.repository.LocalRepository
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/** Runs the stand-in server around each test, with ApiConfig.baseUrl pointed at it. */
class StandInServerRule : ExternalResource() {
    val server = StandInServer()

    override fun before() {
        // A device starts the providers of the app's libraries; Robolectric, the host, doesn't.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        server.start(0)
        ApiConfig.baseUrl = server.baseUrl
    }

    override fun after() = server.stop()

    /** The seeded member taro on this device, as the start finds one: token and cards stored. */
    fun signInTaro() = runBlocking {
        AppPrefs.terminalId = "T-taro"
        LocalRepository().getOfflineInfo()
    }
}

/** Runs the main looper while the app works in the background, until [what] gives a value. */
fun <T> awaitOnMain(millis: Long = 10_000, what: () -> T?): T? {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        what()?.let { return it }
        Thread.sleep(20)
    }
    return null
}

/** Runs the main looper until [done] and the looper has stayed idle for 300 ms (5 s at most). */
fun settleMainLooper(done: () -> Boolean = { true }) {
    val end = System.currentTimeMillis() + 5_000
    var quiet = 0
    while (System.currentTimeMillis() < end && (quiet < 15 || !done())) {
        val looper = shadowOf(Looper.getMainLooper())
        quiet = if (looper.isIdle) quiet + 1 else 0
        looper.idle(); Thread.sleep(20)
    }
}

/** The texts of the TextViews under [view] that are shown, laid out as on a screen. */
fun android.view.View.shownTexts(): List<String> = when {
    !isShown -> emptyList()
    this is android.widget.TextView -> listOf(text.toString())
    this is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
    else -> emptyList()
}

/**
 * The screen of the app that [this] starts next, created as the system would from its intent;
 * the system's own screens started meanwhile (a permission request) are passed over.
 */
@Suppress("UNCHECKED_CAST")
fun android.app.Activity.next(): android.app.Activity {
    val intent = awaitOnMain {
        generateSequence { shadowOf(this).nextStartedActivity }.firstOrNull { it.component?.packageName == packageName }
    }!!
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).setup().get()
}
