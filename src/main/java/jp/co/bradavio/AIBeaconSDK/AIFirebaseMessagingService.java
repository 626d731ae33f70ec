/*
 * Receives FCM messages for the SDK and accepts only those whose sender matches the configured FCM
 * sender ID. For an accepted message it restores the manager, stops if push notifications are
 * disabled, and copies message, placeId and num out of the data map. In the background it shows a
 * notification bar; otherwise it starts AINotificationService with the show-detail action.
 * onNewToken saves each new token so that AIFCMHelper can fall back to it, and the other callbacks
 * only log.
 */
package jp.co.bradavio.AIBeaconSDK;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * FCM用メッセージ受信サービス
 */
public class AIFirebaseMessagingService extends FirebaseMessagingService {

    /** メッセージが削除された
     */
    @Override
    public void onDeletedMessages() {
        AILog.d("invoke");
    }

    /** FCMメッセージを受信した。送信元が一致し、Push通知が有効な場合に通知を表示する。
     * @param remoteMessage rawデータホルダークラス
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AILog.d("invoke");
        AILog.d("remoteMessage = " + remoteMessage);

        String fcmSenderId = AIFCMHelper.getSenderId();
        String from = remoteMessage.getFrom();
        AILog.d("fcmSenderId = " + fcmSenderId);
        AILog.d("from = " + from);
        // A null or empty value on either side, or any difference between them, drops the message.
        // For example, sender ID "123" with from "123" passes, while from "456" is dropped.
        if (AIUtils.isEmpty(fcmSenderId) || AIUtils.isEmpty(from) || !fcmSenderId.equals(from)) {
            AILog.d("FCM Sender ID is not match");
            // The warning is logged only when debug mode is enabled.
            if (AIBeaconManager.sharedInstance().isDebugEnabled) {
                AILog.w("[DEBUG] FCM Sender ID is not match.", -1);
            }
            return;
        }

        Map data = remoteMessage.getData();
        AILog.d("data = " + data);

        AILog.d("restore AIBeaconManager");
        // restore runs before sharedInstance is read, so the push flag and icon ID checked below
        // come from what restore loads.
        AIBeaconManager.restore(AIBeaconApplication.applicationContext);
        AIBeaconManager manager = AIBeaconManager.sharedInstance();
        AILog.d("AIBeaconManager.sharedInstance = " + manager);

        if (!manager.isPushNotificationEnabled) {
            AILog.d("push notification is disabled");
            return;
        }

        Bundle options = new Bundle();
        // Missing keys fall back to defaults: message and placeId become "" and num becomes 0.
        String message = AIUtils.getStringFromMap(data, "message", "");
        AIUtils.putToBundle(options, "message", message);
        String placeId = AIUtils.getStringFromMap(data, "placeId", "");
        AIUtils.putToBundle(options, "placeId", placeId);
        int num = AIUtils.getIntFromMap(data, "num", 0);
        AIUtils.putToBundle(options, "num", num);

        String appName = AIUtils.getAppName(this, "AIBeacon");
        AILog.d("appName = " + appName);

        AIBeaconApplication.AppStatus appStatus = AIBeaconApplication.getAppStatus();
        AILog.d("appStatus = " + appStatus);

        // Only the BACKGROUND status shows the notification bar. Every other status takes the
        // foreground path.
        if (appStatus == AIBeaconApplication.AppStatus.BACKGROUND) {
            AILog.d("is background");
            AIUtils.putToBundle(options, "title", appName);
            AIUtils.putToBundle(options, "smallIconId", manager.notificationSmallIconId);

            AILog.d("options = " + options);
            AIBeaconManager.showNotificationBar(this, options);
        } else {
            AILog.d("is foreground");

            // The detail service receives only placeId and num. The message text is not passed on.
            Bundle extras = new Bundle();
            AIUtils.putToBundle(extras, "placeId", placeId);
            AIUtils.putToBundle(extras, "num", num);
            AILog.d("extras = " + extras);

            Intent notificationIntent = new Intent(this, AINotificationService.class);
            notificationIntent.setAction(AINotificationService.ACTION_SHOW_DETAIL);
            notificationIntent.putExtras(extras);
            AILog.d("notificationIntent = " + notificationIntent);
            startService(notificationIntent);
        }
    }

    /** メッセージの送信が完了した
     * @param msgId msgId
     */
    @Override
    public void onMessageSent(String msgId) {
        AILog.d("invoke");
        AILog.d("msgId = " + msgId);
    }

    /**FCMトークンが新しく発行された。
     * @param token トークンの値
     */
    @Override
    public void onNewToken(String token) {
        AILog.d("invoke");
        AILog.d("token = " + token);
        // The saved token is what getFcmToken falls back to when Firebase returns no token.
        AIUtils.storeFcmRegistrationToken(token);
    }

    /** メッセージの送信に失敗した
     * @param msgId msgId
     * @param exception exception
     */
    @Override
    public void onSendError(String msgId, Exception exception) {
        AILog.d("invoke");
        AILog.d("msgId = " + msgId);
        AILog.d("exception = " + exception);
    }
}
