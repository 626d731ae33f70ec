/*
 * Gives every RecyclerView child left and top offsets. Only the adapter's last current item also
 * gets a right offset equal to leftSpacing, so the row ends with the same gap it starts with.
 */
package jp.co.selvibex.wespo.fragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.adapter.StaffStartAdapter

/**
 * 各項目に左・上スペーシングを適用し、最後の項目には右スペーシングも付ける ItemDecoration。
 * @param leftSpacing 左右パディング
 * @param topSpacing 上部スペーシング
 */
class SpacingDecoration(
    private val leftSpacing: Int,
    private val topSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val pos = parent.getChildAdapterPosition(view)
        // Fails at runtime unless the RecyclerView's adapter is a StaffStartAdapter.
        val adapter = parent.adapter as StaffStartAdapter

        // A view being removed reports NO_POSITION (-1), and an empty list also has lastIndex -1,
        // so such a view gets the right offset.
        if (pos == adapter.currentItems.lastIndex) {
            outRect.set(leftSpacing, topSpacing, leftSpacing, 0)
        } else {
            outRect.set(leftSpacing, topSpacing, 0, 0)
        }
    }
}
