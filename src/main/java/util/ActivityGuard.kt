package util

import android.app.Activity

object ActivityGuard {
    /** An activity that is finishing or destroyed must not start new loads. */
    fun isBlocked(activity: Activity) = activity.isFinishing || activity.isDestroyed
}
