// Stand-in for AINotificationService of the AIBeacon SDK (jp.co.bradavio.AIBeaconSDK), whose
// library can't be had: the service that shows a beacon push arriving while the app is in front.
// It fetches the push's detail for its place id and number from the SDK's push server
// (Sns/get-detail/, through AIAPIManager) and shows its message in the notification bar under
// the app's name.
package jp.co.bradavio.AIBeaconSDK;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;

public class AINotificationService extends Service {

    public static final String ACTION_SHOW_DETAIL = AIDefines.kAIPackageName + ".action.SHOW_DETAIL";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !ACTION_SHOW_DETAIL.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Bundle options = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        options.putString("title", getApplicationInfo().loadLabel(getPackageManager()).toString());
        options.putInt("smallIconId", AIBeaconManager.sharedInstance().notificationSmallIconId);
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("placeId", options.getString("placeId", ""));
        parameters.put("num", options.getInt("num", 0));
        AIBeaconManager.post(AIDefines.kAIPushServerApiEndpointGetPushNotificationDetail, parameters, response -> {
            HashMap<String, Object> detail = response.jsonObject.toHashMap();
            if (response.result && detail != null) {
                options.putString("message", AIUtils.objectToNonNullString(detail.get("message")));
                AIBeaconManager.showNotificationBar(this, options);
            }
            stopSelf(startId);
        }, false);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
