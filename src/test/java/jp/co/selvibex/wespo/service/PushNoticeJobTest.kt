/*
 * Follows a notice push from the messaging service to the notice detail screen under Robolectric.
 * The service posts one notification. Its content intent goes to the notification receiver, which
 * starts Splash; Splash starts Root, and Root starts the notice detail. Each hop is built by hand
 * from the intent the previous activity started, so the steps must run in this order. The second
 * test calls the push receiver with no activity running and checks that the notice id is kept in
 * AppPrefs.
 */
package jp.co.selvibex.wespo.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import app.prefs.AppPrefs
import app.push.PushReceiver
import com.google.firebase.messaging.RemoteMessage
import jp.co.selvibex.wespo.activity.RootActivity
import jp.co.selvibex.wespo.activity.ServiceInfoDetailActivity
import jp.co.selvibex.wespo.activity.SplashActivity
import jp.co.selvibex.wespo.receiver.WespoNotificationReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.StandInServerRule
import testing.passFirstStart
import testing.awaitOnMain
import testing.shownTexts

/** A notice push taken while the app is idle opens its notice once the start reaches Root. */
@RunWith(RobolectricTestRunner::class)
class PushNoticeJobTest {
    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server

    @Test
    fun aNoticePushOpensItsNoticeAfterTheStart() {
        passFirstStart()
        standIn.signInTaro()
        val app = RuntimeEnvironment.getApplication()
        // onMessageReceived is called directly on the test thread. The data carries the title,
        // body and notice id 301.
        Robolectric.setupService(WespoFirebaseMessagingService::class.java).onMessageReceived(
            RemoteMessage.Builder("wespo").addData("title", "Service update").addData("body", "The app was updated.")
                .addData("notice_id", "301").build()
        )
        // single() fails if the push posted no notification or more than one.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Service update", notification.extras.getString(Notification.EXTRA_TITLE))

        // The intent saved in the notification's PendingIntent is handed straight to the receiver,
        // as a tap on the notification would deliver it.
        WespoNotificationReceiver().onReceive(app, shadowOf(notification.contentIntent).savedIntent)
        val start = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, start.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, start).setup().get()
        // awaitOnMain waits until Splash has started its next activity, and !! fails the test if
        // none comes.
        val toRoot = awaitOnMain { shadowOf(splash).nextStartedActivity }!!
        assertEquals(RootActivity::class.java.name, toRoot.component!!.className)
        val root = Robolectric.buildActivity(RootActivity::class.java, toRoot).setup().get()
        // Root starts the notice detail by itself when opened from this chain.
        val toDetail = awaitOnMain { shadowOf(root).nextStartedActivity }!!
        assertEquals(ServiceInfoDetailActivity::class.java.name, toDetail.component!!.className)
        // The stored notice id must be cleared once Root has passed the notice on.
        assertEquals("", AppPrefs.serviceInfoId)

        val detail = Robolectric.buildActivity(ServiceInfoDetailActivity::class.java, toDetail).setup().get()
        // The pushed title must be among the texts the detail window shows. Opening it records 301
        // as taro's only read notice.
        assertNotNull(awaitOnMain { "Service update".takeIf { it in detail.window.decorView.shownTexts() } })
        assertEquals(listOf(301), server.member("taro")!!.getAsJsonArray("read_notices").map { it.asInt })
    }

    @Test
    fun aNoticePushForLaterIsStoredWhenTheAppHasNoTask() {
        val app = RuntimeEnvironment.getApplication()
        // IS_IMMEDIATE false marks the notice for later. No activity has been started in this
        // test.
        PushReceiver().onReceive(app, Intent().putExtra(PushReceiver.INFO_ID, "301").putExtra(PushReceiver.IS_IMMEDIATE, false))
        // The id is stored as the same string that was sent.
        assertEquals("301", AppPrefs.serviceInfoId)
    }
}
