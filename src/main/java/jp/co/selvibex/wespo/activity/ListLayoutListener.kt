/*
 * Measures the group list after its first non-empty layout and stores its height plus a 20dp
 * margin as the activity's listHeight; on the first measurement it also hides the list, so the
 * area starts collapsed.
 */
package jp.co.selvibex.wespo.activity

import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R

internal class ListLayoutListener(
    private val v: View,
    private val act: AppNotificationSettingActivity
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (v.measuredWidth <= 0 || v.measuredHeight <= 0) {
            return
        }

        v.viewTreeObserver.removeOnGlobalLayoutListener(this)

        // list height including its bottom margin
        act.listHeight = (v as RecyclerView).let {
            it.height + it.resources.getDimension(R.dimen.margin_20dp).toInt()
        }

        if (!act.listMeasured) {
            v.visibility = View.GONE
            act.listMeasured = true
        }
    }
}
