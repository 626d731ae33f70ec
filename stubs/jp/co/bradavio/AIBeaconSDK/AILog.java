// Stand-in for AILog of the AIBeacon SDK (jp.co.bradavio.AIBeaconSDK), whose library can't be had:
// the SDK's log, written to Android's log under the tag "AIBeaconSDK" with the calling class,
// method and line. Debug lines are written when the SDK is built for debugging or the app turned
// the manager's debug switch on; warnings and errors always.
package jp.co.bradavio.AIBeaconSDK;

import android.util.Log;

final class AILog {

    private AILog() {
    }

    static void d(String message) {
        log(Log.DEBUG, message, 0);
    }

    /** @param stackOffset frames to skip above the caller for the place shown; negative shows none */
    static void d(String message, int stackOffset) {
        log(Log.DEBUG, message, stackOffset);
    }

    static void w(String message) {
        log(Log.WARN, message, 0);
    }

    static void w(String message, int stackOffset) {
        log(Log.WARN, message, stackOffset);
    }

    static void e(String message) {
        log(Log.ERROR, message, 0);
    }

    private static void log(int priority, String message, int stackOffset) {
        if (priority < Log.WARN && !BuildConfig.DEBUG && !AIBeaconManager.sharedInstance().isDebugEnabled) {
            return;
        }
        String place = "";
        // Frames: getStackTrace, log, the public method, its caller.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int index = 3 + stackOffset;
        if (stackOffset >= 0 && index < stack.length) {
            String className = stack[index].getClassName();
            place = className.substring(className.lastIndexOf('.') + 1) + "#" + stack[index].getMethodName()
                    + ":" + Math.max(stack[index].getLineNumber(), 0) + " ";
        }
        Log.println(priority, AIDefines.kAIModuleName, place + message);
    }
}
