@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")
package app.compat

import kotlin.internal.PlatformImplementations as SuppressionBase

/**
 * Uses Throwable.addSuppressed when the Android SDK level, read through reflection, is at least 19.
 */
open class SuppressionCompat : SuppressionBase() {

    private object SdkVersion {
        /**
         * Null when the class or field can't be read, the value isn't an Int, or it isn't
         * positive. It is read once, on first access.
         */
        val sdkInt: Int? = runCatching {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        }.getOrNull()?.takeIf { it > 0 }
    }

    private fun isSdkAtLeast(api: Int): Boolean {
        val sdk = SdkVersion.sdkInt
        // An unknown SDK version counts as new enough.
        return sdk?.let { it >= api } ?: true
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }
}
