// Stand-in for the skeleton-screen loader library the app was built with: no registry serves a
// library with these calls. Until hide(), it shows a placeholder layout in place of a view, or as
// the items of a RecyclerView, inside io.supercharge's ShimmerLayout (served) for the shine.
package skeleton

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.supercharge.shimmerlayout.ShimmerLayout

/** A placeholder on screen: show() puts it in place, hide() gives the place back. */
interface SkeletonScreen {
    fun show()
    fun hide()
}

object Skeleton {
    fun bind(view: View) = SkeletonBuilder(view)

    fun forView(view: View) = SkeletonBuilder(view)

    fun forRecyclerView(recyclerView: RecyclerView) = SkeletonBuilder(recyclerView)
}

/**
 * Settings of one placeholder. A RecyclerView target shows [count] copies of the layout as its
 * items (through a placeholder adapter, the given adapter coming back on hide); any other view is
 * covered by the layout.
 */
class SkeletonBuilder(private val target: View) {
    private var adapter: RecyclerView.Adapter<*>? = null
    @LayoutRes private var layoutRes = 0
    private var count = 10
    @ColorRes private var colorRes: Int? = null
    private var animated = true
    private var frozen = true
    private var columns = 0

    fun adapter(adapter: RecyclerView.Adapter<*>?) = apply { this.adapter = adapter }

    fun layout(@LayoutRes layoutRes: Int) = apply { this.layoutRes = layoutRes }

    fun layoutRes(@LayoutRes layoutRes: Int) = layout(layoutRes)

    fun itemLayout(@LayoutRes layoutRes: Int) = layout(layoutRes)

    fun load(@LayoutRes layoutRes: Int) = layout(layoutRes)

    fun count(count: Int) = apply { this.count = count }

    fun itemCount(count: Int) = count(count)

    fun repeat(count: Int) = count(count)

    /** The shine's colour. */
    fun color(@ColorRes colorRes: Int) = apply { this.colorRes = colorRes }

    /** Whether the placeholder shines; without it the layout stands still. */
    fun shimmer(enabled: Boolean) = apply { animated = enabled }

    fun shimmerEnabled(enabled: Boolean) = shimmer(enabled)

    fun autoStart(enabled: Boolean) = shimmer(enabled)

    /** Whether the placeholder items may be scrolled; by default the list does not react to touch. */
    fun dynamicItems(enabled: Boolean) = apply { frozen = !enabled }

    /** Lays the placeholder items out in a grid of this many columns. */
    fun columns(columns: Int) = apply { this.columns = columns }

    fun show(): SkeletonScreen {
        val screen = if (target is RecyclerView) ListSkeleton(target, adapter ?: target.adapter) else ViewSkeleton(target)
        screen.show()
        return screen
    }

    fun build() = show()

    companion object {
        fun from(view: View) = SkeletonBuilder(view)

        fun forView(view: View) = SkeletonBuilder(view)

        fun loadView(view: View) = SkeletonBuilder(view)

        fun forRecyclerView(recyclerView: RecyclerView) = SkeletonBuilder(recyclerView)

        fun recyclerView(recyclerView: RecyclerView) = SkeletonBuilder(recyclerView)

        fun recycler(recyclerView: RecyclerView) = SkeletonBuilder(recyclerView)

        fun on(recyclerView: RecyclerView) = SkeletonBuilder(recyclerView)

        fun load(recyclerView: RecyclerView) = SkeletonBuilder(recyclerView)

        fun loadList(recyclerView: RecyclerView) = SkeletonBuilder(recyclerView)

        val shimmer get() = this

        val shimmerBuilder get() = this
    }

    /** The layout, wrapped in a shining ShimmerLayout unless shimmer is off. */
    private fun inflatePlaceholder(parent: ViewGroup): View {
        val layout = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        if (!animated) return layout
        return ShimmerLayout(parent.context).apply {
            colorRes?.let { setShimmerColor(ContextCompat.getColor(context, it)) }
            layoutParams = layout.layoutParams
            addView(layout)
            startShimmerAnimation()
        }
    }

    private inner class ViewSkeleton(private val view: View) : SkeletonScreen {
        private var placeholder: View? = null
        private var parent: ViewGroup? = null

        override fun show() {
            if (placeholder != null) return
            val parent = view.parent as? ViewGroup ?: return
            val placeholder = inflatePlaceholder(parent)
            val index = parent.indexOfChild(view)
            if (parent is ConstraintLayout) {
                // Other views stay constrained to the hidden view, which keeps its place.
                parent.addView(placeholder, index + 1, ConstraintLayout.LayoutParams(view.layoutParams as ConstraintLayout.LayoutParams))
                view.visibility = View.INVISIBLE
            } else {
                parent.removeViewAt(index)
                parent.addView(placeholder, index, view.layoutParams)
            }
            this.placeholder = placeholder
            this.parent = parent
        }

        override fun hide() {
            val placeholder = placeholder ?: return
            val parent = parent ?: return
            (placeholder as? ShimmerLayout)?.stopShimmerAnimation()
            val index = parent.indexOfChild(placeholder)
            parent.removeView(placeholder)
            if (view.parent == null) {
                parent.addView(view, index, view.layoutParams)
            } else if (view.visibility == View.INVISIBLE) {
                view.visibility = View.VISIBLE
            }
            this.placeholder = null
            this.parent = null
        }
    }

    private inner class ListSkeleton(
        private val recyclerView: RecyclerView,
        private val contentAdapter: RecyclerView.Adapter<*>?
    ) : SkeletonScreen {
        private var shown = false
        private var contentLayoutManager: RecyclerView.LayoutManager? = null
        private val touchBlocker = object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent) = true
        }

        override fun show() {
            if (shown) return
            shown = true
            if (columns > 0) {
                contentLayoutManager = recyclerView.layoutManager
                recyclerView.layoutManager = GridLayoutManager(recyclerView.context, columns)
            }
            recyclerView.adapter = PlaceholderAdapter()
            if (frozen) recyclerView.addOnItemTouchListener(touchBlocker)
        }

        override fun hide() {
            if (!shown) return
            shown = false
            recyclerView.removeOnItemTouchListener(touchBlocker)
            contentLayoutManager?.let { recyclerView.layoutManager = it }
            contentLayoutManager = null
            recyclerView.adapter = contentAdapter
        }
    }

    private inner class PlaceholderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = count

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(inflatePlaceholder(parent)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
    }
}
