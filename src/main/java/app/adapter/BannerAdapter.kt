/*
 * Shows a list of banner images in a RecyclerView, loading each image with Picasso and rounding
 * its corners through one outline provider shared by the adapter. Assigning banners replaces the
 * whole list and redraws every row. Each row's click passes its banner to the listener supplied at
 * construction.
 */
package app.adapter

import android.graphics.Outline
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.BannerList

class BannerAdapter(
  private val bannerAdapterListener: BannerClickListener
) : RecyclerView.Adapter<BannerAdapter.BannerViewHolder>() {

  /**
   * One instance is shared by every view holder, because getOutline reads the size from whichever
   * view it is given.
   */
  private val outlineProvider = BannerOutlineProvider()

  companion object

  var banners: List<BannerList.Banner> = emptyList()
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  override fun getItemCount(): Int = banners.size

  override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
    // getOrNull turns an out-of-range position into null, and bind then returns early without
    // touching the row.
    holder.bind(banners.getOrNull(position))
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder =
    LayoutInflater.from(WespoApplication.getAppContext()).inflate(R.layout.item_banner_view, parent, false).run {
      BannerViewHolder(this)
    }

  inner class BannerViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

    init {
      rootView.findViewById<ImageView>(ViewIds.bannerImage).outlineProvider = outlineProvider
    }

    fun bind(banner: BannerList.Banner?) = rootView.run {

      if (banner == null) return@run

      if (banner.imagePath.isNullOrEmpty()) {
        // Cancelling first stops an earlier load on this recycled view from filling it after it
        // has been cleared.
        Picasso.get().cancelRequest(findViewById<ImageView>(ViewIds.bannerImage))
        findViewById<ImageView>(ViewIds.bannerImage).setImageDrawable(null)
      } else {
        Picasso.get().load(banner.imagePath).into(findViewById<ImageView>(ViewIds.bannerImage))
      }

      setOnClickListener {
        bannerAdapterListener.onBannerClick(banner)
      }
    }
  }

  class BannerOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
      if (view == null) return
      // Converts 4dp to pixels for the current screen, so at a density of 3 the corner radius is
      // 12px.
      val radius = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 4f, view.resources.displayMetrics
      )
      outline?.setRoundRect(0, 0, view.width, view.height, radius)
      view.clipToOutline = true
    }
  }

  fun interface BannerClickListener {
    fun onBannerClick(banner: BannerList.Banner)
  }
}
