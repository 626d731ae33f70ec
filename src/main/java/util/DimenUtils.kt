package util

import android.content.res.Resources
import androidx.annotation.DimenRes

object DimenUtils {
    /** The dimension [id] in pixels at the current density. */
    fun getDimension(resources: Resources, @DimenRes id: Int) = resources.getDimension(id)
}
