/*
 * Returns true when the view's current densityDpi differs from the device's stable default
 * density.
 */
package jp.co.selvibex.wespo.view

import android.util.DisplayMetrics

/**
 * 表示密度が端末標準から変更されているかを判定する
 */
internal class ServiceAreaDensityCheck(private val view: ServiceAreaView): () -> Boolean {
    override fun invoke(): Boolean {
        return view.resources.displayMetrics
                .densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE
    }
}
