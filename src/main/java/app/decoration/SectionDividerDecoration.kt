/*
 * Separates list items with divider-colored bands: one below every item, plus one above the first
 * item so the list is closed off top and bottom. getItemOffsets reserves the same heights that
 * onDraw fills.
 */
package app.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication

class SectionDividerDecoration(@DimenRes private val offsetResId: Int) : RecyclerView.ItemDecoration() {

    private val offsetPx = WespoApplication.appContext.resources.getDimensionPixelOffset(offsetResId)

    private val dividerPaint: Paint = Paint().apply {
        color = WespoApplication.appContext.getColor(R.color.divider)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        // With offsetPx 2, the first item gets 2 px above and 2 below, and every later item gets
        // only 2 below, so bands never double up between items.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(0, offsetPx, 0, offsetPx)
        }
        else {
            outRect.set(0, 0, 0, offsetPx)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) == 0) {
                // Bands span the full list width from x 0 and are drawn at each child's laid-out
                // top and bottom, ignoring any translation.
                c.drawRect(Rect(0, child.top - offsetPx, parent.width, child.top), dividerPaint)
                c.drawRect(Rect(0, child.bottom, parent.width, child.bottom + offsetPx), dividerPaint)
            }
            else {
                c.drawRect(Rect(0, child.bottom, parent.width, child.bottom + offsetPx), dividerPaint)
            }
        }
    }
}
