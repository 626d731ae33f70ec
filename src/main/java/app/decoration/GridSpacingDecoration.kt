/*
 * Spaces grid items horizontally so that items in the outer columns get the full offset against
 * the list edge, while neighbouring items split the offset between them, half on each side.
 */
package app.decoration

import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.WespoApplication

class GridSpacingDecoration(@DimenRes private val offsetResId: Int) : RecyclerView.ItemDecoration() {

    private val offsetPx = WespoApplication.appContext.resources.getDimensionPixelOffset(offsetResId)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        // The column is derived as adapter position modulo span count, which counts every item as
        // taking exactly one span.
        val position = parent.getChildAdapterPosition(view)
        // The cast throws if the list uses any layout manager other than GridLayoutManager.
        val layoutManager = parent.layoutManager as GridLayoutManager
        // Example with offsetPx 16: remainder 0 gets 16 left and 8 right, remainder spanCount - 1 gets 8 left
        // and 16 right, and any other remainder gets 8 on each side.
        when (position % layoutManager.spanCount) {
            // With a span count of 1 every remainder is 0, so each item takes this branch and gets
            // the full left offset and half the right.
            0 -> outRect.set(offsetPx, 0, offsetPx / 2, 0)
            layoutManager.spanCount - 1 -> outRect.set(offsetPx / 2, 0, offsetPx, 0)
            else -> outRect.set(offsetPx / 2, 0, offsetPx / 2, 0)
        }
    }
}
