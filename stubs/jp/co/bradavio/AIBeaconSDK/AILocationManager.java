// Stand-in for AILocationManager of the AIBeacon SDK (jp.co.bradavio.AIBeaconSDK), whose library
// can't be had: the SDK's collection of the device's location for its server. As a device-facing
// service it is plain: it keeps whether collection runs (it may while the app holds the location
// permission) and reads and sends no location.
package jp.co.bradavio.AIBeaconSDK;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

final class AILocationManager {

    private static final AILocationManager instance = new AILocationManager();

    /** Whether location collection runs. */
    boolean isCollecting = false;

    private AILocationManager() {
    }

    static AILocationManager sharedInstance() {
        return instance;
    }

    /** Stops collection and starts it again where the permission allows. */
    void restartCollectingLocationInformation() {
        isCollecting = false;
        restartCollectingLocationInformationAsNecessary();
    }

    /** Starts collection if it isn't running and the permission allows. */
    void restartCollectingLocationInformationAsNecessary() {
        if (isCollecting) {
            return;
        }
        Context context = AIBeaconManager.getContext();
        isCollecting = context != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        AILog.d("isCollecting = " + isCollecting);
    }
}
