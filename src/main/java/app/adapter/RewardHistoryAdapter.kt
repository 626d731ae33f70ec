/*
 * Lists reward-history entries in a RecyclerView, each row showing an image, a usage-status badge,
 * the reward name and one date line. setItems replaces the whole list and redraws. Each holder
 * applies the shared typeface to the name and date, and a rounded-corner outline to the image,
 * once when it is created. bind fills the row or blanks it, depending on whether an entry exists
 * at that position. The status code sets both the badge style and whether the date line shows the
 * used date or the expiration date, and taps on a filled row reach the listener given to
 * setListener, which is read at tap time.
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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.analytics.UsageStatus
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.RetainedRewardHistoryList
import util.DateUtils

class RewardHistoryAdapter : RecyclerView.Adapter<RewardHistoryAdapter.RewardHistoryViewHolder>() {

    private val items = mutableListOf<RetainedRewardHistoryList.RetainedRewardHistory>()
    private val typeface = Typeface.createFromAsset(WespoApplication.getAppContext().assets, "fonts/NotoSansCJKjp-Bold.otf")
    private val outlineProvider = RewardHistoryOutlineProvider()
    /**
     * Private, so it changes only through setListener; while null, taps do nothing.
     */
    private var listener: OnRewardHistoryClickListener? = null

    fun setListener(listener: OnRewardHistoryClickListener?) {
        this.listener = listener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<RetainedRewardHistoryList.RetainedRewardHistory>) {
        // Full replacement: an empty input list shows zero rows.
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    interface OnRewardHistoryClickListener {
        fun onItemClick(item: RetainedRewardHistoryList.RetainedRewardHistory)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RewardHistoryViewHolder, position: Int) {
        // An out-of-range position gives null, which bind turns into a blank row.
        holder.bind(items.getOrNull(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardHistoryViewHolder {
        val view = LayoutInflater.from(WespoApplication.getAppContext()).inflate(R.layout.item_reward_history, parent, false)
        return RewardHistoryViewHolder(view)
    }

    class RewardHistoryOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            view ?: return
            // A 4 dp radius in pixels; at density 2.0 this is 8 px.
            val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, view.resources.displayMetrics)
            outline?.setRoundRect(0, 0, view.width, view.height, radius)
            // Clipping is what cuts the image itself to the rounded corners.
            view.clipToOutline = true
        }
    }

    inner class RewardHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The outline goes on the image view, so only the image gets rounded corners; the status
         * badge keeps its default typeface.
         */
        init {
            itemView.run {
                findViewById<ImageView>(ViewIds.rewardHistoryImage).outlineProvider = this@RewardHistoryAdapter.outlineProvider
                findViewById<TextView>(ViewIds.rewardHistoryName).typeface = typeface
                findViewById<TextView>(ViewIds.rewardHistoryDate).typeface = typeface
            }
        }

        private fun clearViews() {
            itemView.run {
                findViewById<ImageView>(ViewIds.rewardHistoryImage).setImageDrawable(null)
                findViewById<TextView>(ViewIds.rewardHistoryName).text = ""
                findViewById<TextView>(ViewIds.rewardHistoryDate).text = ""
                // Set on the whole row, the same view bindHistory uses, so it replaces the handler
                // a recycled row kept from its previous entry.
                setOnClickListener(::onPlaceholderClick)
            }
        }

        // Clicks on an empty row do nothing.
        private fun onPlaceholderClick(view: View) {
        }

        private fun bindHistory(history: RetainedRewardHistoryList.RetainedRewardHistory) {
            Picasso.get().load(history.imagePath).into(itemView.findViewById<ImageView>(ViewIds.rewardHistoryImage))

            // Converts the raw status code; any value outside the four cases below falls into the
            // empty else branch.
            val status = UsageStatus.fromCode(history.status)
            val statusTextView = itemView.findViewById<TextView>(ViewIds.rewardHistoryStatus)
            // Only BeforeUse gets the dark badge with white text; AlreadyUsed, Expired and
            // Unavailable share the light badge and black300 text and differ only in wording.
            when (status) {
                UsageStatus.BeforeUse -> {
                    statusTextView.setBackgroundResource(R.drawable.bg_black_round)
                    statusTextView.setTextColor(ContextCompat.getColor(WespoApplication.getAppContext(), R.color.baseWhite))
                    statusTextView.text = statusTextView.resources.getString(R.string.reward_history_status_unused)
                }
                UsageStatus.AlreadyUsed -> {
                    statusTextView.setBackgroundResource(R.drawable.bg_black100_round)
                    statusTextView.setTextColor(ContextCompat.getColor(WespoApplication.getAppContext(), R.color.black300))
                    statusTextView.text = statusTextView.resources.getString(R.string.reward_history_status_used)
                }
                UsageStatus.Expired -> {
                    statusTextView.setBackgroundResource(R.drawable.bg_black100_round)
                    statusTextView.setTextColor(ContextCompat.getColor(WespoApplication.getAppContext(), R.color.black300))
                    statusTextView.text = statusTextView.resources.getString(R.string.reward_history_status_expired)
                }
                UsageStatus.Unavailable -> {
                    statusTextView.setBackgroundResource(R.drawable.bg_black100_round)
                    statusTextView.setTextColor(ContextCompat.getColor(WespoApplication.getAppContext(), R.color.black300))
                    statusTextView.text = statusTextView.resources.getString(R.string.reward_history_status_unavailable)
                }
                else -> {
                }
            }

            itemView.findViewById<TextView>(ViewIds.rewardHistoryName).text = history.rewardName

            // Both dates are parsed up front even though the status picks only one of them to
            // display.
            val expireDates = DateUtils.parseDate(history.expirationAt)
            val usedDates = DateUtils.parseDate(history.usedAt)
            // AlreadyUsed shows usedAt, or an empty line if it does not parse. Every other status,
            // including unmatched ones, shows expirationAt, or the no-expiration text if that is
            // null. For example, AlreadyUsed with an unparsable usedAt leaves the line empty even
            // when expirationAt is valid.
            itemView.findViewById<TextView>(ViewIds.rewardHistoryDate).text = if (status == UsageStatus.AlreadyUsed) {
                if (usedDates != null) {
                    itemView.resources.getString(R.string.reward_history_used_at, usedDates.first, usedDates.second, usedDates.third)
                } else {
                    ""
                }
            } else {
                if (expireDates != null) {
                    itemView.resources.getString(R.string.reward_history_expiration_at, expireDates.first, expireDates.second, expireDates.third)
                } else {
                    itemView.resources.getString(R.string.reward_history_expiration_at_none)
                }
            }
            // Bound per entry so a recycled row reports the history it now shows; the listener is
            // looked up only on tap.
            itemView.setOnClickListener { onItemClick(this@RewardHistoryAdapter, history, it) }
        }

        private fun onItemClick(receiver: RewardHistoryAdapter, history: RetainedRewardHistoryList.RetainedRewardHistory, view: View) {
            receiver.listener?.onItemClick(history)
        }

        /**
         * Null means the position had no entry, so the row's image, name and date are blanked
         * instead of keeping the previous entry's content.
         */
        fun bind(history: RetainedRewardHistoryList.RetainedRewardHistory?) {
            if (history != null) {
                bindHistory(history)
            } else {
                clearViews()
            }
        }

    }

}
