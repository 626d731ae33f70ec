/*
 * Gives every item an 11dp left offset and no right offset. Adapter positions 0 and 1 get a 16dp
 * top offset and all others 20dp. The three values are converted to pixels once, from the
 * application's display metrics.
 */
package app.decoration

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.WespoApplication

class TopAndSideDecoration : RecyclerView.ItemDecoration() {

    private val firstRowTop: Int
    private val otherRowTop: Int
    private val sideOffset: Int

    init {
        val displayMetrics =
            WespoApplication.appContext.resources.displayMetrics
        // applyDimension multiplies by the density and toInt() truncates, e.g. 11dp at density 1.5
        // is 16.5, stored as 16.
        firstRowTop =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16f,
                displayMetrics
            ).toInt()
        otherRowTop =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                displayMetrics
            ).toInt()
        sideOffset =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                11f,
                displayMetrics
            ).toInt()
    }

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

        // Positions below 2 form the first row; NO_POSITION (-1) also falls here and gets
        // firstRowTop. The bottom offset stays as super left it.
        outRect.top =
            if (parent.getChildAdapterPosition(view) <
                2
            ) {
                firstRowTop
            } else {
                otherRowTop
            }
        outRect.left = sideOffset
        outRect.right = 0
    }

    companion object
}
