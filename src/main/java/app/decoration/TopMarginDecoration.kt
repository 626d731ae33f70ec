/*
 * Puts the 16dp margin resource above every item, with no other offset.
 */
package app.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication

class TopMarginDecoration : RecyclerView.ItemDecoration() {
  private val margin = WespoApplication.appContext.resources.getDimensionPixelOffset(R.dimen.margin_16dp)

  override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    super.getItemOffsets(outRect, view, parent, state)

    // Both branches set the same rect, so position 0 and NO_POSITION get the same top margin as
    // every other item.
    when (parent.getChildAdapterPosition(view)) {
      0 -> outRect.set(0, margin, 0, 0)
      else -> outRect.set(0, margin, 0, 0)
    }
  }
}
