/*
 * Sets the insets of each item in a two-column grid from its adapter position. Even positions get
 * the large padding on the outer left and half the small padding on the inner right, and odd
 * positions mirror that. Rows after the first get a small top inset.
 */
package app.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication

class GridItemDecoration : RecyclerView.ItemDecoration() {

    private val smallPadding =
        WespoApplication.appContext.resources.getDimensionPixelOffset(
            R.dimen.padding_12dp
        )
    private val largePadding =
        WespoApplication.appContext.resources.getDimensionPixelOffset(
            R.dimen.padding_20dp
        )

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        val position = parent.getChildAdapterPosition(view)

        // Positions 0 and 1 are the first row. The 4dp offset is read from resources on every
        // call, unlike the two fields.
        val topInset = if (position < 2) {
            0
        } else {
            WespoApplication.appContext.resources.getDimensionPixelOffset(
                R.dimen.padding_4dp
            )
        }

        // The gap between columns is two halves of smallPadding, e.g. 24px becomes 12 + 12 = 24px.
        // NO_POSITION (-1) gives -1 % 2 == -1, so such a view takes the else branch.
        if (position % 2 == 0) {
            outRect.set(
                largePadding,
                topInset,
                smallPadding / 2,
                0
            )
        } else {
            outRect.set(
                smallPadding / 2,
                topInset,
                largePadding,
                0
            )
        }
    }

    companion object
}
