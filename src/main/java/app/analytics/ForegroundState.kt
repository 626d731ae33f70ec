/*
 * Classifies the app's visibility through ActivityManager as Idle when there is no app task or no
 * top activity, and otherwise as Foreground or Background carrying the top activity's class name.
 * currentState takes that name from the first app task, then checks running process importance to
 * choose between the two. Foreground and Background compare by class name only, so equality tells
 * whether the state or the top activity changed.
 */
package app.analytics

import android.app.ActivityManager
import android.content.Context

sealed class ForegroundState(open val topActivityClassName: String?) {
    object Idle : ForegroundState(null)

    /**
     * Two Foreground values with the same class name are equal; a Foreground never equals a
     * Background, even with the same name.
     */
    class Foreground(override val topActivityClassName: String) : ForegroundState(topActivityClassName) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Foreground) return false

            if (topActivityClassName != other.topActivityClassName) return false

            return true
        }

        override fun hashCode(): Int {
            return topActivityClassName.hashCode()
        }

        override fun toString(): String {
            return "FOREGROUND(topActivityClassName=$topActivityClassName)"
        }
    }

    class Background(override val topActivityClassName: String) : ForegroundState(topActivityClassName) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Background) return false

            if (topActivityClassName != other.topActivityClassName) return false

            return true
        }

        override fun hashCode(): Int {
            return topActivityClassName.hashCode()
        }

        override fun toString(): String {
            return "BACKGROUND(topActivityClassName=$topActivityClassName)"
        }
    }

    companion object {
        fun currentState(context: Context): ForegroundState {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            if (!hasAppTasks(activityManager)) {
                return Idle
            }

            // Only the first app task is looked at; a task without a top activity counts as Idle.
            val className = activityManager.appTasks[0].taskInfo.topActivity?.className ?: return Idle

            return if (isAppInForeground(activityManager)) Foreground(className)
            else Background(className)
        }

        private fun hasAppTasks(activityManager: ActivityManager) = activityManager.appTasks.size > 0

        /**
         * Returns true as soon as any running process that lists at least one package has
         * foreground importance, and false when none does.
         */
        private fun isAppInForeground(activityManager: ActivityManager): Boolean {
            for (appProcess in activityManager.runningAppProcesses) {
                for (packageName in appProcess.pkgList) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true
                    }
                }
            }

            return false
        }
    }
}
