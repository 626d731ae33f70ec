package jp.co.selvibex.wespo.activity

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import jp.co.bradavio.AIBeaconSDK.AIBeaconJobService
import jp.co.bradavio.AIBeaconSDK.AIFCMHelper
import jp.co.bradavio.AIBeaconSDK.AINotificationService
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.AIBeaconStandInServer
import testing.StandInServerRule
import testing.awaitOnMain
import java.net.URI

/** The beacon SDK registers the device with its server, monitors once allowed and shows a beacon push's message. */
@RunWith(RobolectricTestRunner::class)
class BeaconJobTest {
    @get:Rule
    val standIn = StandInServerRule()

    companion object {
        /** The SDK's server, up before the app starts: WespoApplication registers the device. */
        val beacon = AIBeaconStandInServer()

        @JvmStatic @BeforeClass
        fun startBeacon() {
            beacon.start(URI(System.getProperty("aibeacon.node.baseUrl", "http://127.0.0.1:8080/")).port)
        }

        @JvmStatic @AfterClass
        fun stopBeacon() = beacon.stop()
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    /** The notifications with a message: Root's unread-count badge has none. */
    private val messages get() = notifications.allNotifications.filter { !it.extras.getString(Notification.EXTRA_TEXT).isNullOrEmpty() }

    /** The service the manifest gives FCM's messages to, receiving a push from [from]. */
    private fun push(from: String, vararg data: Pair<String, String>) {
        val name = app.packageManager.resolveService(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)!!.serviceInfo.name
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(name) as Class<FirebaseMessagingService>).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("from", from); data.forEach { (k, v) -> putString(k, v) } }))
    }

    @Test
    fun deviceIsRegisteredAndABeaconPushShowsItsMessage() {
        standIn.signInTaro()
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        val root = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        // Bluetooth is on; the user allows what Root asks, nothing more: notifications, then what beacons need.
        for (code in listOf(10000, 0)) {
            val asked = awaitOnMain { shadowOf(root).lastRequestedPermission?.takeIf { it.requestCode == code } }!!.requestedPermissions
            shadowOf(app).grantPermissions(*asked)
            root.onRequestPermissionsResult(code, asked, IntArray(asked.size))
        }
        assertEquals(listOf(AIBeaconJobService::class.java.name), app.getSystemService(JobScheduler::class.java).allPendingJobs.map { it.service.className })
        val device = awaitOnMain { beacon.devices().firstOrNull { it.has("appId") && it.has("customParameters") } }!!
        assertEquals("wespo-local", device.get("appId").asString)
        assertEquals(standIn.server.member("taro")!!.get("kaiin_no").asString, device.getAsJsonObject("customParameters").get("user_id").asString)

        // In front, the SDK hands the push to AINotificationService, which fetches its detail.
        push(AIFCMHelper.getSenderId(), "placeId" to "P0001", "num" to "1")
        Robolectric.buildService(AINotificationService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val shown = awaitOnMain { messages.firstOrNull() }!!
        assertEquals("Welcome to Osaka Station! Show your card at the shops inside for double points today.",
            shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(1, messages.size)

        // A push from the app's default sender without the SDK's placeId is the app's own.
        push(AIFCMHelper.getSenderId(), "title" to "Notice", "body" to "New coupons")
        assertNull(shadowOf(app).nextStartedService)
        val own = messages.single { it.extras.getString(Notification.EXTRA_TITLE) == "Notice" }
        assertEquals("New coupons", own.extras.getString(Notification.EXTRA_TEXT))
    }
}
