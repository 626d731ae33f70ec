/*
 * Shows a four-column grid of services in a RecyclerView inflated from view_service_area, and sets
 * its own height from how many rows the adapter reports. init inflates the layout and then wires
 * up the grid, adapter and spacing. setServiceList and showSkeleton both pass through
 * updateHeight, which writes the chosen row height into the view's layout params. A skeleton
 * placeholder can cover the grid until hideSkeleton drops it.
 */
package jp.co.selvibex.wespo.view

import app.adapter.ServiceAreaAdapter
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.ServiceList
import kotlinx.android.synthetic.main.view_service_area.view.service_recycler
import skeleton.SkeletonBuilder
import skeleton.SkeletonScreen
import util.DimenUtils
import app.util.setMarginRes

class ServiceAreaView(context: Context, attrs: AttributeSet?, defStyle: Int) : ConstraintLayout(context, attrs, defStyle) {
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  internal val serviceAdapter : ServiceAreaAdapter by lazy { ServiceAreaAdapter(4, 8) }
  internal var rowHeight = resources.getDimension(R.dimen.height_service_list_single_row)
  // スマホサイズ以下のとき左右にマージンを付加
  private val useMargins : Boolean by lazy {
    (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL
  }
  internal var eventListener : EventListener? = null
  private var skeletonLoader : SkeletonScreen? = null
  private val adapterCallback = object : ServiceAreaAdapter.Listener {
    override fun onCloseClick() {
      eventListener?.onAreaClosed()
    }

    override fun onOpenClick() {
      eventListener?.onAreaTapped()
    }

    override fun onServiceClick(service: ServiceList.Service) {
      eventListener?.onServiceSelected(service)
    }
  }

  fun setServiceList(list: ServiceList) {
    setServiceList(list.services)
  }

  fun setServiceList(list: List<ServiceList.Service>) {
    serviceAdapter.setServices(list)
    updateHeight()
    // An empty list hides the whole view with GONE, so it takes no space.
    visibility = if (list.isEmpty()) GONE else VISIBLE
  }

  private fun setupRecyclerView(context: Context) {
    if (useMargins) {
      service_recycler.setMarginRes(leftRes = R.dimen.margin_15dp, rightRes = R.dimen.margin_15dp)
    }
    val recyclerView = service_recycler
    recyclerView.layoutManager = GridLayoutManager(context, 4)
    val adapter = serviceAdapter
    adapter.listener = ServiceAreaAnimator(this)
    recyclerView.adapter = adapter
    // Guards against adding a second decoration, which would double the gaps.
    if (recyclerView.itemDecorationCount == 0) {
      recyclerView.addItemDecoration(SpacingDecoration())
    }
  }

  private fun updateHeight() {
    // A rowCount above 1 picks the default row dimension. Zero or one row picks the single-row
    // dimension.
    rowHeight = if (serviceAdapter.rowCount > 1) {
      this.resources.getDimension(R.dimen.height_service_list_default_row)
    } else {
      this.resources.getDimension(R.dimen.height_service_list_single_row)
    }
    // Reads and reassigns this view's own layout params, so the view must already have them, as it
    // does once placed in a parent. Reassigning them makes the new height take effect.
    val layoutParams = this.layoutParams
    layoutParams.height = rowHeight.toInt()
    this.layoutParams = layoutParams
  }

  private inner class SpacingDecoration : RecyclerView.ItemDecoration() {
    private val spacing = (if (useMargins) {
      DimenUtils.getDimension(resources, R.dimen.padding_5dp)
    } else {
      TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, WespoApplication.getAppContext().resources.displayMetrics)
    }).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
      super.getItemOffsets(outRect, view, parent, state)
      // Each cell gets spacing on both sides. Neighbouring cells end up 2 x spacing apart, while
      // the outer cells sit one spacing from the edge.
      outRect.left = spacing
      outRect.top = 0
      outRect.right = spacing
      outRect.bottom = 0
    }
  }

  interface EventListener {
    /**
     * Only onServiceSelected must be implemented. The other two default to doing nothing.
     */
    fun onAreaTapped() {}
    fun onAreaClosed() {}
    fun onServiceSelected(service: ServiceList.Service)
  }

  init {
    // Inflation must come first, because setupRecyclerView reaches service_recycler inside the
    // inflated layout.
    View.inflate(context, R.layout.view_service_area, this)
    setupRecyclerView(context)
  }

  fun hideSkeleton() {
    skeletonLoader?.hide()
    skeletonLoader = null
  }

  fun showSkeleton() {
    // Returns early so that repeated calls keep a single skeleton. hideSkeleton nulls the field,
    // which allows a new one to be created.
    if (skeletonLoader != null) {
      return
    }
    skeletonLoader = SkeletonBuilder.recyclerView(service_recycler)
      .adapter(serviceAdapter)
      .layout(R.layout.item_service_area_skeleton)
      .count(8)
      .show()
    updateHeight()
  }

  fun setEventListener(listener: EventListener?) {
    eventListener = listener
  }

  fun setServiceCloseImagePath(path: String) {
    serviceAdapter.closeImageUrl = path
  }

  fun setServiceOpenImagePath(path: String) {
    serviceAdapter.openImageUrl = path
  }

  fun setTextColor(value: Int) {
    serviceAdapter.textColor = value
  }

  companion object
}
