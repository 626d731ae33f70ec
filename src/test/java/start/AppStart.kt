package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import jp.co.selvibex.wespo.activity.SplashActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import org.junit.Rule
import testing.StandInServerRule
import testing.awaitOnMain

/**
 * The start (README, "Start"): the launcher intent opens SplashActivity in WespoApplication with
 * the stand-in server running; each screen it opens is opened in turn, as a device would, until
 * one opens no other. That screen is printed and saved to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule
    val standIn = StandInServerRule()

    @Test
    fun start() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(org.robolectric.RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        println("started: ${screen.javaClass.simpleName}")
        while (true) {
            val next = settle(screen) ?: break
            val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            screen = Robolectric.buildActivity(type, next).setup().get()
            println("opened: ${screen.javaClass.simpleName}")
        }
        settle(screen, 1000)
        println("reached: ${screen.javaClass.name}")
        val view = screen.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/${screen.javaClass.simpleName}.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
        assertNotNull(screen)
    }

    /** Runs the main looper while the app works in the background; the screen it opens, if any. */
    private fun settle(screen: Activity, millis: Long = 10_000): Intent? =
        awaitOnMain(millis) { shadowOf(screen).nextStartedActivity?.takeIf { it.component != null } }
}
