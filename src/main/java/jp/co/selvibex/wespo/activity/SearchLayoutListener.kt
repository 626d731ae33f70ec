/*
 * Waits for the toggle button's first non-empty layout, then stores its height plus a 32dp margin
 * as the activity's collapsedHeight and stops listening.
 */
package jp.co.selvibex.wespo.activity

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import jp.co.selvibex.wespo.R

internal class SearchLayoutListener(
    private val v: View,
    private val act: AppNotificationSettingActivity
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (v.measuredWidth <= 0 || v.measuredHeight <= 0) {
            return
        }

        v.viewTreeObserver.removeOnGlobalLayoutListener(this)

        // save the initial height
        act.collapsedHeight = (v as TextView).let {
            it.height + it.resources.getDimension(R.dimen.margin_32dp).toInt()
        }
    }
}
