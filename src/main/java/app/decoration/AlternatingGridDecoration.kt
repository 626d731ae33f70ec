/*
 * Sets the insets of each item in a two-column list from its adapter position. Even positions get
 * the full padding on the left and half on the right, and odd positions the reverse, so two
 * neighbours meet with one full padding between them. Only the first two positions get no top
 * inset.
 */
package app.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication

class AlternatingGridDecoration : RecyclerView.ItemDecoration() {

    private val padding =
        WespoApplication.appContext.resources.getDimensionPixelOffset(
            R.dimen.padding_20dp
        )

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(
            outRect,
            view,
            parent,
            state
        )

        val position = parent.getChildAdapterPosition(view)

        val top = if (position < 2) {
            0
        } else {
            padding
        }

        // For RecyclerView.NO_POSITION (-1), -1 % 2 is -1 in Kotlin, so neither branch runs and
        // outRect keeps the zeros set by super.
        when (position % 2) {
            0 -> {
                outRect.set(
                    padding,
                    top,
                    padding / 2,
                    0
                )
            }
            1 -> {
                outRect.set(
                    padding / 2,
                    top,
                    padding,
                    0
                )
            }
        }
    }
}
