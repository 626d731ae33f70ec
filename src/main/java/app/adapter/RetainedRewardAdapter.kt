/*
 * Lists retained rewards in a RecyclerView, each row showing an image loaded through Picasso, the
 * reward name and an expiration line. setItems replaces the whole list and redraws. Each holder
 * applies a shared bold typeface and a shared rounded-corner outline once, when it is created.
 * bind then fills the row from an item, or blanks it when no item exists at that position. Tapping
 * a filled row's container passes its item to the listener set at tap time, and a separate item
 * decoration adds spacing above the first row and below the last.
 */
package app.adapter

import android.annotation.SuppressLint
import android.graphics.Outline
import android.graphics.Rect
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.RetainedRewardList
import jp.co.selvibex.wespo.view.RetainedRewardContainerView
import util.DateUtils

class RetainedRewardAdapter : RecyclerView.Adapter<RetainedRewardAdapter.RetainedRewardViewHolder>() {

    private val items = mutableListOf<RetainedRewardList.RetainedRewardItem>()
    /**
     * Loaded once per adapter from the bundled font asset and shared by every holder instead of
     * being loaded per row.
     */
    private val typeface = Typeface.createFromAsset(WespoApplication.getAppContext().assets, "fonts/NotoSansCJKjp-Bold.otf")
    /**
     * One instance serves all rows because it keeps no per-row state and reads the size from the
     * view it is given.
     */
    private val outlineProvider = RetainedRewardOutlineProvider()
    var listener: OnRetainedRewardClickListener? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<RetainedRewardList.RetainedRewardItem>) {
        // Full replacement: an empty input list leaves zero rows.
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    interface OnRetainedRewardClickListener {
        fun onItemClick(item: RetainedRewardList.RetainedRewardItem)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RetainedRewardViewHolder, position: Int) {
        // A position past the end of the list yields null, which bind turns into a blank row.
        holder.bind(items.getOrNull(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RetainedRewardViewHolder {
        val view = LayoutInflater.from(WespoApplication.getAppContext()).inflate(R.layout.item_reward_retained, parent, false)
        return RetainedRewardViewHolder(view)
    }

    class RetainedRewardOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            view ?: return
            // Converts 4 dp to pixels with the display density; at density 3.0 this gives a 12 px
            // radius.
            val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, view.resources.displayMetrics)
            outline?.setRoundRect(0, 0, view.width, view.height, radius)
            // Enabling clipping makes the container's content get cut to the rounded rectangle,
            // not just its shadow.
            view.clipToOutline = true
        }
    }

    class RetainedRewardSpacingDecoration : RecyclerView.ItemDecoration() {
        private val spacing = WespoApplication.getAppContext().resources.getDimensionPixelOffset(R.dimen.margin_10dp)
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Last index; when no adapter is attached this is -1.
            val lastPosition = (parent.adapter?.itemCount ?: 0) - 1
            val position = parent.getChildAdapterPosition(view)
            // The first matching branch wins, so a single-row list, where itemCount 1 gives
            // lastPosition 0, gets only the top spacing and no bottom spacing.
            when (position) {
                0 -> outRect.set(0, spacing, 0, 0)
                lastPosition -> outRect.set(0, 0, 0, spacing)
                else -> outRect.set(0, 0, 0, 0)
            }
        }
    }

    inner class RetainedRewardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Done once per holder instead of on every bind, because the typeface and outline are the
         * same for every row.
         */
        init {
            itemView.run {
                findViewById<TextView>(ViewIds.retainedRewardName).typeface = typeface
                findViewById<TextView>(ViewIds.retainedRewardExpiration).typeface = typeface
                findViewById<TextView>(ViewIds.retainedRewardLabel).typeface = typeface
                findViewById<RetainedRewardContainerView>(ViewIds.retainedRewardContainer).outlineProvider = this@RetainedRewardAdapter.outlineProvider
            }
        }

        private fun clearViews() {
            itemView.run {
                findViewById<ImageView>(ViewIds.retainedRewardImage).setImageDrawable(null)
                findViewById<TextView>(ViewIds.retainedRewardName).text = ""
                findViewById<TextView>(ViewIds.retainedRewardExpiration).text = ""
                // Replaces the previous item's click handler so a recycled row that is now blank
                // no longer reports the old reward.
                findViewById<RetainedRewardContainerView>(ViewIds.retainedRewardContainer).setOnClickListener(::onPlaceholderClick)
            }
        }

        // Clicks on an empty row do nothing.
        private fun onPlaceholderClick(view: View) {
        }

        private fun bindItem(item: RetainedRewardList.RetainedRewardItem) {
            // Picasso fetches the image from imagePath into the row's image view.
            Picasso.get().load(item.imagePath).into(itemView.findViewById<ImageView>(ViewIds.retainedRewardImage))

            itemView.findViewById<TextView>(ViewIds.retainedRewardName).text = item.rewardName

            val textView = itemView.findViewById<TextView>(ViewIds.retainedRewardExpiration)
            // A parsed date is shown through the expiration format string in the error color; a
            // null result switches to the no-expiration text in black500.
            val expireDate = DateUtils.parseDate(item.expirationAt)
            if (expireDate != null) {
                textView.text = textView.resources.getString(R.string.reward_retained_expiration_at, expireDate.first, expireDate.second, expireDate.third)
                textView.setTextColor(textView.resources.getColor(R.color.error, null))
            } else {
                textView.text = textView.resources.getString(R.string.reward_retained_expiration_at_none)
                textView.setTextColor(textView.resources.getColor(R.color.black500, null))
            }
            // Set per item so a recycled container reports the item it now shows; the listener
            // itself is read only when the container is tapped.
            itemView.findViewById<RetainedRewardContainerView>(ViewIds.retainedRewardContainer).setOnClickListener { onItemClick(this@RetainedRewardAdapter, item, it) }
        }

        private fun onItemClick(receiver: RetainedRewardAdapter, item: RetainedRewardList.RetainedRewardItem, view: View) {
            receiver.listener?.onItemClick(item)
        }

        /**
         * Null comes from a position outside the list, and in that case the row is cleared instead
         * of keeping the previous item's content.
         */
        fun bind(item: RetainedRewardList.RetainedRewardItem?) {
            if (item != null) {
                bindItem(item)
            } else {
                clearViews()
            }
        }

    }

}
