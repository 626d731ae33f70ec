/*
 * Publishes app launcher shortcuts through the AndroidX compat shortcut API. Each ShortcutType
 * object wraps a ShortcutInfo that supplies an id, a label from string resources, an icon from a
 * mipmap resource and an ACTION_VIEW intent for a target activity. addShortcut resolves those
 * through the given Context, builds a ShortcutInfoCompat and pushes it as a dynamic shortcut.
 */
package app.analytics

import android.content.Context
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.activity.OfflineBarcodeActivity
import jp.co.selvibex.wespo.activity.SplashActivity

class ShortcutHelper {
    /**
     * Each subtype carries the data that addShortcut turns into a launcher shortcut.
     */
    sealed class ShortcutType(val info: ShortcutInfo) {
        object OfflineBarcodeShortcut : ShortcutType(info = object : ShortcutInfo() {
            override val id = "OfflineBarcode"

            override fun getShortLabel(context: Context): String {
                return context.getString(R.string.app_shortcut_offline_barcode)
            }

            override fun createIcon(context: Context): IconCompat {
                return IconCompat.createWithResource(context, R.mipmap.app_icon_barcode)
            }

            override fun createIntent(context: Context): Intent {
                return Intent(context, OfflineBarcodeActivity::class.java).apply {
                    // An action is required here because the shortcut builder rejects a launch
                    // intent that has none.
                    action = Intent.ACTION_VIEW
                }
            }
        })

        /**
         * Differs from OfflineBarcodeShortcut only in the activity its intent opens; the id, label
         * and icon are the same.
         */
        object SplashBarcodeShortcut : ShortcutType(info = object : ShortcutInfo() {
            override val id = "OfflineBarcode"

            override fun getShortLabel(context: Context): String {
                return context.getString(R.string.app_shortcut_offline_barcode)
            }

            override fun createIcon(context: Context): IconCompat {
                return IconCompat.createWithResource(context, R.mipmap.app_icon_barcode)
            }

            override fun createIntent(context: Context): Intent {
                return Intent(context, SplashActivity::class.java).apply {
                    action = Intent.ACTION_VIEW
                }
            }
        })
    }

    /**
     * Members take a Context so that resources are resolved only when addShortcut runs, not when
     * the objects are created.
     */
    abstract class ShortcutInfo {
        abstract val id: String
        abstract fun getShortLabel(context: Context): String
        abstract fun createIcon(context: Context): IconCompat
        abstract fun createIntent(context: Context): Intent
    }

    companion object {
        /**
         * Each call builds the label, icon and intent afresh from the given Context, so nothing is
         * cached between calls.
         */
        fun addShortcut(context: Context, shortcutType: ShortcutType) {
            ShortcutInfoCompat
                .Builder(context, shortcutType.info.id)
                .apply {
                    setShortLabel(shortcutType.info.getShortLabel(context))
                    setIcon(shortcutType.info.createIcon(context))
                    setIntent(shortcutType.info.createIntent(context))
                }
                .build()
                .let { shortcutInfo -> ShortcutManagerCompat.pushDynamicShortcut(context, shortcutInfo) }
        }
    }
}
