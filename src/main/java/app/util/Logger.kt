package app.util

import android.util.Log

/**
 * The app's log. Every entry goes to android.util.Log under one tag; throwables are written with
 * their stack trace.
 */
object Logger {
    private const val TAG = "wespo"

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun d(t: Throwable) {
        Log.d(TAG, t.toString(), t)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun warn(message: String) {
        Log.w(TAG, message)
    }

    fun logWarning(t: Throwable) {
        Log.w(TAG, t.toString(), t)
    }

    fun error(message: String) {
        Log.e(TAG, message)
    }

    fun error(t: Throwable) {
        Log.e(TAG, t.toString(), t)
    }

    fun e(t: Throwable, message: String) {
        Log.e(TAG, message, t)
    }

    fun logError(message: String) {
        Log.e(TAG, message)
    }

    fun logError(t: Throwable) {
        Log.e(TAG, t.toString(), t)
    }

    /** Records a failure that the caller handles and goes on from. */
    fun record(t: Throwable) {
        Log.w(TAG, t.toString(), t)
    }

    /** A message, formatted with String.format when arguments are given. */
    fun log(message: String, vararg args: Any?) {
        Log.d(TAG, if (args.isEmpty()) message else String.format(message, *args))
    }

    fun log(t: Throwable) {
        Log.d(TAG, t.toString(), t)
    }
}

fun Throwable.logError() = Logger.logError(this)

fun Throwable.logW() = Logger.logWarning(this)

fun Throwable.logException() = Logger.error(this)
