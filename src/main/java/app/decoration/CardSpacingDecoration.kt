package app.decoration

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Spacing for the two-column card grid. A card gets the spacing on its outer side, half of it on
 * the inner side and the spacing below it; full-span rows (section headers and footers) get no
 * side inset. The positions given to setItems get more room: the first row of a list without
 * sections and each section header get the spacing above, each section footer the spacing below.
 */
class CardSpacingDecoration(private val spacingDp: Float = 16f) : RecyclerView.ItemDecoration() {

    enum class Type { TopWithoutSection, Header, Footer }

    class Item(val position: Int, val type: Type)

    private var types: Map<Int, Type> = emptyMap()

    fun setItems(items: List<Item>) {
        types = items.associate { it.position to it.type }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, spacingDp, view.resources.displayMetrics
        ).toInt()
        val params = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams
        if (params != null && !params.isFullSpan) {
            if (params.spanIndex == 0) {
                outRect.set(spacing, 0, spacing / 2, spacing)
            } else {
                outRect.set(spacing / 2, 0, spacing, spacing)
            }
        }
        when (types[parent.getChildAdapterPosition(view)]) {
            Type.TopWithoutSection, Type.Header -> outRect.top = spacing
            Type.Footer -> outRect.bottom = spacing
            null -> {}
        }
    }
}
