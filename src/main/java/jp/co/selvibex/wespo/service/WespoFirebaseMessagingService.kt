/*
 * Receives FCM pushes and token changes on top of the beacon SDK's messaging service. Pushes
 * carrying placeId go to the SDK. Every other push is logged and turned by showNotification into a
 * high-importance notification. Tapping it fires a one-shot broadcast to WespoNotificationReceiver
 * with the notice, feature page, coupon and questionnaire values found in the data payload. On a
 * new token, the SDK is told and the push preference is written to MailMagazineRepository. The
 * token is uploaded in serviceScope only when app data is ready and both the app setting and the
 * system allow notifications, and onDestroy cancels that scope.
 */
package jp.co.selvibex.wespo.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import jp.co.bradavio.AIBeaconSDK.AIFirebaseMessagingService
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.receiver.WespoNotificationReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.util.Logger
import kotlinx.coroutines.Dispatchers
import app.prefs.AppPrefs
import app.repository.MailMagazineRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WespoFirebaseMessagingService : AIFirebaseMessagingService() {

    /**
     * A SupervisorJob, so one failed upload coroutine does not cancel the others; cancelling it in
     * onDestroy stops any upload still running.
     */
    private val scope = SupervisorJob()
    private val serviceScope = CoroutineScope(Dispatchers.Main + scope)

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Android delivers every push to this service alone: the beacon SDK's own, those carrying
        // its placeId, are its to show (it checks their sender itself).
        if (remoteMessage.data.containsKey("placeId")) return super.onMessageReceived(remoteMessage)
        Logger.log("message ID: ${remoteMessage.messageId}")
        Logger.log("notification title: ${remoteMessage.notification?.title}")
        Logger.log("notification body: ${remoteMessage.notification?.body}")
        Logger.log("data payload: ${remoteMessage.data}")

        // 正常に動いている間は notification は nil になっているはず。
        if (remoteMessage.notification != null) {
            // Only logged; the push is still shown from its data payload below.
            Logger.logError("IllegalNotificationData notification must be null on this app.")
        }

        showNotification(remoteMessage)
    }

    private fun generateNotificationId(): Int {
        val format = SimpleDateFormat("ddHHmmssSS", Locale.US)
        // Formats day, hour, minute, second and milliseconds as one number and shifts it below
        // zero so it fits an Int: on day 05 at 10:30:15 and 42 ms the text is 0510301542, and
        // 510301542 - 2147483647 gives -1637182105.
        val id = (format.format(Date()).toLong() - Int.MAX_VALUE).toInt()
        Logger.log("generate notification id: $id")
        return id
    }

    private fun showNotification(message: RemoteMessage?) {
        // 毎回ユニークとならないとすべてのプッシュが表示されないため時間を利用し通知IDを生成する
        val notificationId = generateNotificationId()

        // The id is drawn before this check, so a null message only uses up an id; a missing title
        // or body becomes an empty string.
        val data = message?.data ?: return
        val title = data["title"].orEmpty()
        val body = data["body"].orEmpty()
        val noticeId = data["notice_id"]

        val topicsDetailUrl = data["topics_detail_url"]
        val topicsId = data["topics_id"]
        val couponId = data["coupon_id"]
        val questionnaireId = data["questionnaire_id"]
        val questionnaireDetailUrl = data["questionnaire_detail_url"]
        val questionnaireName = data["questionnaire_name"]

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = getString(R.string.default_notification_channel_id)
        val sdk = Build.VERSION.SDK_INT

        // Called on every push; registering a channel id that already exists does not create a
        // second channel.
        manager.createNotificationChannel(
            NotificationChannel(
                getString(R.string.default_notification_channel_id),
                getString(R.string.default_notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH
            )
        )

        // Pending Intent の生成処理
        var flag = PendingIntent.FLAG_ONE_SHOT
        // Android 12 (S) and later require a PendingIntent to declare its mutability, so IMMUTABLE
        // is added there; ONE_SHOT lets the intent fire only once.
        if (sdk >= Build.VERSION_CODES.S) {
            flag = flag or PendingIntent.FLAG_IMMUTABLE
        }
        val intent = Intent(this, WespoNotificationReceiver::class.java)
        // notice_idが無ければnullとなるのでそのまま渡す。
        intent.putExtra("infoId", noticeId)

        // 特集ページ
        if (topicsDetailUrl?.isNotEmpty() == true && topicsId?.isNotEmpty() == true) {
            // The feature page is forwarded only when both URL and id are non-empty; otherwise
            // neither extra is set.
            intent.putExtra("topics_detail_url", topicsDetailUrl)
            intent.putExtra("topics_id", topicsId)
        }

        // クーポン
        if (couponId?.isNotEmpty() == true) {
            intent.putExtra("coupon_id", couponId)
        }

        // アンケート
        if (questionnaireId?.isNotEmpty() == true && questionnaireDetailUrl?.isNotEmpty() == true) {
            // Needs both a non-empty id and URL; the name is added as received, possibly null.
            intent.putExtra(
                "questionnaire_detail_url",
                questionnaireDetailUrl
            )
            intent.putExtra("questionnaire_id", questionnaireId)
            intent.putExtra("questionnaire_name", questionnaireName)
        }

        // Using notificationId as the request code keeps each push's PendingIntent and its extras
        // separate instead of matching an earlier one.
        val pendingIntent =
            PendingIntent.getBroadcast(this, notificationId, intent, flag)

        val builder =
            NotificationCompat
                .Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_status_notify)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setDefaults(
                    NotificationCompat.DEFAULT_SOUND or
                        NotificationCompat.DEFAULT_VIBRATE or
                        NotificationCompat.DEFAULT_LIGHTS
                )
                .setContentIntent(pendingIntent)
                .setPriority(NotificationManagerCompat.IMPORTANCE_HIGH)
        // A new id posts a separate notification rather than replacing the previous one.
        manager.notify(notificationId, builder.build())
    }

    /**
     * 新しくトークンが生成された時にFCMが内部でコールバックされる。
     */
    override fun onNewToken(token: String) {
        Logger.log("NewFirebaseToken received")
        super.onNewToken(token)

        val repository = MailMagazineRepository()
        // The stored preference goes to the repository on every token change, whatever the upload
        // check below decides.
        repository.setPushEnabled(AppPrefs.isPushEnabled)

        // プッシュ通知が許可状態の場合のみトークンアップロードを行う
        if (WespoApplication.isDataReady() && AppPrefs.isPushEnabled && NotificationManagerCompat.from(
                applicationContext
            )
                .areNotificationsEnabled()
        ) {
            serviceScope.launch {
                // runCatching drops any upload failure; the coroutine runs on the main dispatcher
                // and is cancelled if the service is destroyed first.
                runCatching { MailMagazineRepository().registerPushToken(token) }
            }
        }
    }

    companion object
}
