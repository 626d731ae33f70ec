/*
 * Shows placeholder rows while content loads. isShimmering decides whether the list has 10 rows or
 * none. It also decides whether bind starts or stops the ShimmerLayout animations it finds by
 * walking each row's view tree. showSkeleton and hideSkeleton flip the flag and refresh the whole
 * list. Each row's container is clipped to a 4dp rounded outline.
 */
package app.adapter

import android.annotation.SuppressLint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import io.supercharge.shimmerlayout.ShimmerLayout
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication

class ShimmerSkeletonAdapter : RecyclerView.Adapter<ShimmerSkeletonAdapter.SkeletonViewHolder>() {
    companion object {
        private const val SHIMMERING_ITEM_COUNT = 10
    }

    /**
     * Starts false, so the list is empty until showSkeleton is called.
     */
    private var isShimmering = false

    // カスタム角丸を適用
    private val roundedCornerOutlineProvider: ViewOutlineProvider = RoundedOutlineProvider()

    inner class SkeletonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // シマーリングの開始
    @SuppressLint("NotifyDataSetChanged")
    fun showSkeleton() {
        isShimmering = true
        notifyDataSetChanged() // スケルトン表示に切り替え
    }

    // シマーリングの停止
    @SuppressLint("NotifyDataSetChanged")
    fun hideSkeleton() {
        isShimmering = false
        // The item count drops to 0, so every skeleton row is removed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (isShimmering) SHIMMERING_ITEM_COUNT else 0  // シマー中は10項目、非シマー中は0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkeletonViewHolder {
        val itemView = LayoutInflater.from(WespoApplication.getAppContext()).inflate(R.layout.item_reward_retained_skeleton, parent, false)
        // The rounded outline is set once when the row is created, not on each bind.
        itemView.findViewById<ConstraintLayout>(ViewIds.skeletonContainer).apply {
            outlineProvider = roundedCornerOutlineProvider
        }
        return SkeletonViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SkeletonViewHolder, position: Int) {
        if (isShimmering) holder.itemView.startShimmerRecursive() else holder.itemView.stopShimmerRecursive()
    }

    /**
     * Recursion stops at the first ShimmerLayout on each branch without searching its children,
     * and leaf views that are not ShimmerLayout are ignored.
     */
    private fun View.startShimmerRecursive() {
        if (this is ShimmerLayout) {
            startShimmerAnimation()
        } else if (this is ViewGroup) {
            for (child in children) {
                child.startShimmerRecursive()
            }
        }
    }

    private fun View.stopShimmerRecursive() {
        if (this is ShimmerLayout) {
            stopShimmerAnimation()
        } else if (this is ViewGroup) {
            for (child in children) {
                child.stopShimmerRecursive()
            }
        }
    }

    class RoundedOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: android.graphics.Outline?) {
            view?.let {
                // Converts 4dp to pixels with the screen density; e.g. a density of 2.0 gives 8px.
                val cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, view.resources.displayMetrics)
                outline?.setRoundRect(0, 0, view.width, view.height, cornerRadius)
                // Clipping is turned on so the view's content is drawn only inside the rounded
                // outline.
                view.clipToOutline = true
            }
        }
    }
}
