package testing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.viewpager.widget.ViewPager
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.activity.RootActivity
import jp.co.selvibex.wespo.activity.SplashActivity
import jp.co.selvibex.wespo.fragment.AccountFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import serviceinfo.MyPageFragment

/**
 * RootActivity for taro, its account drawer opened from My Page's drawer button. Robolectric runs
 * no slide, so the drawer is then put where the slide ends.
 */
fun StandInServerRule.openAccountDrawer(): RootActivity {
    passFirstStart()
    signInTaro()
    val root = Robolectric.buildActivity(RootActivity::class.java).setup().get()
    root.findViewById<ViewPager>(R.id.activity_root_view_pager).currentItem = 3
    val button = awaitOnMain {
        root.supportFragmentManager.fragments.filterIsInstance<MyPageFragment>().firstOrNull()?.view?.findViewById<View>(R.id.drawerOpenButton)
    }
    button?.performClick()
    root.drawerLayout.openDrawer(GravityCompat.START, false)
    settleMainLooper()
    return root
}

val RootActivity.accountDrawer: AccountFragment
    get() = supportFragmentManager.findFragmentById(R.id.drawerNavigationView) as AccountFragment

/** The first shown view under this one that [matches], waiting for it. */
fun View.awaitView(matches: (View) -> Boolean): View? = awaitOnMain {
    fun find(v: View): View? = if (v.isShown && matches(v)) v else
        (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    find(this)
}

/** Taps what shows [text] as a user does: the text, or the row or button holding it. */
fun View.clickText(text: String) {
    var v: View = awaitView { it is TextView && it.text.toString() == text } ?: throw AssertionError("no \"$text\" shown")
    while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
    v.performClick()
    settleMainLooper()
}

/** The intent of the start of a [type] screen, waiting for it; other starts (links, tabs) are passed over. */
fun Activity.awaitStart(type: Class<out Activity>): Intent? =
    awaitOnMain { shadowOf(this).nextStartedActivity?.takeIf { it.component?.className == type.name } }

/** The activity of [type] that this one starts, created and shown as the system would. */
fun <A : Activity> Activity.awaitStarted(type: Class<A>): A {
    val intent = awaitStart(type)
    assertNotNull("${type.simpleName} not started", intent)
    return Robolectric.buildActivity(type, intent).setup().get().also { settleMainLooper() }
}

/** [link] opened from outside as Android does (a browsable VIEW resolved by the package manager): the Root it leads to. */
fun openLink(link: String): RootActivity {
    val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
    val target = RuntimeEnvironment.getApplication().packageManager.resolveActivity(view, 0)?.activityInfo
    assertEquals(SplashActivity::class.java.name, target?.name)
    return Robolectric.buildActivity(SplashActivity::class.java, view.setClassName(target!!.packageName, target.name))
        .setup().get().awaitStarted(RootActivity::class.java)
}
