// Stand-in for AIBeaconManager of the AIBeacon SDK (jp.co.bradavio.AIBeaconSDK), whose library
// can't be had: the SDK's central object, as the app and the SDK's own classes call it. As a
// device-facing service it is plain: it keeps the values it is given (app id, API key, switches,
// custom parameters) in the SDK's preferences, restores them, and keeps whether the service is
// registered and started and monitoring and detection run; it scans no Bluetooth beacons. It
// registers the device (with its FCM token) and sends the custom parameters to the SDK's server
// through AIAPIManager, schedules AIBeaconJobService while monitoring, and shows the SDK's push
// notifications in the notification bar.
package jp.co.bradavio.AIBeaconSDK;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AIBeaconManager {

    private static final AIBeaconManager instance = new AIBeaconManager();

    @SuppressLint("StaticFieldLeak")
    private static Context context = null;

    private static final String INFO = AIDefines.kAIStoreKeyAiBeaconManagerInfoPrefix;
    private static final String CUSTOM_PARAMETER = INFO + "customParameter.";
    /** The id of AIBeaconJobService's job. */
    private static final int JOB_ID = 0x41494200;

    String appId = "";
    String apiKey = "";
    boolean isDebugEnabled = false;
    boolean isPushNotificationEnabled = true;
    boolean isAutoServiceRegistrationEnabled = false;
    /** 1: scanning stops while the app is in the background and starts again on its return. */
    int aiBeaconScanOperationType = 0;
    /** The notification bar icon; 0 takes the app's icon. */
    int notificationSmallIconId = 0;
    /** When set, the SDK asks for permissions through it instead of ActivityCompat. */
    ActivityResultLauncher<String[]> requestPermissionsResultLauncher = null;
    final Map<String, String> customParameters = new HashMap<>();

    boolean isServiceRegistered = false;
    boolean isServiceStarted = false;
    boolean isMonitoring = false;
    boolean isDetecting = false;

    private AIBeaconManager() {
    }

    public static AIBeaconManager sharedInstance() {
        return instance;
    }

    static Context getContext() {
        return context != null ? context : AIBeaconApplication.applicationContext;
    }

    /**
     * Sets the SDK up for the app. The options may set the switches by their names:
     * isDebugEnabled, isPushNotificationEnabled, isAutoServiceRegistrationEnabled (Boolean),
     * aiBeaconScanOperationType, notificationSmallIconId (Integer).
     */
    public static void init(Context context, String appId, String apiKey, Map<String, Object> options) {
        AIBeaconManager.context = context.getApplicationContext();
        restore(AIBeaconManager.context);
        instance.appId = appId;
        instance.apiKey = apiKey;
        if (options != null) {
            for (Map.Entry<String, Object> option : options.entrySet()) {
                Object value = option.getValue();
                switch (option.getKey()) {
                    case "isDebugEnabled":
                        instance.isDebugEnabled = Boolean.TRUE.equals(value);
                        break;
                    case "isPushNotificationEnabled":
                        instance.isPushNotificationEnabled = Boolean.TRUE.equals(value);
                        break;
                    case "isAutoServiceRegistrationEnabled":
                        instance.isAutoServiceRegistrationEnabled = Boolean.TRUE.equals(value);
                        break;
                    case "aiBeaconScanOperationType":
                        instance.aiBeaconScanOperationType = value instanceof Integer ? (Integer) value : 0;
                        break;
                    case "notificationSmallIconId":
                        instance.notificationSmallIconId = value instanceof Integer ? (Integer) value : 0;
                        break;
                    default:
                        AILog.w("unknown option: " + option.getKey());
                }
            }
        }
        instance.store();
        AILog.d("appId = " + appId);
    }

    /** Reads back what init and setCustomParameter stored, e.g. in a process that a push started. */
    static void restore(Context context) {
        SharedPreferences preferences = preferences(context);
        if (preferences == null) {
            return;
        }
        if (AIBeaconManager.context == null) {
            AIBeaconManager.context = context.getApplicationContext();
        }
        instance.appId = preferences.getString(INFO + "appId", instance.appId);
        instance.apiKey = preferences.getString(INFO + "apiKey", instance.apiKey);
        instance.isDebugEnabled = preferences.getBoolean(INFO + "isDebugEnabled", instance.isDebugEnabled);
        instance.isPushNotificationEnabled = preferences.getBoolean(INFO + "isPushNotificationEnabled", instance.isPushNotificationEnabled);
        instance.isAutoServiceRegistrationEnabled = preferences.getBoolean(INFO + "isAutoServiceRegistrationEnabled", instance.isAutoServiceRegistrationEnabled);
        instance.aiBeaconScanOperationType = preferences.getInt(INFO + "aiBeaconScanOperationType", instance.aiBeaconScanOperationType);
        instance.notificationSmallIconId = preferences.getInt(INFO + "notificationSmallIconId", instance.notificationSmallIconId);
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(CUSTOM_PARAMETER) && entry.getValue() instanceof String) {
                instance.customParameters.put(entry.getKey().substring(CUSTOM_PARAMETER.length()), (String) entry.getValue());
            }
        }
        instance.isMonitoring = preferences.getBoolean(AIDefines.kAIStoreKeyAiBeaconMonitoringStatus, instance.isMonitoring);
    }

    private static SharedPreferences preferences(Context context) {
        return context == null ? null : context.getSharedPreferences(AIDefines.kAIModuleName, Context.MODE_PRIVATE);
    }

    private void store() {
        SharedPreferences preferences = preferences(getContext());
        if (preferences == null) {
            return;
        }
        preferences.edit()
                .putString(INFO + "appId", appId)
                .putString(INFO + "apiKey", apiKey)
                .putBoolean(INFO + "isDebugEnabled", isDebugEnabled)
                .putBoolean(INFO + "isPushNotificationEnabled", isPushNotificationEnabled)
                .putBoolean(INFO + "isAutoServiceRegistrationEnabled", isAutoServiceRegistrationEnabled)
                .putInt(INFO + "aiBeaconScanOperationType", aiBeaconScanOperationType)
                .putInt(INFO + "notificationSmallIconId", notificationSmallIconId)
                .putBoolean(AIDefines.kAIStoreKeyAiBeaconMonitoringStatus, isMonitoring)
                .apply();
    }

    /**
     * Registers the device and its FCM token with the SDK's server for this app, keeping the time
     * of the request; the service is registered once the server has accepted it.
     */
    public void registerService() {
        SharedPreferences preferences = preferences(getContext());
        if (appId.isEmpty() || preferences == null) {
            return;
        }
        preferences.edit().putLong(AIDefines.kStoreKeyRegisterServiceApiLastRequestTime,
                System.currentTimeMillis() / 1000L).apply();
        AIFCMHelper.getRegistrationToken(AIFCMHelper.getSenderId(), (token, error) -> {
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("token", token != null ? token : "");
            isServiceRegistered = post(AIDefines.kAINodeServerApiEndpointRegisterService, parameters, null, true).result;
            AILog.d("isServiceRegistered = " + isServiceRegistered);
        });
    }

    /**
     * Posts a request of the SDK to its server: the app id, API key, this device's id and the
     * parameters, as gzipped JSON. Synchronous requests return the response; others hand it to
     * the callback on the main thread.
     */
    static AIAPIResponse post(String url, HashMap<String, Object> parameters, AICallbacks.WithAPIResponse callback, boolean synchronous) {
        parameters.put("deviceId", AIUtils.genUUID(AIUtils.getAndroidId(getContext())));
        return AIAPIManager.request(new AIAPIManager.RequestArgs().setUrl(url)
                .setRequestType(AIAPIManager.RequestType.Since20180515)
                .setCustomHeaders(AIAPIManager.getCommonRequestHeader(null))
                .setRequestBody(AIAPIManager.createRequestData(parameters).getBytes(StandardCharsets.UTF_8))
                .setCallback(callback)
                .setSynchronous(synchronous));
    }

    /** Registers again once the registration interval has passed since the last request. */
    void transferRegisterService() {
        SharedPreferences preferences = preferences(getContext());
        long last = preferences == null ? 0L : preferences.getLong(AIDefines.kStoreKeyRegisterServiceApiLastRequestTime, 0L);
        if (System.currentTimeMillis() / 1000L - last >= AIDefines.kAIRegisterServiceApiRequestInterval) {
            registerService();
        }
    }

    /** Keeps a custom parameter of the user (e.g. the user id) and sends them all to the SDK's server. */
    public void setCustomParameter(String key, String value) {
        customParameters.put(key, value);
        SharedPreferences preferences = preferences(getContext());
        if (preferences != null) {
            preferences.edit().putString(CUSTOM_PARAMETER + key, value).apply();
        }
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("customParameters", new JSONObject(customParameters));
        post(AIDefines.kAINodeServerApiEndpointSendCustomParameters, parameters, null, false);
    }

    /**
     * Starts beacon monitoring (no scan runs here), keeps that it is on, and schedules
     * AIBeaconJobService to restart detection and location collection every 15 minutes.
     */
    public void startAiBeaconMonitoring() {
        isMonitoring = true;
        isDetecting = true;
        store();
        JobScheduler scheduler = (JobScheduler) getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(getContext(), AIBeaconJobService.class))
                .setPeriodic(15 * 60 * 1000L).build());
    }

    /** Starts monitoring again if it was on. */
    void restartAiBeaconMonitoring() {
        restore(getContext());
        isDetecting = isMonitoring;
    }

    void restartAiBeaconDetection() {
        isDetecting = isMonitoring;
    }

    void stopCycleAiBeaconDetection() {
        isDetecting = false;
    }

    /**
     * Starts the SDK's service when the app has set it up, restoring the stored values first if
     * asked, and then runs onStarted.
     */
    static void startAiBeaconService(boolean restore, AICallbacks.Callable onStarted) {
        if (restore) {
            restore(getContext());
        }
        instance.isServiceStarted = !instance.appId.isEmpty();
        AILog.d("isServiceStarted = " + instance.isServiceStarted);
        if (instance.isServiceStarted && onStarted != null) {
            onStarted.call();
        }
    }

    /** Whether a permission result is the SDK's request and every permission in it was granted. */
    public static boolean checkPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != AIBeaconPermissions.requestCode || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows a push in the notification bar: options "title", "message", "smallIconId" (0: the
     * app's icon); "placeId" and "num" go with the intent that opens the app.
     */
    static void showNotificationBar(Context context, Bundle options) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(AIDefines.kAIPushNotificationChannelId,
                    AIDefines.kAIPushNotificationChannelName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        int smallIconId = options.getInt("smallIconId", 0);
        if (smallIconId == 0) {
            smallIconId = context.getApplicationInfo().icon;
        }
        if (smallIconId == 0) {
            smallIconId = android.R.drawable.sym_def_app_icon;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AIDefines.kAIPushNotificationChannelId)
                .setSmallIcon(smallIconId)
                .setContentTitle(options.getString("title", ""))
                .setContentText(options.getString("message", ""))
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            Bundle extras = new Bundle();
            extras.putString("placeId", options.getString("placeId", ""));
            extras.putInt("num", options.getInt("num", 0));
            launch.putExtras(extras);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManagerCompat.from(context).notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), builder.build());
    }
}
