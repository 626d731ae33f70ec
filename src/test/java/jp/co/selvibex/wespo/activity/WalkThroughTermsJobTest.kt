/*
 * Pages through the walkthrough opened as on a first run, with isFromMenu false, then agrees to
 * the terms and checks that TopActivity opens. Each screen is built from the intent its
 * predecessor started, which next() reads from the activity's shadow. Along the way AppPrefs must
 * record walkthrough version 6 and the agreement to the terms.
 */
package jp.co.selvibex.wespo.activity

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import android.widget.TextView
import app.prefs.AppPrefs
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.junit.Rule
import testing.StandInServerRule
import testing.awaitOnMain

/** The first run's walkthrough, then the terms agreement, leading to TopActivity. */
@RunWith(RobolectricTestRunner::class)
class WalkThroughTermsJobTest {
    @get:Rule
    val standIn = StandInServerRule()

    /**
     * Waits for the intent this activity started and fails when none comes.
     */
    private fun Activity.next(): Intent =
        awaitOnMain { shadowOf(this).nextStartedActivity } ?: throw AssertionError("no screen opened")

    @Test
    fun pagingThroughTheWalkthroughAndAgreeingLeadsToTop() {
        val intent = Intent().setClassName("jp.co.selvibex.wespo", WalkThroughActivity::class.java.name)
            .putExtra("isFromMenu", false)
        val walkThrough = Robolectric.buildActivity(WalkThroughActivity::class.java, intent).setup().get()
        // Five clicks on the next-or-start button reach the end of the walkthrough and start the
        // terms screen.
        repeat(5) { walkThrough.findViewById<TextView>(R.id.nextOrStartButton).performClick() }
        val terms = walkThrough.next()
        assertEquals(TermsOfServiceActivity::class.java.name, terms.component!!.className)
        assertEquals(6, AppPrefs.walkThroughVersion)

        val screen = Robolectric.buildActivity(TermsOfServiceActivity::class.java, terms).setup().get()
        // The agree button stays disabled until the agreement checkbox is checked.
        assertFalse(screen.findViewById<TextView>(ViewIds.agreeButton).isEnabled)
        screen.findViewById<CheckBox>(ViewIds.agreementCheckBox).isChecked = true
        assertTrue(screen.findViewById<TextView>(ViewIds.agreeButton).isEnabled)
        screen.findViewById<TextView>(ViewIds.agreeButton).performClick()
        assertEquals(TopActivity::class.java.name, screen.next().component!!.className)
        assertTrue(AppPrefs.isAgreedToTos)
    }
}
