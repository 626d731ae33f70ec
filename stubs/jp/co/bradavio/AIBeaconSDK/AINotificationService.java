// Stand-in for AINotificationService of the AIBeacon SDK (jp.co.bradavio.AIBeaconSDK), whose
// library can't be had: the service that shows a beacon push arriving while the app is in front.
// As a device-facing service it is plain: it shows the push (place id and number) in the
// notification bar under the app's name, and fetches no detail from the SDK's server.
package jp.co.bradavio.AIBeaconSDK;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class AINotificationService extends Service {

    public static final String ACTION_SHOW_DETAIL = AIDefines.kAIPackageName + ".action.SHOW_DETAIL";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SHOW_DETAIL.equals(intent.getAction())) {
            Bundle options = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            options.putString("title", getApplicationInfo().loadLabel(getPackageManager()).toString());
            options.putInt("smallIconId", AIBeaconManager.sharedInstance().notificationSmallIconId);
            AIBeaconManager.showNotificationBar(this, options);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
