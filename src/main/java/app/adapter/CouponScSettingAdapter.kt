/*
 * Backs a reorderable list of coupons in which each row shows an image, a name and a display
 * checkbox, and a long press on the drag handle asks the listener to start a drag. setCoupons
 * loads the coupons sorted by sortCoupon. moveCoupon reorders the list during a drag, and
 * reindexCoupons then rewrites every sortCoupon to match list position. Toggling a checkbox logs
 * the change, updates the coupon and reports the whole ordered list to the listener.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsLogger
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.ScList

class CouponScSettingAdapter : RecyclerView.Adapter<CouponScSettingAdapter.CouponViewHolder>() {

  val coupons: MutableList<ScList.SC> = mutableListOf()

  private var listener: CouponListener? = null

  fun setListener(listener: CouponListener?) {
      this.listener = listener
  }

  // Stores each coupon's current position as its sort order
  private fun reindexCoupons(notifyUpdate: Boolean) {
    // For example, after the item at index 0 of three is moved to index 2, the three coupons get
    // sort values 0, 1 and 2 in their new order.
    coupons.forEachIndexed { index, sc -> sc.sortCoupon = index }
    if (notifyUpdate) {
      listener?.onOrderChanged(coupons)
    }
  }

  fun setCoupons(coupons: List<ScList.SC>) {
    this.coupons.clear()
    this.coupons.addAll(coupons.sortedWith(SortComparator()))
  }

  fun moveCoupon(fromPosition: Int, toPosition: Int) {
    // Removing and then inserting at toPosition puts the moved coupon exactly at toPosition; only
    // the sortCoupon values change, and the listener is not told.
    notifyItemMoved(fromPosition, toPosition)
    val sc = coupons.removeAt(fromPosition)
    coupons.add(toPosition, sc)
    reindexCoupons(false)
  }

  override fun getItemCount(): Int = coupons.size

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder =
    LayoutInflater.from(WespoApplication.getAppContext()).inflate(R.layout.item_coupon_sc_setting, parent, false).run {
      CouponViewHolder(this)
    }

  override fun onBindViewHolder(holder: CouponViewHolder, position: Int) {
    coupons.getOrNull(position)?.run {
      holder.bind(this)
    }
  }

  inner class CouponViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
    fun bind(sc: ScList.SC) = rootView.run {

      // Tapping the surrounding layout flips the checkbox, which runs its change listener below.
      findViewById<ConstraintLayout>(ViewIds.displayCheckLayout).setOnClickListener {
        val checkbox = findViewById<CheckBox>(ViewIds.displayCheckBox)
        checkbox.isChecked = checkbox.isChecked.not()
      }

      findViewById<CheckBox>(ViewIds.displayCheckBox).also {
        // The old listener is removed before isChecked is set, so binding a recycled row does not
        // log or report a change.
        it.setOnCheckedChangeListener(null)
        it.isChecked = sc.isDisplayCoupon
        it.setOnCheckedChangeListener { button, isChecked ->
          AnalyticsLogger.trackCouponDisplayStatusSwitch(
            statusId = sc.id,
            displayStatus = AnalyticsLogger.DisplayStatus.converter.fromBoolean(isChecked)
          )
          sc.isDisplayCoupon = isChecked
          reindexCoupons(true)
        }
      }

      Picasso.get().load(sc.couponImagePath).into(findViewById<ImageView>(ViewIds.couponImage))
      findViewById<TextView>(ViewIds.scNameText).text = sc.scName

      findViewById<ImageView>(ViewIds.dragHandle).setOnLongClickListener {
        listener?.onStartDrag(this@CouponViewHolder)
        true
      }
    }
  }

  class SortComparator : Comparator<ScList.SC> {
    override fun compare(left: ScList.SC, right: ScList.SC): Int =
      compareValues(left.sortCoupon, right.sortCoupon)
  }

  interface CouponListener {
    fun onOrderChanged(orderedCoupons: List<ScList.SC>)
    fun onStartDrag(holder: RecyclerView.ViewHolder)
  }
}
