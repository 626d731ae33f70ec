/*
 * Horizontal banner strip: a ConstraintLayout that inflates view_banner and feeds its
 * banner_recycler from one BannerAdapter. setBannerList replaces the adapter's banners and hides
 * the whole view when there are none. showSkeleton and hideSkeleton cover the list with
 * placeholder rows while data loads. Taps reach whatever OnBannerClickListener is set at the time
 * of the click.
 */
package jp.co.selvibex.wespo.view

import app.adapter.BannerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.BannerList
import skeleton.Skeleton
import skeleton.SkeletonScreen

class BannerView
constructor(context: Context, attrs: AttributeSet?, defStyle: Int) :
    ConstraintLayout(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    interface OnBannerClickListener {
        fun onBannerClick(banner: BannerList.Banner)
    }

    private val bannerAdapter by lazy {
        // The listener is read on each click, so setting or clearing it later needs no new
        // adapter.
        BannerAdapter { banner -> onBannerClickListener?.onBannerClick(banner) }
    }
    private var skeletonScreen: SkeletonScreen? = null
    private var onBannerClickListener: OnBannerClickListener? = null

    init {
        inflate(context, R.layout.view_banner, this)
        // Reads bannerAdapter, so the lazy adapter is created during construction.
        setupRecycler(context)
    }

    fun setBannerList(list: BannerList) {
        setBannerList(list.banners)
    }

    fun setBannerList(list: List<BannerList.Banner>) {
        bannerAdapter.banners = list
        // An empty list collapses the view to GONE so it takes no space; a later non-empty list
        // shows it again.
        visibility = if (list.isEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    private fun setupRecycler(context: Context) {
        findViewById<RecyclerView>(ViewIds.banner_recycler).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = bannerAdapter
        }
    }

    fun showSkeleton() {
        // Returns early while a skeleton is bound, so repeated calls do not bind twice.
        if (skeletonScreen != null) return
        // Shows 10 placeholder items from item_banner_view_skeleton through the same adapter until
        // hideSkeleton.
        skeletonScreen = Skeleton.bind(findViewById<RecyclerView>(ViewIds.banner_recycler))
            .adapter(bannerAdapter)
            .itemLayout(R.layout.item_banner_view_skeleton)
            .count(10)
            .build()
    }

    fun setOnBannerClickListener(listener: OnBannerClickListener?) {
        onBannerClickListener = listener
    }

    fun getOnBannerClickListener() = onBannerClickListener

    fun hideSkeleton() {
        // When no skeleton is shown this only clears the field.
        skeletonScreen?.hide()
        // Cleared so showSkeleton can bind again.
        skeletonScreen = null
    }

    companion object
}
