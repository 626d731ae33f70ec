/*
 * Static helpers that the rest of the SDK calls to coerce loosely typed values, store small
 * settings, move work between threads, check permissions and derive device identifiers. Values
 * from maps, JSON, Bundles and strings go through the objectTo*, stringTo* and get*FromMap
 * families, which fall back to a caller-given default instead of throwing. The blocking helpers
 * park the calling thread on a zero-permit Semaphore until a task posted to another thread
 * releases it. Permission and notification checks use AndroidX when its ActivityCompat class
 * loads, and otherwise reach the legacy support library through reflection. Debug output goes
 * through DebugLog, which reads a BuildConfig boolean reflectively on each call.
 */
package jp.co.bradavio.AIBeaconSDK;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

/**
 * Has no fields and only static members, so the only state it touches lives outside it: the
 * SharedPreferences files and AIBeaconApplication.applicationContext.
 */
class AIUtils {
    /**
     * Truncates toward zero the way a long cast does, e.g. 2.9 gives 2 and -2.9 gives -2; NaN
     * gives 0, and values outside the long range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
     */
    public static long doubleToLong(double val) {
        Double doubleVal = Double.valueOf(val);
        return doubleVal.longValue();
    }

    /** getUnixTime
     *
     */
    public static long getUnixTime() {
        // Integer division drops the milliseconds, e.g. 12345678 ms becomes 12345 seconds.
        return System.currentTimeMillis() / 1000L;
    }

    /** getAndroidId
     *
     */
    public static String getAndroidId(Context context) {
        // Passes a null default, so a null context or a null setting gives null here rather than
        // an empty string.
        return getAndroidId(context, null);
    }

    /** genUUID
     *
     */
    public static String genUUID(String origin) {
        // Derives a UUID-shaped string deterministically, so the same origin always gives the same
        // 36-character result; isEmpty trims by default, so blank or whitespace-only input returns
        // an empty string.
        DebugLog("invoke");
        if (isEmpty(origin)) {
            DebugLog("origin is empty");
            return  "";
        }

        // create uuid.
        MessageDigest messageDigest;
        try {
            // When MD5 cannot be obtained, the empty string is returned just as it is for blank
            // input, so callers cannot tell the two cases apart.
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            DebugLog("NoSuchAlgorithmException: message = " + e.getMessage());
            e.printStackTrace();
            return  "";
        }
        // getBytes uses the platform default charset, so non-ASCII input hashes as that charset's
        // bytes; the 16-byte digest becomes 32 lowercase hex digits below.
        byte[] md5String = messageDigest.digest(origin.getBytes());
        StringBuilder builder = new StringBuilder(2 * md5String.length);
        for (byte b : md5String) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so %02x prints ff
            // instead of a sign-extended value; small values keep their leading zero, e.g. 10
            // prints as 0a.
            String format = String.format("%02x", b & 0xff);
            builder.append(format);
        }

        // The whole 32-digit string is reversed character by character before it is split, so
        // digest hex "abcd..." begins the result as "...dcba"; dashes then go after offsets 8, 12,
        // 16 and 20, giving groups of 8-4-4-4-12.
        String md5String00 = builder.reverse().toString();
        String uuid = md5String00.substring( 0,  8) + "-";
        uuid       += md5String00.substring( 8, 12) + "-";
        uuid       += md5String00.substring(12, 16) + "-";
        uuid       += md5String00.substring(16, 20) + "-";
        uuid       += md5String00.substring(20, 32);

