package testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import app.config.ApiConfig
import app.prefs.AppPrefs
import app.repository.LocalRepository
import com.squareup.picasso.PicassoProvider
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.activity.RootActivity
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

/** The device past the walkthrough, with the terms agreed, as after its first start. */
fun passFirstStart() {
    AppPrefs.walkThroughVersion = 6
    AppPrefs.termsVersion = 1
    AppPrefs.isAgreedToTos = true
}

/** Runs the main looper while the app works in the background, until [what] gives a value. */
fun <T> awaitOnMain(millis: Long = 30_000, what: () -> T?): T? {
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

/** The fragment of type [F] that [activity] shows, once the app has shown it (10 s at most). */
inline fun <reified F : Fragment> shownFragment(activity: FragmentActivity): F =
    awaitOnMain { activity.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull { it.isResumed && it.view?.isShown == true } }
        ?: throw AssertionError("${F::class.simpleName} is not shown")

/** Calls [method] of the JavaScript bridge a page of [webView] sees as window.[name], as the page does. */
fun callBridge(webView: WebView, name: String, method: String, json: String) {
    val bridge = shadowOf(webView).getJavascriptInterface(name) ?: throw AssertionError("no bridge $name")
    bridge.javaClass.getMethod(method, String::class.java).apply { isAccessible = true }.invoke(bridge, json)
}

/** The first intent [activity] has started that [matches], once it has started one (10 s at most); others are passed over. */
fun startedIntent(activity: Activity, matches: (Intent) -> Boolean): Intent =
    awaitOnMain { shadowOf(activity).nextStartedActivity?.takeIf(matches) } ?: throw AssertionError("nothing of the kind started")

/** Root as the app opens it, switched to the tab at [position], with that tab's fragment once its view is made. */
inline fun <reified F : Fragment> openRootTab(position: Int): Pair<RootActivity, F> {
    val root = Robolectric.buildActivity(RootActivity::class.java).setup().get()
    root.findViewById<ViewPager>(R.id.activity_root_view_pager).currentItem = position
    val tab = awaitOnMain { root.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull { it.view != null } }!!
    return root to tab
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
