/*
 * Adds the padding above the first item and below the last item, and leaves every other item with
 * no offset.
 */
package app.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication

class EdgePaddingDecoration : RecyclerView.ItemDecoration() {

    private val padding =
        WespoApplication.appContext.resources.getDimensionPixelOffset(
            R.dimen.padding_18dp
        )

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        // With no adapter, lastIndex is -1. With a single item, position 0 matches the first
        // branch before lastIndex, so that item gets only the top padding and no bottom padding.
        val lastIndex = (parent.adapter?.itemCount ?: 0) - 1
        val position = parent.getChildAdapterPosition(view)

        when (position) {
            0 -> outRect.set(
                0,
                padding,
                0,
                0
            )
            lastIndex -> outRect.set(
                0,
                0,
                0,
                padding
            )
        }
    }
}