        return uuid;
    }

    /** getAdId
     *
     */
    public static void getAdId(final Context context, final AICallbacks.WithString completion) {
        // Looks up the advertising ID off the main thread and hands it to completion from
        // onPostExecute; each failure path in doInBackground returns an empty string.
        DebugLog("invoke");

        // AsyncTask runs onPostExecute on the main thread, so a caller that blocks the main thread
        // while waiting for completion never receives the value.
        AsyncTask<Context, Integer, String> asyncTask = new AsyncTask<Context, Integer, String>() {
            @Override
            protected String doInBackground(Context... contexts) {
                AdvertisingIdClient.Info adInfo;
                try {
                    // The Play services lookup does blocking I/O, which is why it runs in
                    // doInBackground; IOException and both Play services exceptions become an
                    // empty result.
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(contexts[0]);
                } catch (IOException e) {
                    logDebugMessage("IOException: message = " + e.getMessage());
                    e.printStackTrace();
                    return  "";
                } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    logDebugMessage("GooglePlayServicesNotAvailableException: message = " + e.getMessage());
                    e.printStackTrace();
                    return  "";
                }
                if (adInfo == null) {
                    logDebugMessage("adInfo is null");
                    return  "";
                }

                // The limit-ad-tracking flag is only logged; the ID is returned whether it is set
                // or not.
                boolean optOut = adInfo.isLimitAdTrackingEnabled();
                logDebugMessage("optOut = " + optOut);

                String adIdResult = adInfo.getId();
                logDebugMessage("adId = " + adIdResult);
                // On API level 31 and above, an ID equal to this all-zero literal is turned into
                // an empty string, the same value a failed lookup gives.
                if (Build.VERSION.SDK_INT >= 31 && adIdResult.equals("00000000-0000-0000-0000-000000000000")) {
                    return "";
                }

                return adIdResult;
            }

            @Override
            protected void onPostExecute(String adId) {
                // lower case
                adId = adId.toLowerCase();
                logDebugMessage("adId = " + adId);

                // completion is optional; a null callback means the looked-up value is dropped.
                if (completion != null) {
                    completion.call(adId);
                }
            }
        };

        // execute uses AsyncTask's default serial executor, so this lookup waits behind any other
        // AsyncTask already queued in the process.
        asyncTask.execute(context);
    }

    public static String getAiBeaconDeviceUuid(Context context) {
        // A one-element list acts as a holder the anonymous callback can write into, because
        // captured locals must be effectively final; it starts as "" so an early return still
        // yields an empty string.
        final List<String> idList = new ArrayList<String>();
        idList.add("");

        // return result synchronously
        // （内部でAsyncTaskを使用しているため、メインスレッド上で呼び出すとブロックしたままになる。
        //   必ずバックグラウンドスレッド上から呼び出すこと）
        final Semaphore semaphore = new Semaphore(0);
        // The callback's release is the only source of a permit, so acquire below waits exactly
        // until getAdId has delivered its value.
        getAdId(context, new AICallbacks.WithString() {
            @Override
            public void call(String data) {
                idList.set(0, data);
                semaphore.release();
            }
        });
        try {
            // An interrupt ends the wait early and is swallowed; the initial empty string is then
            // returned unless the callback has already run.
            semaphore.acquire();
        } catch (InterruptedException e) {
        }

        // The list always holds exactly one element here, so this returns whatever the callback
        // stored, or the initial "".
        return idList.size() > 0 ? idList.get(0) : "";
    }

    /** getAndroidUuid
     *
     */
    static String getAndroidUuid(Context context) {
        // Reads the value stored under the AndroidUUID key in the plain preferences file; this
        // method never writes it, so "" means nothing was stored or the context was null.
        String uuid = "";
        SharedPreferences preferences = getSharedPreference(context);
        if (preferences != null) {
            uuid = preferences.getString("AndroidUUID", "");
        }
        return uuid;
    }

    /** getBuildConfigBoolean
     *
     */
    static boolean getBuildConfigBoolean(String name) {
        // Reads a static boolean field of BuildConfig by name, so a flag that is not declared
        // simply reads as false; an IllegalAccessException also gives false, and getBoolean(null)
        // works only because the field is static.
        boolean result = false;
        try {
            Field field = BuildConfig.class.getDeclaredField(name);
            field.setAccessible(true);
            result = field.getBoolean(null);
        }
        catch (NoSuchFieldException e) {
        }
        catch (IllegalAccessException e) {
        }
        return result;
    }

    /** getMetaInfo
     *
     */
    static String getMetaInfo() {
        // Offset 0 leaves the index in getMetaInfo(int) at 4; this overload adds one more frame
        // between the caller and the stack lookup.
        return getMetaInfo(0);
    }
    /**
     * Builds a tag such as "Foo#bar:42" from one stack frame; stackOffset lets a wrapper skip its
     * own frames by moving the index further up the stack. A stack too short for the index gives
     * "[Unknown]#[Unknown]:0".
     */
    static String getMetaInfo(int stackOffset) {
        // the caller's frame is at index 4, shifted by stackOffset
        final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        String className = "[Unknown]";
        String methodName = "[Unknown]";
        int lineNumber = 0;

        if (stackTraceElements.length > (4 + stackOffset)) {
            final StackTraceElement element = stackTraceElements[4 + stackOffset];
            final String fullClassName = element.getClassName();
            final String[] classNameArray = fullClassName.split("\\.");

            // Keeps only the part after the last dot, e.g. a.b.Foo becomes Foo; split on a name
            // with no dots returns the whole name, so the fallback is only a guard.
            className = classNameArray.length > 0 ? classNameArray[classNameArray.length - 1] : className;
            methodName = element.getMethodName();
            lineNumber = element.getLineNumber();
            // StackTraceElement reports a negative line number when it is unknown or the frame is
            // native, and such values are clamped to 0.
            lineNumber = 0 < lineNumber ? lineNumber : 0;
        }

        return className + "#" + methodName + ":" + lineNumber;
    }

    /** getCallerMetaInfo
     *
     */
    static String getCallerMetaInfo() {
        // Same lookup as getMetaInfo(0), but with no wrapper overload in between, so index 4 here
        // lands one frame further up the stack than getMetaInfo() reaches from the same call site.
        final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        String className = "[Unknown]";
        String methodName = "[Unknown]";
        int lineNumber = 0;

        if (stackTraceElements.length > 4) {
            final StackTraceElement element = stackTraceElements[4];
            final String fullClassName = element.getClassName();
            final String[] classNameArray = fullClassName.split("\\.");

            className = classNameArray.length > 0 ? classNameArray[classNameArray.length - 1] : className;
            methodName = element.getMethodName();
            lineNumber = element.getLineNumber();
            lineNumber = 0 < lineNumber ? lineNumber : 0;
        }

        return className + "#" + methodName + ":" + lineNumber;
    }

    /** isEmpty
     *
     */
    static public boolean isEmpty(String text) {
        // Trims by default, so "  " counts as empty; null is always empty.
        return isEmpty(text, true);
    }
    static public boolean isEmpty(String text, boolean ignoreSpace) {
        boolean isEmpty = true;

        // The do/while(false) runs once and lets break jump to the return with isEmpty still true;
        // only non-null text whose length, after optional trimming, is nonzero reaches the
        // assignment to false.
        do {
            if (text == null) {
                break;
            }
            // trim removes characters up to U+0020, so tabs and newlines count as space but a
            // non-breaking space does not.
            String target = ignoreSpace ? text.trim() : text;

            if (target.length() == 0) {
                break;
            }

            isEmpty = false;
        } while (false);

        return isEmpty;
    }

    /** join
     *
     */
    public static String join(String[] pieces) {
        // Joins with no separator, e.g. {"a","b"} becomes "ab".
        return join(pieces, "");
    }
    public static String join(String[] pieces, String separator) {
        if (pieces == null)
        {
            return "";
        }

        // A null separator is treated as empty instead of being appended as the text "null".
        if (separator == null)
        {
            separator = "";
        }

        StringBuilder builder = new StringBuilder();
        for (String piece: pieces)
        {
            // StringBuilder.append writes a null element as the four characters "null".
            builder.append(piece);
            builder.append(separator);
        }
        // Every element is followed by the separator, so one trailing copy is cut off: {"a","b"}
        // with ", " builds "a, b, " (6 chars) and shrinks to "a, b" (4 chars). The length check
        // keeps an empty array with a non-empty separator from setting a negative length.
        if (pieces.length > 0) {
            builder.setLength(builder.length() - separator.length());
        }

        return builder.toString();
    }

    /** objectToArrayList
     *
     */
    public static <E> ArrayList<E> objectToArrayList(Object data) {
        return objectToArrayList(data, null);
    }
    /**
     * The cast is unchecked: an ArrayList of any element type is returned as is, and a mismatch
     * only shows when an element is used as E. Anything that is not an ArrayList gives
     * defaultValue, which may itself be null.
     */
    public static <E> ArrayList<E> objectToArrayList(Object data, ArrayList<E> defaultValue) {
        ArrayList<E> castData = null;
        if (data instanceof ArrayList) {
            castData = (ArrayList<E>) data;
        } else if (defaultValue != null) {
            castData = defaultValue;
        }
        return castData;
    }

    /** objectToBitmap
     *
     */
    public static Bitmap objectToBitmap(Object data) {
        return objectToBitmap(data, null);
    }
    public static Bitmap objectToBitmap(Object data, Bitmap defaultValue) {
        Bitmap castData = null;
        if (data instanceof Bitmap) {
            castData = (Bitmap) data;
        }

        // A null data or a non-Bitmap value both yield defaultValue.
        return castData != null ? castData : defaultValue;
    }

    /** objectToBoxedInt
     *
     */
    public static Integer objectToBoxedInt(Object data) {
        return objectToBoxedInt(data, null);
    }
    /**
     * Accepts an Integer directly or a String parsed in base 10: "42" gives 42, while "4.2", " 42"
     * or "99999999999" fall back to defaultValue. Other Number types such as Long or Double are
     * not converted and also give defaultValue.
     */
    public static Integer objectToBoxedInt(Object data, Integer defaultValue) {
        Integer castData = null;

        if (data instanceof  Integer) {
            castData = (Integer) data;
        } else if (data instanceof  String) {
            castData = stringToBoxedInt((String) data, defaultValue);
        }

        return castData != null ? castData : defaultValue;
    }

    /** objectToHashMap
     *
     */
    public static <T> T objectToHashMap(Object data) {
        return objectToHashMap(data, null);
    }
    /**
     * Only HashMap counts, so a TreeMap or another Map implementation yields defaultValue; the
     * result passes through uncheckedCast, so a wrong T only fails where the caller uses the
     * value.
     */
    public static <T> T objectToHashMap(Object data, HashMap defaultValue) {
        HashMap castData = null;
        if (data instanceof HashMap) {
            castData = (HashMap) data;
        } else if (defaultValue != null) {
            castData = defaultValue;
        }
        return uncheckedCast(castData);
    }

    /** objectToList
     *
     */
    public static <E> List<E> objectToList(Object data) {
        return objectToList(data, null);
    }
    /**
     * Accepts any List implementation, unlike objectToArrayList, which needs an ArrayList; the
     * elements are not checked against E.
     */
    public static <E> List<E> objectToList(Object data, List<E> defaultValue) {
        List<E> castData = null;
        if (data instanceof List) {
            castData = (List<E>) data;
        } else if (defaultValue != null) {
            castData = defaultValue;
        }
        return castData;
    }

    /** objectToNonNullBoxedInt
     *
     */
    public static Integer objectToNonNullBoxedInt(Object data) {
        return objectToNonNullBoxedInt(data, 0);
    }
    /**
     * Has two levels of fallback: unconvertible data gives defaultValue, and a null defaultValue
     * then gives 0, so the result is never null.
     */
    public static Integer objectToNonNullBoxedInt(Object data, Integer defaultValue) {
        Integer castData = objectToBoxedInt(data, defaultValue);
        return castData != null ? castData : 0;
    }

    /** objectToNonNullString
     *
     */
    public static String objectToNonNullString(Object data) {
        return objectToNonNullString(data, "");
    }
    /**
     * Returns data only when it is a String; otherwise it returns defaultValue, and a null default
     * becomes "". Numbers and other objects are not converted to text.
     */
    public static String objectToNonNullString(Object data, String defaultValue) {
        String castData = objectToString(data, defaultValue);
        return castData != null ? castData : "";
    }

    /** objectToString
     *
     */
    public static String objectToString(Object data) {
        return objectToString(data, null);
    }
    public static String objectToString(Object data, String defaultValue) {
        String castData = null;
        if (data instanceof String) {
            castData = (String) data;
        }

        return castData != null ? castData : defaultValue;
    }

    /** performSyncOnOtherThread
     *
     */
    static void performSyncOnOtherThread(final AICallbacks.Callable callable) {
        performSyncOnOtherThread(null, callable);
    }
    /**
     * Runs task on a new HandlerThread and blocks the caller until the task returns; identifier
     * only names that thread and defaults to a random UUID string. A thread is started and quit on
     * every call, so nothing is reused between calls.
     */
    static void performSyncOnOtherThread(String identifier, final AICallbacks.Callable task) {
        final Semaphore semaphore = new Semaphore(0);

        if (identifier == null) {
            identifier = UUID.randomUUID().toString();
        }

        HandlerThread handlerThread = new HandlerThread(identifier);
        handlerThread.start();

        // The Handler is bound to the new thread's Looper, so task.call runs there and not on the
        // caller's thread; getLooper waits until that Looper has been prepared.
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                task.call();

                // release follows task.call, so acquire below returns only after the task has
                // finished.
                semaphore.release();
            }
        });

        try {
            // An interrupt ends the wait early, so this can return while the task is still
            // running; quitSafely then lets messages already due, including the posted task,
            // finish before the Looper stops.
            semaphore.acquire();
        } catch (InterruptedException e) {
            DebugLog("InterruptedException: message = " + e.getMessage());
        }
        handlerThread.quitSafely();
    }

    /** stringToBoxedInt
     *
     */
    public static Integer stringToBoxedInt(String data) {
        return stringToBoxedInt(data, null);
    }
    /**
     * Parses base 10 with Integer.parseInt; null skips parsing, and a malformed or out-of-range
     * string is logged and replaced by defaultValue, e.g. "12" gives 12 and "12a" gives
     * defaultValue.
     */
    public static Integer stringToBoxedInt(String data, Integer defaultValue){
        Integer castData = null;
        try {
            if (data != null) {
                int intValue = Integer.parseInt(data);
                castData = intValue;
            }
        } catch (NumberFormatException e) {
            DebugLog("NumberFormatException: message = " + e.getMessage());
        }

        return castData != null ? castData : defaultValue;
    }

    // Logs only when BuildConfig.DEBUG_AIUtils is true.
    private static void DebugLog(String message) {
        // The flag name comes from the class's simple name, and the reflective field lookup runs
        // on every call, including calls where logging turns out to be off.
        if (getBuildConfigBoolean("DEBUG_" + AIUtils.class.getSimpleName())) {
            AILog.d(message, 1);
        }
    }

    // debug log for use from inner classes
    static void logDebugMessage(String message) {
        DebugLog(message);
    }

    /**
     * Inserts dashes only into a bare 32-hex-digit string, e.g. 0123456789abcdef0123456789abcdef
     * becomes 01234567-89ab-cdef-0123-456789abcdef. Any other input, including an already dashed
     * UUID, comes back unchanged, and letter case is kept.
     */
    public static String adjustUUID(String uuid) {
        DebugLog("uuid = " + uuid);
        String ret = uuid;

        String pattern = "^[0-9a-fA-F]{32}$";
        if (Pattern.matches(pattern, uuid)) {
            String uuidPattern = "^([0-9a-fA-F]{8})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]{12})$";
            String replacement = "$1-$2-$3-$4-$5";
            Pattern regex = Pattern.compile(uuidPattern);
            ret = regex.matcher(ret).replaceFirst(replacement);

            DebugLog("adjusted UUID = " + ret);
        } else {
            DebugLog("not need to adjust");
        }

        return ret;
    }

    /**
     * Returns object as clazz, or null when object is null or not an instance, so callers test for
     * null instead of catching ClassCastException; requestPermission uses it to turn a Context
     * into an Activity.
     */
    static <T> T cast(Object object, Class<T> clazz) {
        if (object != null) {
            try {
                return clazz.cast(object);
            } catch (ClassCastException e) {
                // fall through
            }
        }

        return null;
    }

    /**
     * Reports whether one permission is granted now, treating only a check result of 0, which is
     * PackageManager.PERMISSION_GRANTED, as granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    static boolean checkPermission(Context activityContext, String permission) {
        DebugLog("invoke");
        DebugLog("context = " + activityContext);
        DebugLog("permission = " + permission);

        boolean result = false;

        // The path is chosen at run time by whether the AndroidX ActivityCompat class can be
        // loaded.
        if (exitstsClass("androidx.core.app.ActivityCompat")) {
            // use AndroidX
            DebugLog("use AndroidX");
            result = (ContextCompat.checkSelfPermission(activityContext, permission) == 0);

        } else {
            // use Support Library v4 (Legacy)
            DebugLog("use Support Library v4 (Legacy)");
            try {
                // android.support.v4.app.ActivityCompatのクラスを取得する
                Class<?> clazz = Class.forName("android.support.v4.app.ActivityCompat");
                // 指定された名前とパラメータを持つメソッドオブジェクトを取得する
                Method method = clazz.getMethod("checkSelfPermission", Context.class, String.class);
                // メソッドを実行
                int intValue = (Integer) method.invoke(null, activityContext, permission);
                result = (intValue == 0);

            } catch (Exception e) {
                // Any failure on the reflective path, whether the class or method is missing or
                // the invocation fails, is logged and the permission is reported as not granted.
                DebugLog("Exception: " + e.getClass().getName());
                DebugLog("Exception: message = " + e.getMessage());
            }
        }

        DebugLog("isGranted = " + result);
        return result;
    }

    @TargetApi(Build.VERSION_CODES.M)
    static boolean checkPermissions(Context activityContext, String[] permissions) {
        DebugLog("invoke");

        // The result is true only when the array is non-empty and every entry is granted; null or
        // an empty array gives false, and the loop stops at the first permission that is not
        // granted.
        boolean result = true;

        if (permissions != null) {
            if (permissions.length != 0) {
                for (String permission : permissions) {
                    if (!AIUtils.checkPermission(activityContext, permission)) {
                        result = false;
                        break;
                    }
                }

            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Scales each 0.0 to 1.0 channel to 0 to 255 by truncation, e.g. r = 0.5 gives 127 and a = 1.0
     * gives 255; Color.argb takes alpha first, so the arguments are reordered. Values outside 0.0
     * to 1.0 are passed on without clamping.
     */
    public static int colorByRgba(float r, float g, float b, float a) {
        return Color.argb((int)(a * 255.0f), (int)(r * 255.0f), (int)(g * 255.0f), (int)(b * 255.0f));
    }

    /** compareVersion
     *
     */
    public static int compareVersion(String ver1, String ver2) {
        DebugLog("ver1 = \"" + ver1 + "\", ver2 = \"" + ver2 + "\"");

        // A limit of 0 drops trailing empty strings, so "1.2." splits into two parts; an empty
        // string splits into one empty part, which parses as 0.
        String[] ver1array = ver1.split("\\.", 0);
        String[] ver2array = ver2.split("\\.", 0);
        DebugLog("ver1array = " + Arrays.toString(ver1array));
        DebugLog("ver2array = " + Arrays.toString(ver2array));

        int ver1major = ver1array.length > 0 ? stringToInt(ver1array[0], 0) : 0;
        int ver2major = ver2array.length > 0 ? stringToInt(ver2array[0], 0) : 0;
        int ver1minor = ver1array.length > 1 ? stringToInt(ver1array[1], 0) : 0;
        int ver2minor = ver2array.length > 1 ? stringToInt(ver2array[1], 0) : 0;
        int ver1rev   = ver1array.length > 2 ? stringToInt(ver1array[2], 0) : 0;
        int ver2rev   = ver2array.length > 2 ? stringToInt(ver2array[2], 0) : 0;
        DebugLog(("ver1: major = " + ver1major + ", minor = " + ver1minor + ", rev = " + ver1rev));
        DebugLog(("ver2: major = " + ver2major + ", minor = " + ver2minor + ", rev = " + ver2rev));

        int ret = 0;

        // Major decides first, then minor, then revision, and only the first level that differs
        // sets the result.
        if (ver1major == ver2major) {
            if (ver1minor == ver2minor) {
                if (ver1rev == ver2rev) {
                    // do nothing
                    ret = 0;
                } else {
                    ret = (ver1rev > ver2rev) ? 1 : -1;
                }

            } else  {
                ret = (ver1minor > ver2minor) ? 1 : -1;
            }

        } else {
            ret = (ver1major > ver2major) ? 1 : -1;
        }

        DebugLog("ret = " + ret + " (" + (ret == 0 ? "ver1 == ver2" : ret == 1 ? "ver1 > ver2" : ret == -1 ? "ver1 < ver2" : "") + ")");

        return ret;
    }

    static byte[] compressGzip(byte[] data) {
        // 16 KB is only the starting capacity, and the stream grows as needed; on an IOException,
        // whatever was written so far is returned rather than null.
        ByteArrayOutputStream inStream = new ByteArrayOutputStream(16 * 1024);
        GZIPOutputStream gzipStream = null;
        try {
            gzipStream = new GZIPOutputStream(inStream);
            gzipStream.write(data);
            // finish writes the gzip trailer, and it has to run before toByteArray below for the
            // output to be a complete gzip member; close in finally releases the deflater.
            gzipStream.finish();

        }
        catch (IOException e) {
            AILog.e("IOException: message = " + e.getMessage());
            e.printStackTrace();

        }
        finally {
            if (gzipStream != null) {
                try {
                    gzipStream.close();

                } catch (IOException e) {
                    AILog.e("IOException: message = " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        return inStream.toByteArray();
    }

    static byte[] uncompressGzip(byte[] data) {
        // Inflates the whole input into memory in 16 KB reads; a corrupt or non-gzip input is
        // logged, and whatever was inflated before the failure is returned, possibly an empty
        // array.
        ByteArrayInputStream inStream = new ByteArrayInputStream(data);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream(16 * 1024);
        byte[] buffer = new byte[16 * 1024];
        GZIPInputStream gzipStream = null;
        try {
            gzipStream = new GZIPInputStream(inStream);
            while(true) {
                int readCount = gzipStream.read(buffer);
                // read returns -1 at the end of the stream, and the loop also stops on 0, which
                // read gives only for a zero-length buffer.
                if (0 < readCount) {
                    outStream.write(buffer, 0, readCount);
                } else {
                    break;
                }
            }

        }
        catch (IOException e) {
            AILog.e("IOException: message = " + e.getMessage());
            e.printStackTrace();

        }
        finally {
            if (gzipStream != null) {
                try {
                    gzipStream.close();

                } catch (IOException e) {
                    AILog.e("IOException: message = " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        return outStream.toByteArray();
    }

    /** convertListElements
     *
     */
    static <T> List<T> convertListElements(List sourceList, Class<T> toClass) {
        // Builds a new list with the same size and order as sourceList; null elements and elements
        // that are not toClass instances both become null, so positions stay aligned with the
        // source. A null sourceList throws NullPointerException at the loop.
        List<T> ret = new ArrayList<T>();

        for (Object object : sourceList) {
            T convElem = null;
            if (object != null) {
                try {
                    convElem = toClass.cast(object);

                } catch (ClassCastException e) {
                    DebugLog("ClassCastException: message = " + e.getMessage());
                }
            }

            ret.add(convElem);
        }

        return ret;
    }

    /** enum2int
     *
     */
    public static int enum2int(Enum enumData) {
        // Uses the declaration position, so the number changes if constants are reordered or
        // inserted; int2enum maps it back.
        int data = enumData.ordinal();
        return data;
    }

    /** int2enum
     *
     */
    public static <E extends Enum<E>> E int2enum(Class<E> enumClass, int data) {
        // Indexes the constants array directly, so data below 0 or at least the number of
        // constants throws ArrayIndexOutOfBoundsException.
        E enumData = (E)enumClass.getEnumConstants()[data];
        return enumData;
    }

    /** int2twoDigitHex
     *
     */
    public static String int2twoDigitHex(int value) {
        // Uses only the low 8 bits and always gives two uppercase digits, e.g. 10 gives "0A", 255
        // gives "FF", and 300 (0x12C) gives "2C".
        char[] chars = new char[2];

        chars[0] = Character.forDigit((value >> 4) & 0xF, 16);
        chars[1] = Character.forDigit(value & 0xF, 16);

        String hex = new String(chars);
        hex = hex.toUpperCase();

        return hex;
    }

    /** jsonToList
     *
     */
    public static List jsonToList(JSONArray array) throws JSONException {
        // Recursively turns JSONArray into List and nested JSONObject into Map, and replaces the
        // JSONObject.NULL sentinel with Java null, so the result holds only plain values, Lists
        // and Maps.
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value == JSONObject.NULL) {
                value = null;
            }
            if (value instanceof JSONArray) {
                value = jsonToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonToMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /** jsonToMap
     *
     */
    public static Map jsonToMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        if (object != JSONObject.NULL) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Nested values are converted as in jsonToList, so maps and lists can nest to any
                // depth; the HashMap does not keep the JSONObject's key order.
                Object value = object.get(key);
                if (value == JSONObject.NULL) {
                    value = null;
                }
                if (value instanceof JSONArray) {
                    value = jsonToList((JSONArray) value);
                } else if (value instanceof JSONObject) {
                    value = jsonToMap((JSONObject) value);
                }
                map.put(key, value);
            }
        }
        return map;
    }

    /** execShellCommand
     *
     */
    static CommandResult execShellCommand(String... args) {
        // Starts args directly as a process, so no shell interprets them unless args names one,
        // and collects stdout and stderr as text with lines joined by \n and the final newline
        // dropped. If the process cannot start or the wait is interrupted, exitStatus stays at its
        // default of 1 and any output already read is kept.
        CommandResult result = new CommandResult();

        List<String> cmdList = new ProcessBuilder().command();

        try {
            Process process = new ProcessBuilder(args).start();

            // stdout
            BufferedReader stdoutReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder stdoutBuilder = new StringBuilder();
            String line = null;
            while ((line = stdoutReader.readLine()) != null) {
                // The separator goes in only once the builder holds text, so leading empty lines
                // leave no trace, e.g. lines "", "" and "x" give "x".
                if (!stdoutBuilder.toString().isEmpty()) {
                    stdoutBuilder.append("\n");
                }
                stdoutBuilder.append(line);
            }
            result.stdout = stdoutBuilder.toString();

            // stderr
            BufferedReader stderrReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            StringBuilder stderrBuilder = new StringBuilder();
            line = null;
            while ((line = stderrReader.readLine()) != null) {
                if (!stderrBuilder.toString().isEmpty()) {
                    stderrBuilder.append("\n");
                }
                stderrBuilder.append(line);
            }
            result.stderr = stderrBuilder.toString();

            // wait for the process to end after its output has been read
            int status = process.waitFor();
            result.exitStatus = status;

        } catch (IOException e) {
            DebugLog("IOException: message = " + e.getMessage());
        } catch (InterruptedException e) {
            DebugLog("InterruptedException: message = " + e.getMessage());
        }

        return result;
    }

    /**
     * Holds the outcome of execShellCommand; its defaults, an exit status of 1 and empty strings,
     * are what a caller sees when the process never ran to completion.
     */
    static class CommandResult {
        int exitStatus = 1;
        String stdout = "";
        String stderr = "";

        CommandResult() {
        }

        CommandResult(int exitStatus, String stdout, String stderr) {
            this.exitStatus = exitStatus;
            this.stdout = stdout;
            this.stderr = stderr;
        }
    }

    // existsClass
    static boolean exitstsClass(String name) {
        // Returns whether Class.forName can load the named class, which also initializes it;
        // checkPermission, getPushNotificationEnabled and requestPermission use this test to pick
        // the AndroidX or the legacy path.
        DebugLog("invoke");
        DebugLog("name = " + name);

        boolean result = true;

        try {
            Class<?> clazz = Class.forName(name);
            DebugLog("class = " + clazz);

        } catch (ClassNotFoundException e) {
            DebugLog("ClassNotFoundException: message = " + e.getMessage());
            result = false;
        }

        return result;
    }

    /** createRandomString
     *
     */
    static String createRandomString(int length) {
        return createRandomString(length, null);
    }
    static String createRandomString(int requestedLength, String keyCharacterSet) {
        final int defaultLength = 10;
        // A requested length of 0 or less becomes 10, and a null or empty character set falls back
        // to the 62 digits and letters.
        int length = (0 < requestedLength) ? requestedLength : defaultLength;

        final String defaultCharacterSet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String characterSet = ((keyCharacterSet == null) || keyCharacterSet.isEmpty()) ? defaultCharacterSet : keyCharacterSet;
        int characterSetLength = characterSet.length();


        // ランダムな文字列を生成する
        Random random = new Random();
        StringBuilder builder = new StringBuilder(characterSetLength);
        for (int i = 0; i < length; i++) {
            // Each character is drawn independently from the set, so repeats are possible, e.g.
            // length 4 with the set "ab" can give "abba".
            int index = random.nextInt(characterSetLength);
            builder.append(characterSet.substring(index, index + 1));
        }

        return builder.toString();
    }

    /** getAndroidId
     *
     */
    public static String getAndroidId(Context context, String defaultValue) {
        // Falls back to defaultValue both when the context is null and when the secure setting
        // returns null.
        String ret = defaultValue;
        if (context != null) {
            ret = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (ret == null) {
                ret = defaultValue;
            }
        }
        return ret;
    }

    /** getAppName
     *
     */
    static String getAppName(Context context, String defaultValue) {
        // A null default becomes "" first, and that value is returned when the context is null or
        // the package cannot be found.
        if (defaultValue == null) {
            defaultValue = "";
        }
        String appName = defaultValue;

        do {
            if (context == null) {
                return appName;
            }

            ApplicationInfo applicationInfo = null;
            try {
                // Reads the label from this package's own ApplicationInfo through the
                // PackageManager.
                applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                appName = context.getPackageManager().getApplicationLabel(applicationInfo).toString();

            } catch (PackageManager.NameNotFoundException e) {
                DebugLog("NameNotFoundException: message = " + e.getMessage());
                appName = defaultValue;
                break;
            }
        } while (false);

        DebugLog("appName = " + appName);
        return appName;
    }

    /** getPackageName
     *
     */
    static String getPackageName(Context context, String defaultPackageName) {
        // The name comes from the application context rather than the one passed in; a null
        // context or a null application context returns the default, with null turned into "".
        String packageName = defaultPackageName;
        if (packageName == null) {
            packageName = "";
        }

        do {
            if (context == null) {
                DebugLog("context is null");
                return packageName;
            }

            Context applicationContext = context.getApplicationContext();
            if (applicationContext == null) {
                DebugLog("applicationContext is null");
                return packageName;
            }

            packageName = applicationContext.getPackageName();

        } while(false);

        DebugLog("packageName = " + packageName);
        return packageName;
    }

    static Uri getPackageNameUri(Context context, String defaultPackageName) {
        String packageName = getPackageName(context, defaultPackageName);
        // Builds a package-scheme URI such as package:my.app; with a null context and a null
        // default it is just "package:".
        String uriString = "package:" + packageName;
        Uri packageUri = Uri.parse(uriString);
        DebugLog("uri = " + packageUri);
        return packageUri;
    }

    /** getEncryptedSharedPreference
     *
     */
    static SharedPreferences getEncryptedSharedPreference(Context context) {
        // Opens a separate encrypted preferences file and creates or reuses an AES-256-GCM master
        // key; preference keys are encrypted with AES-256-SIV and values with AES-256-GCM. A null
        // context or a key or file error returns null, so callers must check for it.
        SharedPreferences sharedPreferences = null;

        do {
            if (context == null) {
                DebugLog("context is null");
                break;
            }

            try {
                String keyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
                String sharedPrefsFile = "AIBeaconSDK_encrypted_preferences";
                sharedPreferences = EncryptedSharedPreferences.create(sharedPrefsFile, keyAlias, context, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

            } catch (GeneralSecurityException e) {
                DebugLog("GeneralSecurityException: message = " + e.getMessage());
                break;
            } catch (IOException e) {
                DebugLog("IOException: message = " + e.getMessage());
                break;
            }
        } while (false);

        return sharedPreferences;
    }

    /** getFromMap
     *
     */
    static Object getFromMap(Map<String, ?> map, String key, Object defaultValue) {
        DebugLog("invoke");
        DebugLog("key = " + key + ", defaultValue = " + defaultValue);

        // Returns map.get(key) only when the key is present: a key mapped to null yields null,
        // while an absent key yields defaultValue. A null map, or a get that throws (for example a
        // map that rejects null keys), also yields defaultValue.
        Object value = defaultValue;

        do {
            if (map == null) {
                DebugLog("map is null");
                break;
            }

            try {
                value = map.get(key);

            } catch (Exception e) {
                DebugLog("Exception: " + e.getClass().getName());
                DebugLog("Exception: message = " + e.getMessage());

                value = defaultValue;
                break;
            }

            // containsKey is checked after get because get alone cannot tell an absent key from
            // one mapped to null.
            if (!map.containsKey(key)) {
                DebugLog("map does not contain '" + key + "' key");

                value = defaultValue;
                break;
            }

            String valueClassName = value != null ? value.getClass().getSimpleName() : "null";
            DebugLog("value = " + value + " (" + valueClassName + ")");

        } while (false);

        return value;
    }

    /** getBooleanFromMap
     *
     */
    static boolean getBooleanFromMap(Map<String, ?> map, String key, boolean defaultValue) {
        // Only a Boolean value counts; strings such as "true" and numbers fall back to
        // defaultValue.
        boolean value = defaultValue;
        Object obj = getFromMap(map, key, defaultValue);

        do {
            if (obj instanceof Boolean) {
                value = (Boolean)obj;
                break;
            }

        } while(false);

        return value;
    }

    /** getDoubleFromMap
     *
     */
    static double getDoubleFromMap(Map<String, ?> map, String key, double defaultValue) {
        // Widens Integer, Long and Float values and parses strings with Double.parseDouble, e.g.
        // "1e3" gives 1000.0; other types such as Boolean give defaultValue. When the key is
        // absent, getFromMap returns the default boxed as a Double, which lands in the Double
        // branch with the same number.
        double value = defaultValue;
        Object obj = getFromMap(map, key, defaultValue);

        do {
            if (obj instanceof Integer) {
                value = (Integer)obj;
                break;
            }
            if (obj instanceof Long) {
                value = (Long)obj;
                break;
            }
            if (obj instanceof Float) {
                value = (Float)obj;
                break;
            }
            if (obj instanceof Double) {
                value = (Double)obj;
                break;
            }
            if (obj instanceof String) {
                value = stringToDouble((String)obj, defaultValue);
                break;
            }

        } while(false);

        return value;
    }

    /** getIntFromMap
     *
     */
    static int getIntFromMap(Map<String, ?> map, String key, int defaultValue) {
        // Long, Float and Double are narrowed with Java casts, so 3.9 gives 3, -3.9 gives -3, and
        // a Long of 4294967297 wraps to 1. Strings must be plain base-10 integers, so "3.9" gives
        // defaultValue.
        int value = defaultValue;
        Object obj = getFromMap(map, key, defaultValue);

        do {
            if (obj instanceof Integer) {
                value = (Integer)obj;
                break;
            }
            if (obj instanceof Long) {
                value = (int)((long)(Long)obj);
                break;
            }
            if (obj instanceof Float) {
                value = (int)((float)(Float)obj);
                break;
            }
            if (obj instanceof Double) {
                value = (int)((double)(Double)obj);
                break;
            }
            if (obj instanceof String) {
                value = stringToInt((String)obj, defaultValue);
                break;
            }

        } while(false);

        return value;
    }

    /** getStringFromMap
     *
     */
    static String getStringFromMap(Map<String, ?> map, String key, String defaultValue) {
        // Only String values are returned; numbers and other objects are not converted to text.
        String value = defaultValue;
        Object obj = getFromMap(map, key, defaultValue);

        do {
            if (obj instanceof String) {
                value = (String)obj;
                break;
            }

        } while(false);

        return value;
    }

    /** getNotGrantedPermissions
     *
     */
    @TargetApi(Build.VERSION_CODES.M)
    static String[] getNotGrantedPermissions(Context context, String[] permissions) {
        // Keeps, in input order and with duplicates, every permission that checkPermission reports
        // as not granted, so an empty result means all were granted; permissions.length is
        // evaluated even when logging is off, so a null array throws NullPointerException here.
        DebugLog("permissions.length = " + permissions.length);

        ArrayList<String> list = new ArrayList();
        for (String permission: permissions) {
            boolean isGranted = AIUtils.checkPermission(context, permission);
            if (!isGranted) {
                list.add(permission);
            }
        }

        String[] notGrantedPermissions = list.toArray(new String[0]);
        DebugLog("notGrantedPermissions.length = " + notGrantedPermissions.length);

        return notGrantedPermissions;
    }

    /** getPermissions
     *
     */
    static String[] getPermissions(Context context) {
        // Starts from an empty array, which remains the result for a null context or an unknown
        // package; otherwise requestedPermissions from PackageInfo is returned as is.
        String permissions[] = {};

        do {
            if (context == null) {
                break;
            }

            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                // do nothing
                packageInfo = null;
            }

            if (packageInfo != null) {
                permissions = packageInfo.requestedPermissions;
            }
        } while (false);

        return permissions;
    }

    /** getPushNotificationEnabled
     *
     */
    static boolean getPushNotificationEnabled() {
        // Uses the app-wide context from AIBeaconApplication rather than a parameter and starts
        // from true, so a null context or a failure on the reflective legacy path reports
        // notifications as enabled.
        Context context = AIBeaconApplication.applicationContext;
        boolean enabled = true;
        if (context != null) {
            if (exitstsClass("androidx.core.app.ActivityCompat")) {
                // use AndroidX
                DebugLog("use AndroidX");
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                enabled = notificationManagerCompat.areNotificationsEnabled();
            } else {
                // use Support Library v4 (Legacy)
                DebugLog("use Support Library v4 (Legacy)");

                try {
                    Method methodFrom;
                    Method methodAreEnabled;
                    Class clazz = Class.forName("android.support.v4.app.NotificationManagerCompat");
                    methodFrom = clazz.getMethod("from", Context.class);
                    Object notificationManagerCompat = methodFrom.invoke(null, context);
                    methodAreEnabled = clazz.getMethod("areNotificationsEnabled");
                    methodAreEnabled.setAccessible(true);
                    enabled = (boolean)methodAreEnabled.invoke(notificationManagerCompat);

                } catch (Exception e) {
                    DebugLog("Exception: " + e.getClass().getName());
                    DebugLog("Exception: message = " + e.getMessage());
                }
            }
        } else {
            AILog.d("error: ApplicationContext is null");
        }

        return enabled;
    }

    /** getSharedPreference
     *
     */
    static SharedPreferences getSharedPreference(Context context) {
        // Returns the private "AIBeaconSDK" preferences file that getAndroidUuid and the
        // registration-token methods share; the result is null only when the context is null.
        SharedPreferences sharedPreferences = null;

        do {
            if (context == null) {
                DebugLog("context is null");
                break;
            }

            sharedPreferences = context.getSharedPreferences("AIBeaconSDK", Context.MODE_PRIVATE);
        } while (false);

        return sharedPreferences;
    }

    /** getStoredFcmRegistrationToken
     *
     */
    static String getStoredFcmRegistrationToken() {
        // Reads the token that storeFcmRegistrationToken saved; null means none was stored or
        // there is no application context. The log shows only whether a token exists, never its
        // value.
        String registrationToken = null;
        SharedPreferences sharedPreferences = getSharedPreference(AIBeaconApplication.applicationContext);
        if (sharedPreferences != null) {
            registrationToken = sharedPreferences.getString("StoredFcmRegistrationToken", null);
        }

        if (registrationToken == null) {
            DebugLog("registrationToken is null");
        }
        DebugLog("registrationToken = " + (registrationToken != null ? "(hidden)" : null));

        return registrationToken;
    }

    /** hasPermission
     *
     */
    static boolean hasPermission(Context context, String permission) {
        // Checks whether the manifest requests the permission, not whether it has been granted;
        // the comparison is exact and case-sensitive.
        boolean result = false;

        String[] permissions = getPermissions(context);

        for (String elem : permissions) {
            if (elem.equals(permission)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /** invokeMethod
     *
     */
    static Object invokeMethod(Object target, String method, Class[] parameterTypes, Object[] args) {
        // getDeclaredMethod finds only methods declared on target's own runtime class, private
        // ones included but not inherited ones. A null target, a void method, or any lookup or
        // invocation failure, including an exception thrown inside the method, gives null.
        Object ret = null;
        do {
            if (target == null) {
                break;
            }

            try {
                Method targetMethod = target.getClass().getDeclaredMethod(method, parameterTypes);
                targetMethod.setAccessible(true);
                ret = targetMethod.invoke(target, args);

            } catch (Exception e) {
                DebugLog("Exception: " + e.getClass().getName());
                DebugLog("Exception: message = " + e.getMessage());
            }

        } while (false);

        return ret;
    }

    /** isAllGrantedPermissions
     *
     */
    @TargetApi(Build.VERSION_CODES.M)
    static boolean isAllGrantedPermissions(String[] permissions, int[] grantResults) {
        // Walks grantResults and indexes permissions with the same position, so the two arrays
        // must be parallel; an empty grantResults returns true.
        for (int i = 0 ; i < grantResults.length ; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                DebugLog("'" + permissions[i] + "' permission was not granted");
                return false;
            }
        }

        DebugLog("all permissions granted");
        return true;
    }

    /** isDataSaverEnabled
     *
     */
    static boolean isDataSaverEnabled(Context context) {
        // Reports true only for RESTRICT_BACKGROUND_STATUS_ENABLED; DISABLED, WHITELISTED, any
        // other value, a null context, a missing service or a SecurityException all give false.
        boolean enabled = false;

        do {
            if (context == null) {
                DebugLog("context is null");
                break;
            }

            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                DebugLog("connectivityManager is null");
                break;
            }

            try {
                int networkRestrictionLevel = connectivityManager.getRestrictBackgroundStatus();

                if (networkRestrictionLevel == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED) {
                    // Data Saver disabled
                    DebugLog("data saver is disabled");

                } else if (networkRestrictionLevel == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED) {
                    // Data Saver enabled but this app whitelisted
                    DebugLog("data saver is enabled but whitelisted");

                } else if (networkRestrictionLevel == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                    // Data Saver enabled
                    // the app is not whitelisted
                    DebugLog("data saver is enabled");

                    enabled = true;
                }

            } catch(SecurityException e) {
                DebugLog("SecurityException: message = " + e.getMessage());
                AILog.w(e.getMessage());
            }
        } while (false);

        return enabled;
    }

    /** obj2HashMap
     *
     */
    public static HashMap<String, Object> obj2HashMap(Object obj) {
        // Returns obj itself when it is a HashMap, so changes to the result also change the
        // caller's map; anything else, null included, gets a new empty map, so the result is never
        // null.
        HashMap<String, Object> map = new HashMap<>();

        do {
            if (obj instanceof HashMap) {
                map = (HashMap<String, Object>) obj;
                break;
            }
        } while(false);

        return map;
    }

    /**
     * Only a Boolean qualifies; unlike the numeric converters, strings are not parsed.
     */
    public static boolean objectToBoolean(Object data, boolean defaultValue) {
        Boolean castData = objectToBoxedBoolean(data, null);
        return castData != null ? castData : defaultValue;
    }
    public static Boolean objectToBoxedBoolean(Object data, Boolean defaultValue) {
        Boolean castData = null;

        do {
            if (data instanceof Boolean) {
                castData = (Boolean)data;
                break;
            }
        } while (false);

        return castData != null ? castData : defaultValue;
    }
    /**
     * Only an exact Double or a parseable String converts; an Integer such as 5 is not widened and
     * yields defaultValue, unlike in getDoubleFromMap.
     */
    public static Double objectToBoxedDouble(Object data, Double defaultValue) {
        Double castData = null;

        do {
            if (data instanceof Double) {
                castData = (Double)data;
                break;
            }
            if (data instanceof String) {
                castData = stringToBoxedDouble((String)data, defaultValue);
                break;
            }
        } while (false);

        return castData != null ? castData : defaultValue;
    }
    /**
     * Accepts only a Long or a base-10 String; an Integer value is not widened and gives
     * defaultValue.
     */
    public static Long objectToBoxedLong(Object data, Long defaultValue) {
        Long castData = null;

        do {
            if (data instanceof Long) {
                castData = (Long)data;
                break;
            }
            if (data instanceof String) {
                castData = stringToBoxedLong((String)data, defaultValue);
                break;
            }
        } while (false);

        return castData != null ? castData : defaultValue;
    }

    /**
     * Passing null as the inner default means a null result can only mean no conversion, which
     * then maps to the primitive default.
     */
    public static double objectToDouble(Object data, double defaultValue) {
        Double castData = objectToBoxedDouble(data, null);
        return castData != null ? castData : defaultValue;
    }

    public static int objectToInt(Object data, int defaultValue) {
        Integer castData = objectToBoxedInt(data, null);
        return castData != null ? castData : defaultValue;
    }
    public static long objectToLong(Object data, long defaultValue) {
        Long castData = objectToBoxedLong(data, null);
        return castData != null ? castData : defaultValue;
    }

    /**
     * Runs the task inline when already on the main thread; posting and waiting there would block
     * the thread that has to process the post. From any other thread it posts to the main Looper
     * and blocks until the task returns.
     */
    static void performOnMainThread(final AICallbacks.Callable task) {
        Thread currentThread = Thread.currentThread();
        Thread mainThread = Looper.getMainLooper().getThread();
        if (currentThread.equals(mainThread)) {
            task.call();

        } else {
            final Semaphore semaphore = new Semaphore(0);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    task.call();

                    semaphore.release();
                }
            });

            try {
                // An interrupt ends the wait early, but the posted task still runs later on the
                // main thread.
                semaphore.acquire();
            } catch (InterruptedException e) {
                // do nothing.
            }
        }
    }

    /**
     * Stores only String and Integer values; null and every other type are at most logged and not
     * put, so the key stays absent or keeps any old value.
     */
    public static void putToBundle(Bundle bundle, String key, Object value) {
        do {
            if (value != null) {
                String className = value.getClass().getSimpleName();
                DebugLog("key = " + key + ", value = " + value + " (" + className + ")");
                if (value instanceof String) {
                    bundle.putString(key, value.toString());

                } else if (value instanceof Integer) {
                    bundle.putInt(key, (int) value);

                }
            } else {
                DebugLog("value = " + value);
            }
        } while (false);
    }

    /**
     * Asks the system to grant deniedPermissions from an Activity; title and message are only
     * logged. On the AndroidX path a launcher already registered on AIBeaconManager is used when
     * present, and requestCode then plays no part, since only ActivityCompat and the legacy path
     * receive it.
     */
    @TargetApi(Build.VERSION_CODES.M)
    static void requestPermission(Context activityContext, String[] deniedPermissions, int requestCode, String title, String message) {
        DebugLog("invoke");
        DebugLog("activityContext = " + activityContext);

        do {
            if (activityContext == null) {
                AILog.d("error: activityContext is null");
                break;
            }

            DebugLog("permissions = " + Arrays.toString(deniedPermissions));
            DebugLog("requestCode = " + requestCode);
            DebugLog("title = " + title);
            DebugLog("message = " + message);
            // deniedPermissions is dereferenced even when logging is off, so a null array throws
            // NullPointerException here.
            DebugLog("permissions.length = " + deniedPermissions.length);
            if (deniedPermissions.length > 0) {

                // A context that is not an Activity, such as the application context, makes cast
                // return null, and no request is made.
                Activity activity = cast(activityContext, Activity.class);
                DebugLog("activity = " + activity);
                if (activity != null) {

                    DebugLog("deniedPermissions = " + Arrays.toString(deniedPermissions));

                    if (exitstsClass("androidx.core.app.ActivityCompat")) {
                        // use AndroidX
                        DebugLog("use AndroidX");

                        // use activity-results api.
                        ActivityResultLauncher<String[]> registerForActivityResult = null;
                        try {
                            // Any failure while fetching the shared AIBeaconManager is logged, and
                            // the request falls back to ActivityCompat below.
                            AIBeaconManager sharedInstance = AIBeaconManager.sharedInstance();
                            registerForActivityResult = sharedInstance.requestPermissionsResultLauncher;
                        } catch (Exception e) {
                            String errorMsg = e.getClass().getName() + ": message = " + e.getMessage();
                            DebugLog(errorMsg);
                        }
                        if (registerForActivityResult != null) {
                            registerForActivityResult.launch(deniedPermissions);
                        } else {
                            ActivityCompat.requestPermissions(activity, deniedPermissions, requestCode);
                        }

                    } else {
                        // use Support Library v4 (Legacy)
                        DebugLog("use Support Library v4 (Legacy)");

                        // Any failure on the reflective legacy path leaves the request unsent and
                        // is only logged.
                        try {
                            // android.support.v4.app.ActivityCompatのクラスを取得する
                            Class<?> clazz = Class.forName("android.support.v4.app.ActivityCompat");
                            // 指定された名前とパラメータを持つメソッドオブジェクトを取得する
                            Method method = clazz.getMethod("requestPermissions", Activity.class, String[].class, int.class);
                            // メソッドを実行
                            method.invoke(null, activity, deniedPermissions, requestCode);

                        } catch (Exception e) {
                            DebugLog("Exception: " + e.getClass().getName());
                            DebugLog("Exception: message = " + e.getMessage());
                        }
                    }
                } else {
                    AILog.d("error: activity is null");
                }
            } else {
                DebugLog("permissions is empty");
            }
        } while (false);
    }

    static void storeFcmRegistrationToken(String registrationToken) {
        DebugLog("registrationToken = " + (registrationToken != null ? "(hidden)" : null));

        // A null token is ignored and does not clear the stored one; commit writes synchronously
        // and blocks until the value is saved.
        if (registrationToken != null) {
            SharedPreferences sharedPreferences = getSharedPreference(AIBeaconApplication.applicationContext);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("StoredFcmRegistrationToken", registrationToken);
                editor.commit();
            }
        }
    }

    /** stringToBoxedDouble
     *
     */
    public static Double stringToBoxedDouble(String data, Double defaultValue) {
        // Double.parseDouble trims surrounding whitespace and accepts forms such as "1e3", "NaN"
        // and "Infinity", so those give numbers rather than defaultValue.
        Double castData = null;
        try {
            if (data != null) {
                double doubleValue = Double.parseDouble(data);
                castData = doubleValue;
            }

        } catch (NumberFormatException e) {
            DebugLog("NumberFormatException: message = " + e.getMessage());
        }

        return castData != null ? castData : defaultValue;
    }

    /** stringToBoxedLong
     *
     */
    public static Long stringToBoxedLong(String data, Long defaultValue){
        // Long.parseLong rejects surrounding whitespace, so " 5" gives defaultValue, as do values
        // past the long range such as "9223372036854775808".
        Long castData = null;
        try {
            if (data != null) {
                long longValue = Long.parseLong(data);
                castData = longValue;
            }

        } catch (NumberFormatException e) {
            DebugLog("NumberFormatException: message = " + e.getMessage());
        }

        return castData != null ? castData : defaultValue;
    }

    public static double stringToDouble(String data, double defaultValue) {
        Double castData = stringToBoxedDouble(data, null);
        return castData != null ? castData.doubleValue() : defaultValue;
    }

    /**
     * compareVersion parses each version part through this method, so a part such as "2b" counts
     * as 0.
     */
    public static int stringToInt(String data, int defaultValue) {
        Integer castData = stringToBoxedInt(data, null);
        return castData != null ? castData.intValue() : defaultValue;
    }

    public static long stringToLong(String data, long defaultValue) {
        Long castData = stringToBoxedLong(data, null);
        return castData != null ? castData.longValue() : defaultValue;
    }

    /**
     * The cast to a type variable is erased, so nothing is checked here; a wrong T fails later,
     * where the caller uses the result as that type.
     */
    static <T> T uncheckedCast(Object object) {
        return (T)object;
    }
}
