package app.adapter

import android.util.DisplayMetrics
import jp.co.selvibex.wespo.WespoApplication

// True when the current display density differs from the device's stable density.
internal object DensityCheck : () -> Boolean {
    /**
     * Changing the display size makes densityDpi differ from DENSITY_DEVICE_STABLE.
     */
    override fun invoke(): Boolean {
        return (WespoApplication.appContext.resources.displayMetrics.densityDpi !=
            DisplayMetrics.DENSITY_DEVICE_STABLE)
    }
}
