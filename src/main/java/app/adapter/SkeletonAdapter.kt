/*
 * Shows placeholder coupon rows with a shimmer animation while real content loads. The adapter
 * reports no rows until showShimmer sets the shimmering flag. It then reports itemCount rows (10
 * unless setItemCount was called), and hideShimmer drops back to zero; both calls notify a full
 * data change. Each bound row has every ShimmerLayout in its view tree started, found by walking
 * ViewGroups recursively. Each inflated row gets the two shared outline providers, which round its
 * top and bottom skeleton blocks.
 */
package app.adapter

import android.annotation.SuppressLint
import android.graphics.Outline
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

class SkeletonAdapter : RecyclerView.Adapter<SkeletonAdapter.SkeletonViewHolder>() {

    companion object {}

    private var shimmering = false
    private val extendedOutline = TopOutlineProvider()
    private val shiftedOutline = BottomOutlineProvider()
    private var itemCount = 10

    private fun startShimmer(view: View) {
        when (view) {
            is ShimmerLayout -> view.startShimmerAnimation()
            is ViewGroup -> view.children.forEach { startShimmer(it) }
        }
    }

    private fun stopShimmer(view: View) {
        when (view) {
            is ShimmerLayout -> view.stopShimmerAnimation()
            is ViewGroup -> view.children.forEach { stopShimmer(it) }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun showShimmer() {
        shimmering = true
        notifyDataSetChanged()
    }

    override fun getItemCount() = if (shimmering) itemCount else 0

    /**
     * Rounds only the top corners: the rect is r pixels taller than the view, so its lower rounded
     * corners fall outside and are clipped away. r is 4dp, e.g. 8px on a display density of 2.
     */
    class TopOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            view?.let {
                val r = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, it.resources.displayMetrics)
                outline?.setRoundRect(0, 0, it.width, it.height + r.toInt(), r)
                it.clipToOutline = true
            }
        }
    }

    /**
     * Mirrors the top provider: the rect starts r pixels above the view, so only the bottom
     * corners show as rounded.
     */
    class BottomOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            view?.let {
                val r = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, it.resources.displayMetrics)
                outline?.setRoundRect(0, -r.toInt(), it.width, it.height, r)
                it.clipToOutline = true
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun hideShimmer() {
        shimmering = false
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SkeletonViewHolder, position: Int) {
        if (shimmering) {
            holder.itemView.let { startShimmer(it) }
        } else {
            holder.itemView.let { stopShimmer(it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkeletonViewHolder {
        val view = LayoutInflater.from(WespoApplication.appContext)
            .inflate(R.layout.item_coupon_skeleton, parent, false).apply {
            findViewById<View>(ViewIds.skeletonTop).outlineProvider = extendedOutline
            findViewById<ConstraintLayout>(ViewIds.skeletonBottom).outlineProvider = shiftedOutline
        }
        return SkeletonViewHolder(view)
    }

    /**
     * Does not notify, so a new count appears only after the next showShimmer or another full
     * refresh.
     */
    fun setItemCount(count: Int) {
        this.itemCount = count
    }

    inner class SkeletonViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
