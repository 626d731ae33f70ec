/*
 * Shows a scrolling list of coupon cards, plus one trailing spacer row whenever the list is
 * non-empty, and lets the host nudge all visible rows with a spring that settles back to zero.
 * Callers pass data through setCoupons or addCoupons, and both trigger a full rebind.
 * onCreateViewHolder picks a card or spacer holder by view type. CouponViewHolder.bind fills the
 * card, loads the tenant icon with Picasso, and maps the coupon's status to an enabled or disabled
 * image with a status label. The bold typeface and both outline providers are created once per
 * adapter and shared by every card. The spring moves rows only while the adapter is attached to a
 * RecyclerView.
 */
package app.adapter

import android.annotation.SuppressLint
import android.graphics.Outline
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Callback as ImageLoadCallback
import app.util.applyBorder
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication.Companion.getAppContext
import jp.co.selvibex.wespo.model.data.CouponList
import jp.co.selvibex.wespo.model.data.CouponStatus
import jp.co.selvibex.wespo.view.CouponDentClipImageView
import jp.co.selvibex.wespo.view.CouponScView

class CouponAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object

    /**
     * Receives the tapped coupon. It is set through setClickListener and read at tap time, so it
     * can be replaced or cleared while rows are on screen.
     */
    interface OnCouponClickListener {
        fun onClick(coupon: CouponList.CouponListItem)
    }

    /**
     * Mirrors the spring started by scrollBy: onAnimationUpdate gets each frame's offset, which is
     * the same value applied as translationY to the rows, and onEndAnimation is called when the
     * spring stops.
     */
    interface OnScrollAnimationListener {
        fun onAnimationUpdate(value: Float)
        fun onEndAnimation()
    }

    private class TopRoundOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            view ?: return
            // The radius is 4dp converted to pixels, for example 12 px at a display density of 3.
            val radius =
                TypedValue
                    .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        4f,
                        view.resources.displayMetrics
                    )
            // The outline starts radius pixels above the view, so the top arcs fall outside the
            // visible area and only the bottom corners appear rounded.
            outline?.setRoundRect(
                0,
                -radius.toInt(),
                view.width,
                view.height,
                radius
            )
            // Turns on clipping so the view's content is cut to this outline, not just its shadow.
            view.clipToOutline = true
        }
    }

    private class BottomRoundOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            view ?: return
            val radius =
                TypedValue
                    .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        4f,
                        view.resources.displayMetrics
                    )
            // This is the mirror of the other provider: the outline runs radius pixels past the
            // bottom edge, so only the top corners appear rounded.
            outline?.setRoundRect(
                0,
                0,
                view.width,
                view.height + radius.toInt(),
                radius
            )
            view.clipToOutline = true
        }
    }

    inner class CouponViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Reacts to Picasso's load result for the row it was built with. On success it clears the
         * skeleton background and shows the icon area. On failure it blanks the image, restores
         * the skeleton circle and hides the whole icon area.
         */
        private inner class TenantIconCallback(private val view: View) : ImageLoadCallback {

            override fun onSuccess() {
                view.findViewById<ConstraintLayout>(ViewIds.tenantIconLayout)
                    .setBackgroundResource(R.color.transparent)
                view.findViewById<ConstraintLayout>(ViewIds.tenantIconLayout).visibility = View.VISIBLE
            }

            override fun onError(e: Exception) {
                view.findViewById<ImageView>(ViewIds.tenantIconImage)
                    .setImageResource(R.color.transparent)
                view.findViewById<ConstraintLayout>(ViewIds.tenantIconLayout)
                    .setBackgroundResource(R.drawable.bg_skeleton_circle)
                view.findViewById<ConstraintLayout>(ViewIds.tenantIconLayout).visibility = View.GONE
            }
        }

        /**
         * Runs once per inflated card, so the outlines and typefaces set here persist across every
         * later bind of this holder. The upper view gets the provider that rounds its top corners,
         * and the lower layout gets the one that rounds its bottom corners.
         */
        init {
            //  上半分を丸める
            view.findViewById<View>(ViewIds.couponUpperView)
                .outlineProvider = bottomOutlineProvider

            // 下半分を丸める
            view.findViewById<ConstraintLayout>(ViewIds.couponLowerLayout)
                .outlineProvider = topOutlineProvider

            // NotoSansCJKjp-Bold
            view.findViewById<TextView>(ViewIds.couponTitleText)
                .typeface = boldTypeface
            view.findViewById<TextView>(ViewIds.couponStatusText)
                .typeface = boldTypeface
            view.findViewById<TextView>(ViewIds.couponLabelText)
                .typeface = boldTypeface
        }

        /**
         * Forwards the tapped coupon to the listener; nothing happens when no listener is set.
         */
        private fun onCouponClick(coupon: CouponList.CouponListItem, view: View) {
            clickListener?.onClick(coupon)
        }

        /**
         * Reads year, month and day as fixed-width digit fields from characters 0–3, 4–5 and 6–7,
         * but only when the string has at least 13 characters. A null or shorter string, or any
         * field that is not a number, yields null, which blanks the expiry text in bind.
         */
        private fun parseDate(dateString: String?): Triple<Int, Int, Int>? {
            dateString ?: return null
            if (dateString.length < 13) return null
            val year = dateString.slice(IntRange(0, 3)).toIntOrNull()
            val month = dateString.slice(IntRange(4, 5)).toIntOrNull()
            val day = dateString.slice(IntRange(6, 7)).toIntOrNull()
            if (year == null || month == null || day == null) return null
            return Triple(year, month, day)
        }

        private fun bindStatus(status: Int?, cardName: String?) {
            // Whenever CouponStatus.of gives null, the card is bound as Available, which means an
            // enabled image and an empty label.
            val couponStatus = CouponStatus.of(status) ?: CouponStatus.Available
            when (couponStatus) {
                CouponStatus.Available -> {
                    itemView.findViewById<CouponDentClipImageView>(ViewIds.couponImage)
                        .setCouponEnabled(true)
                    itemView.findViewById<TextView>(ViewIds.couponStatusText).text =
                        getAppContext().getString(R.string.empty)
                }

                CouponStatus.BeforeStart -> {
                    itemView.findViewById<CouponDentClipImageView>(ViewIds.couponImage)
                        .setCouponEnabled(false)
                    itemView.findViewById<TextView>(ViewIds.couponStatusText).text =
                        getAppContext().getString(R.string.coupon_list_before_start)
                }

                CouponStatus.CountOver -> {
                    itemView.findViewById<CouponDentClipImageView>(ViewIds.couponImage)
                        .setCouponEnabled(false)
                    itemView.findViewById<TextView>(ViewIds.couponStatusText).text =
                        getAppContext().getString(R.string.coupon_list_count_over)
                }

                CouponStatus.NotHaveCard -> {
                    itemView.findViewById<CouponDentClipImageView>(ViewIds.couponImage)
                        .setCouponEnabled(false)
                    itemView.findViewById<TextView>(ViewIds.couponStatusText).text =
                        getAppContext().getString(R.string.coupon_list_have_card_only, cardName)
                }

                CouponStatus.NotLogin -> {
                    itemView.findViewById<CouponDentClipImageView>(ViewIds.couponImage)
                        .setCouponEnabled(false)
                    itemView.findViewById<TextView>(ViewIds.couponStatusText).text =
                        getAppContext().getString(R.string.coupon_list_wespo_only)
                }

                CouponStatus.Expired -> {
                    itemView.findViewById<CouponDentClipImageView>(ViewIds.couponImage)
                        .setCouponEnabled(false)
                    itemView.findViewById<TextView>(ViewIds.couponStatusText).text =
                        getAppContext().getString(R.string.coupon_list_expired)
                }

                CouponStatus.WesterNotMigrated -> {
                    itemView.findViewById<CouponDentClipImageView>(ViewIds.couponImage)
                        .setCouponEnabled(false)
                    itemView.findViewById<TextView>(ViewIds.couponStatusText).text =
                        getAppContext().getString(R.string.coupon_list_wester_need_wester_migrated)
                }

                else -> {
                }
            }
        }

        /**
         * Every field is reassigned on each call because the holder is recycled between coupons.
         * Leaving any field out would show the previous coupon's value.
         */
        fun bind(coupon: CouponList.CouponListItem) {
            if (!coupon.tenantIconPath.isNullOrEmpty()) {
                Picasso
                    .get()
                    .load(coupon.tenantIconPath)
                    .into(
                        itemView.findViewById<ImageView>(ViewIds.tenantIconImage),
                        TenantIconCallback(itemView)
                    )
            } else {
                // Cancelling stops an icon request still pending from an earlier coupon on this
                // recycled row, so it cannot land after the image is blanked.
                Picasso.get().cancelRequest(itemView.findViewById<ImageView>(ViewIds.tenantIconImage))
                itemView.findViewById<ImageView>(ViewIds.tenantIconImage)
                    .setImageResource(R.color.transparent)
                itemView.findViewById<ConstraintLayout>(ViewIds.tenantIconLayout)
                    .setBackgroundResource(R.drawable.bg_skeleton_circle)
                itemView.findViewById<ConstraintLayout>(ViewIds.tenantIconLayout).visibility = View.GONE
            }
            itemView.findViewById<TextView>(ViewIds.tenantNameText).text = coupon.tenantName
            itemView.findViewById<TextView>(ViewIds.couponTitleText).text = coupon.title
            // Both ends must parse for the range to show. If either is null, the text is set to
            // empty so the previous row's range does not linger.
            val fromDate = parseDate(coupon.expiredFromDateString)
            val toDate = parseDate(coupon.expiredToDateString)
            itemView.findViewById<TextView>(ViewIds.expireDateText).text =
                if (fromDate != null && toDate != null) itemView.resources.getString(
                    R.string.coupon_list_expire_date_format,
                    fromDate.first,
                    fromDate.second,
                    fromDate.third,
                    toDate.first,
                    toDate.second,
                    toDate.third
                ) else ""
            itemView.findViewById<CouponDentClipImageView>(ViewIds.couponImage)
                .setImagePath(coupon.imagePath)
            itemView.findViewById<LinearLayout>(ViewIds.bookmarkLayout)
                .visibility = if (coupon.isBookmark) View.VISIBLE else View.GONE
            // Hands the new flag, the shared bold typeface and the name list to the CouponScView.
            itemView.findViewById<CouponScView>(ViewIds.scNameView)
                .updateScNames(coupon.isNew, boldTypeface, coupon.scNameList)
            bindStatus(coupon.couponStatus, coupon.cardName)

            // A fresh listener is set on each bind and captures this coupon, so a tap reports the
            // item last bound to the row.
            itemView.setOnClickListener { onCouponClick(coupon, it) }

            // 枠線を付ける
            itemView.findViewById<View>(ViewIds.couponBorderView)
                .applyBorder(strokeWidthRes = R.dimen.stroke_width_3dp)
        }
    }

    inner class SpaceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // couponListType is read only when the holder is built, so a later setCouponListType
            // call does not resize an existing spacer. In MyPage mode the spacer collapses to zero
            // height.
            if (couponListType == CouponListType.MyPage) {
                val layoutParams = view.layoutParams
                layoutParams.height = 0
                view.layoutParams = layoutParams
            }
        }
    }

    /**
     * These Int values are what getItemViewType returns and what onCreateViewHolder compares
     * against.
     */
    enum class ViewType(private val value: Int) {
        Cell(0),
        Footer(1);

        fun getValue(): Int {
            return value
        }
    }

    enum class CouponListType {
        Coupon,
        MyPage
    }

    /**
     * Loaded once per adapter from the app's assets and reused by every card holder and
     * CouponScView, not reloaded per bind.
     */
    private val boldTypeface =
        getAppContext().getAssets()
            .let { Typeface.createFromAsset(it, "fonts/NotoSansCJKjp-Bold.otf") }

    private val topOutlineProvider: ViewOutlineProvider = TopRoundOutlineProvider()

    private val bottomOutlineProvider: ViewOutlineProvider = BottomRoundOutlineProvider()

    private val scrollSpring = FloatValueHolder()

    /**
     * Animates scrollSpring from the value scrollBy sets toward 0, with damping ratio 1.0
     * (critically damped, so no overshoot) and stiffness 1500. Each frame sets every attached
     * child's translationY to the current value. For example, scrollBy(80f) shifts all rows 80 px
     * down and eases them back to 0.
     */
    private val springAnimation =
        SpringAnimation(scrollSpring)
            .also {
                it.spring = SpringForce().also { force ->
                    force.finalPosition = 0f
                    force.dampingRatio = 1.0f
                    force.stiffness = 1500.0f
                }
                it.addUpdateListener { _, value, _ ->
                    recyclerView?.children?.forEach {
                        recyclerView?.getChildViewHolder(it)
                            ?.itemView?.translationY = value
                    }
                    scrollListener?.onAnimationUpdate(value)
                }
                it.addEndListener { _, _, _, _ ->
                    scrollListener?.onEndAnimation()
                }
            }

    /**
     * Set in onAttachedToRecyclerView and cleared on detach. While it is null the spring still
     * runs and reports to scrollListener but moves no rows.
     */
    private var recyclerView: RecyclerView? = null

    private var coupons: MutableList<CouponList.CouponListItem> = arrayListOf()

    private var clickListener: OnCouponClickListener? = null

    private var scrollListener: OnScrollAnimationListener? = null

    /**
     * Defaults to Coupon. Only MyPage changes anything, and only for spacer holders created after
     * it is set.
     */
    private var couponListType: CouponListType = CouponListType.Coupon

    @SuppressLint("NotifyDataSetChanged")
    fun addCoupons(list: List<CouponList.CouponListItem>) {
        coupons.addAll(list)
        notifyDataSetChanged()
    }

    fun cancelSpring() {
        // Stops the spring where it is, so rows keep whatever translationY the last frame set.
        springAnimation.cancel()
    }

    fun setClickListener(clickListener: OnCouponClickListener?) {
        this.clickListener = clickListener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setCoupons(list: List<CouponList.CouponListItem>) {
        coupons.clear()
        coupons.addAll(list)
        notifyDataSetChanged()
    }

    fun setScrollListener(scrollListener: OnScrollAnimationListener?) {
        this.scrollListener = scrollListener
    }

    fun setCouponListType(type: CouponListType) {
        couponListType = type
    }

    fun scrollBy(distance: Float = 0f) {
        // Calls made while a spring is running are ignored, so they do not restart it. Otherwise
        // the offset jumps to distance and springs back to 0. With the default of 0 the value
        // already sits at the final position.
        if (springAnimation.isRunning) return
        scrollSpring.value = distance
        springAnimation.start()
    }

    override fun getItemCount(): Int {
        // One footer slot is added only when there is at least one coupon: 3 coupons give 4 items,
        // and 0 coupons give 0 items.
        return coupons.size + (if (coupons.size > 0) 1 else 0)
    }

    override fun getItemViewType(position: Int): Int {
        // The footer is the position right after the last coupon. With 3 coupons, position 3 is
        // the footer and positions 0–2 are cells.
        return if (coupons.size > 0 && position == coupons.lastIndex + 1) {
            ViewType.Footer.getValue()
        } else {
            ViewType.Cell.getValue()
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CouponViewHolder -> {
                // getOrNull guards against positions outside the list and leaves such a holder
                // unbound.
                coupons.getOrNull(position)?.let { holder.bind(it) }
            }

            is SpaceViewHolder -> {
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ViewType.Footer.getValue()) {
            LayoutInflater.from(getAppContext())
                .inflate(R.layout.item_coupon_space, parent, false)
                .let { SpaceViewHolder(it) }
        } else {
            LayoutInflater
                .from(getAppContext())
                .inflate(R.layout.item_coupon, parent, false)
                .let { CouponViewHolder(it) }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Clearing the reference keeps later spring frames from writing to a RecyclerView this
        // adapter no longer serves.
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }
}
