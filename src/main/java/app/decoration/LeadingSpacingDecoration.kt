/*
 * Adds a fixed leading gap before every list item except the first, so items are spaced apart
 * without an offset at the start of the list.
 */
package app.decoration

import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.WespoApplication

class LeadingSpacingDecoration(@DimenRes private val offsetResId: Int) : RecyclerView.ItemDecoration() {

    private val offsetPx = WespoApplication.appContext.resources.getDimensionPixelOffset(offsetResId)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        // A removed item reports NO_POSITION (-1), which falls to the else branch and still gets
        // the gap.
        if (parent.getChildAdapterPosition(view) == 0) {
           outRect.set(0, 0, 0, 0)
        }
        else {
            outRect.set(offsetPx, 0, 0, 0)
        }
    }
}
