// Stand-in for AIBeaconApplication of the AIBeacon SDK (jp.co.bradavio.AIBeaconSDK), whose library
// can't be had: the Application that an app using the SDK extends. It keeps the application
// context for the SDK's classes and follows the app's state, foreground or background, through
// the SDK's activity lifecycle callbacks.
package jp.co.bradavio.AIBeaconSDK;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

public class AIBeaconApplication extends Application {

    /** The app's state, as the SDK's activity lifecycle callbacks follow it. */
    public enum AppStatus {
        BACKGROUND,
        RETURNED_TO_FOREGROUND,
        FOREGROUND
    }

    @SuppressLint("StaticFieldLeak")
    static Context applicationContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        registerActivityLifecycleCallbacks(AIBeaconActivityLifecycleCallbacks.sharedInstance());
    }

    public static AppStatus getAppStatus() {
        return AIBeaconActivityLifecycleCallbacks.sharedInstance().appStatus;
    }
}
