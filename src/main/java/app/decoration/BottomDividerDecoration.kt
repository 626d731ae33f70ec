/*
 * Reserves a fixed strip below every list item and paints it in the divider color, so rows are
 * separated by a solid band. The strip height comes from a dimension resource resolved once at
 * construction, and onDraw fills exactly the space that getItemOffsets reserved.
 */
package app.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication

class BottomDividerDecoration(@DimenRes private val offsetResId: Int) : RecyclerView.ItemDecoration() {

    private val offsetPx = WespoApplication.appContext.resources.getDimensionPixelOffset(offsetResId)

    private val dividerPaint: Paint = Paint().apply {
        color = WespoApplication.appContext.getColor(R.color.divider)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.set(0, 0, 0, offsetPx)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        parent.children.forEach {
            // Only downward translation moves the band with its item; an item translated upward
            // keeps its band at the laid-out bottom edge.
            val translationY = if (it.translationY > 0) it.translationY else 0f
            c.drawRect(Rect(parent.left, (it.bottom + translationY).toInt(), parent.right, (it.bottom + translationY).toInt() + offsetPx), dividerPaint)
        }
    }
}
