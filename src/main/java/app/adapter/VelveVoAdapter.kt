/*
 * Shows exchangeable rewards as cards in a RecyclerView and reports taps on a card or its exchange
 * button to an optional listener. Each card has an image, a point cost, a label, a name, an expiry
 * date and a remaining exchange limit. The adapter owns one bold typeface and one rounded outline
 * provider, and every view holder applies both once when it is created. setItems replaces the
 * whole list and redraws it. On each bind, a holder either fills its views from the item at its
 * position or, if no item exists there, resets them to blank.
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
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import util.DateUtils
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.ExchangeRewardList.ExchangeRewardItem
import jp.co.selvibex.wespo.view.RewardPointView

class VelveVoAdapter : RecyclerView.Adapter<VelveVoAdapter.RewardViewHolder>() {
    interface OnRewardClickListener {
        fun onRewardClick(item: ExchangeRewardItem)
    }

    /**
     * Loaded from assets once per adapter and shared by every holder, rather than once per row.
     */
    private val typeface =
        Typeface.createFromAsset(WespoApplication.getAppContext().assets, "fonts/NotoSansCJKjp-Bold.otf")
    /**
     * Owned by the adapter. setItems copies the caller's elements into it, so later changes to the
     * passed list do not reach the adapter.
     */
    private val items = mutableListOf<ExchangeRewardItem>()
    private var listener: OnRewardClickListener? = null
    private val outlineProvider = RewardOutlineProvider()

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<ExchangeRewardItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun setListener(listener: OnRewardClickListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardViewHolder {
        val view = LayoutInflater.from(WespoApplication.getAppContext())
            .inflate(R.layout.item_reward_exchange, parent, false)
        return RewardViewHolder(view)
    }

    override fun onBindViewHolder(holder: RewardViewHolder, position: Int) {
        // getOrNull yields null for an out-of-range position, and bind treats that as a request to
        // clear the row.
        holder.bind(items.getOrNull(position))
    }

    // Clips the view to its bounds with 4dp rounded corners.
    class RewardOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            view?.let {
                // 4dp is converted to pixels for the current screen, for example 8px at a density
                // of 2.0.
                val radius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    4f,
                    view.resources.displayMetrics
                )
                // The round rect spans the whole view, so it follows the view's width and height
                // at the moment the outline is requested.
                outline?.setRoundRect(0, 0, view.width, view.height, radius)
                view.clipToOutline = true
            }
        }
    }

    inner class RewardViewHolder(private val rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        /**
         * Typeface and outline are set once per holder here because they are the same for every
         * item and survive recycling.
         */
        init {
            rootView.findViewById<ImageView>(ViewIds.reward_exchange_item_image).outlineProvider = outlineProvider
            rootView.findViewById<TextView>(ViewIds.label_text).typeface = typeface
            rootView.findViewById<TextView>(ViewIds.reward_exchange_item_name).typeface = typeface
            rootView.findViewById<TextView>(ViewIds.reward_exchange_item_expiration).typeface = typeface
            rootView.findViewById<TextView>(ViewIds.reward_exchange_item_remaining_limit).typeface = typeface
            rootView.findViewById<TextView>(ViewIds.exchange_button).typeface = typeface
        }

        /**
         * Blanks the image, the point and the texts and removes both click listeners, so a
         * recycled holder shows no earlier reward and cannot report it.
         */
        private fun clearViews() {
            rootView.findViewById<ImageView>(ViewIds.reward_exchange_item_image).setImageDrawable(null)
            rootView.findViewById<RewardPointView>(ViewIds.reward_exchange_item_point).setPoint(0)
            rootView.findViewById<TextView>(ViewIds.label_text).text = ""
            rootView.findViewById<TextView>(ViewIds.reward_exchange_item_name).text = ""
            rootView.findViewById<TextView>(ViewIds.reward_exchange_item_expiration).text = ""
            rootView.findViewById<TextView>(ViewIds.reward_exchange_item_remaining_limit).text = ""
            rootView.setOnClickListener(null)
            rootView.findViewById<TextView>(ViewIds.exchange_button).setOnClickListener(null)
        }

        private fun bindItem(item: ExchangeRewardItem) {
            Picasso.get().load(item.imagePath)
                .into(rootView.findViewById<ImageView>(ViewIds.reward_exchange_item_image))
            rootView.findViewById<RewardPointView>(ViewIds.reward_exchange_item_point).setPoint(item.coinAmount)
            rootView.findViewById<TextView>(ViewIds.label_text).text = item.labelText
            rootView.findViewById<TextView>(ViewIds.reward_exchange_item_name).text = item.rewardName

            // When getYearMonthDay returns null, the "none" text is used. Otherwise its three
            // parts fill the yyyymd format in first, second, third order, and the result is
            // wrapped in the expiration string.
            val dateComponents = DateUtils.getYearMonthDay(item.exchangeExpirationAt)
            val dateText = if (dateComponents == null) {
                rootView.resources.getString(R.string.reward_exchange_detail_expiration_at_none)
            } else {
                rootView.resources.getString(
                    R.string.yyyymd,
                    dateComponents.first,
                    dateComponents.second,
                    dateComponents.third
                )
            }
            rootView.findViewById<TextView>(ViewIds.reward_exchange_item_expiration).text =
                rootView.resources.getString(R.string.reward_exchange_expiration_at, dateText)

            // A negative limit means there is no limit to show.
            if (item.exchangeRemainingLimit >= 0) {
                rootView.findViewById<TextView>(ViewIds.reward_exchange_item_remaining_limit).apply {
                    text = rootView.resources.getString(
                        R.string.reward_exchange_remaining_limit,
                        item.exchangeRemainingLimit
                    )
                    visibility = View.VISIBLE
                }
            } else {
                rootView.findViewById<TextView>(ViewIds.reward_exchange_item_remaining_limit).apply {
                    visibility = View.GONE
                }
            }

            // The card and the exchange button report the same item through the same callback, and
            // the listener is read at tap time.
            rootView.setOnClickListener {
                listener?.onRewardClick(item)
            }

            rootView.findViewById<TextView>(ViewIds.exchange_button).setOnClickListener {
                listener?.onRewardClick(item)
            }
        }

        fun bind(item: ExchangeRewardItem?) {
            if (item == null) {
                clearViews()
                return
            }
            bindItem(item)
        }
    }
}
