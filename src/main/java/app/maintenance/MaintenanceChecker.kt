package app.maintenance

import androidx.fragment.app.FragmentActivity

/**
 * Tells whether a screen shows a maintenance dialog: the 200/10 dialog (tag "maintenance") or the
 * full-screen MaintenanceDialog (tag "FullScreenDialogBaseFragment") that SplashActivity shows.
 */
object MaintenanceChecker {
    fun isMaintenance(activity: FragmentActivity): Boolean =
        listOf("maintenance", "FullScreenDialogBaseFragment").any {
            activity.supportFragmentManager.findFragmentByTag(it) != null
        }
}
