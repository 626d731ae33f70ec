package jp.co.bradavio.AIBeaconSDK;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/*
 * monitors state of activities in the application.
 */
final class AIBeaconActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * an instance of AIBeaconActivityLifecycleCallbacks object (singleton).
     */
    @SuppressLint("StaticFieldLeak")
    private static final AIBeaconActivityLifecycleCallbacks instance
            = new AIBeaconActivityLifecycleCallbacks();

    /**
     * whether an activity has been started before.
     */
    private boolean isActivityStarted = false;

    /**
     * number of activities in started state.
     * 0 -> (started) -> x transition means app returned to foreground.
     * x -> (stopped) -> 0 transition means app moved to background.
     */
    private int running = 0;

    /**
     * application status.
     */
    AIBeaconApplication.AppStatus appStatus = AIBeaconApplication.AppStatus.BACKGROUND;

    /**
     * current foreground activity
     */
    Activity currentActivity = null;

    /**
     * constructor.
     */
    private AIBeaconActivityLifecycleCallbacks() {

        // show logging
        AILog.d("this = " + this);
    }

    /**
     * returns instance of this class.
     *
     * @return instance of this
     */
    static AIBeaconActivityLifecycleCallbacks sharedInstance() {

        AIBeaconActivityLifecycleCallbacks sharedInstance = instance;
        AILog.d("instance = " + sharedInstance);

        return sharedInstance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        AILog.d("activity = " + activity + ", bundle = " + savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        AILog.d("activity = " + activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

        AILog.d("activity = " + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

        AILog.d("activity = " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        AILog.d("activity = " + activity + ", bundle = " + outState);
    }

    @Override
    public void onActivityStarted(Activity activity) {

        // running counts started minus stopped activities. Android starts the next activity before
        // stopping the previous one, so moving between activities goes 1, 2, 1 and never reaches
        // 0. Only the step from 0 to 1 is a return to the foreground.
        if (++running == 1) {
            AILog.d("returned to foreground");
            appStatus = AIBeaconApplication.AppStatus.RETURNED_TO_FOREGROUND;

            // The first start in the process only sets the flag. Registration, scanning and
            // location collection are restarted only on later returns.
            if (!isActivityStarted) {

                // It is app's first activity startup.
                AILog.d("is first time");
                isActivityStarted = true;
            } else {

                // get AIBeaconManager singleton instance.
                AIBeaconManager beaconManager = AIBeaconManager.sharedInstance();
                AILog.d("AIBeaconManager.sharedInstance = " + beaconManager);

                // is auto service registrtaion enabled.
                if (beaconManager.isAutoServiceRegistrationEnabled) {
                    AILog.d("auto service registration is enabled");
                    // start auto service registration
                    beaconManager.transferRegisterService();
                }

                // check scan operation type
                if (beaconManager.aiBeaconScanOperationType == 1) {
                    AILog.d("restart AIBeacon scan");
                    // restart aibeacon scanning if needed.
                    beaconManager.restartAiBeaconMonitoring();
                }

                // restart collecting and sending location information if necessary
                AILocationManager locationManager = AILocationManager.sharedInstance();
                locationManager.restartCollectingLocationInformation();
            }
        } else if (running > 1) {
            // Further starts while the app is already in the foreground.
            appStatus = AIBeaconApplication.AppStatus.FOREGROUND;
        }
        AILog.d("running = " + running);

        // Holds the last started activity; it is not cleared when that activity stops.
        currentActivity = activity;
        AILog.d("currentActivity = " + currentActivity);
    }

    @Override
    public void onActivityStopped(Activity activity) {

        // Zero started activities means the app is in the background. Scanning stops only for scan
        // operation type 1, and the same location restart call runs as on a return to the
        // foreground.
        if (--running == 0) {
            AILog.d("moved to background");
            appStatus = AIBeaconApplication.AppStatus.BACKGROUND;

            // get AIBeaconManager singleton instance.
            AIBeaconManager beaconMgr = AIBeaconManager.sharedInstance();
            AILog.d("AIBeaconManager.sharedInstance = " + beaconMgr);

            // check scan operation type
            if (beaconMgr.aiBeaconScanOperationType == 1) {
                AILog.d("stop AIBeacon scan");
                // stop aibeacon detection cycle
                beaconMgr.stopCycleAiBeaconDetection();
            }

            // restart collecting and sending location information
            AILocationManager locationManager = AILocationManager.sharedInstance();
            locationManager.restartCollectingLocationInformation();
        }
        AILog.d("running = " + running);
    }
}
