/*
 * Drives a selector list whose position 0 is a fixed "all" entry and whose positions 1..n show
 * filtered, sorted SC items at index position - 1. selectedIndex holds the chosen adapter
 * position. Binding reads it to choose the bold or regular typeface and whether the indicator
 * shows. A click fades the tapped row's indicator in, fades the other visible rows out through
 * resetOtherItems, stores the new index and then calls the listener with onAllSelected or with the
 * item's id. The recyclerView reference is set on attach and cleared on detach, and both scrolling
 * and the reset of other rows depend on it.
 */
package app.adapter

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.ScList

class CouponScAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnCouponSelectedListener {
        fun onAllSelected()
        fun onScSelected(scId: Int)
    }

    /**
     * Ordinals are what getItemViewType returns: All is 0, Sc is 1.
     */
    private enum class ViewType { All, Sc }

    private var recyclerView: RecyclerView? = null
    /**
     * Both typefaces are loaded from assets once per adapter and are swapped between the selected
     * row (bold) and the other rows (regular).
     */
    private val regularTypeface = Typeface.createFromAsset(WespoApplication.getAppContext().assets, "fonts/NotoSansCJKjp-Regular.otf")
    private val boldTypeface = Typeface.createFromAsset(WespoApplication.getAppContext().assets, "fonts/NotoSansCJKjp-Bold.otf")
    /**
     * Holds only displayable items, already sorted; adapter position p reads items[p - 1].
     */
    private val items = mutableListOf<ScList.SC>()

    private var listener: OnCouponSelectedListener? = null
    /**
     * Adapter position of the current choice; 0 means the "all" entry, which is also the start
     * value.
     */
    private var selectedIndex = 0

    // タップされたビューが表示範囲に収まるようにスクロール
    private fun scrollToView(view: View) {
        // Does nothing while the adapter is not attached to a RecyclerView.
        recyclerView?.let { recyclerView ->
            with (recyclerView) {
                when {
                    // Runs when the view starts left of scrollX; dx works out to view.x truncated,
                    // e.g. scrollX 100 and view.x 40 give 100 - 60 = 40.
                    view.x < scrollX -> smoothScrollBy(scrollX - (scrollX - view.x).toInt(), scrollY)
                    // Runs when the view's right edge passes the list width; e.g. scrollX 0,
                    // view.x 300, view width 120 and list width 360 give dx 0 + 60 = 60. A view
                    // already inside the range is not scrolled.
                    view.x - scrollX + view.width > width -> smoothScrollBy(scrollX + (view.x - scrollX + view.width - width).toInt(), scrollY)
                }
            }
        }
    }

    // 選択状態をクリア
    fun clearSelection() {
        // Only resets the field and triggers no rebind, so rows already on screen keep their look
        // until they are bound or attached again.
        selectedIndex = 0
    }

    fun setListener(listener: OnCouponSelectedListener?) {
        this.listener = listener
    }

    private fun animateSelection(view: View, selected: Boolean) {
        // Animates only when the indicator's visibility differs from the target state, so tapping
        // the already selected row, or resetting a row that is already hidden, starts nothing.
        if (selected && view.findViewById<View>(ViewIds.selectedIndicator).visibility == View.GONE
            || !selected && view.findViewById<View>(ViewIds.selectedIndicator).visibility == View.VISIBLE) {
            // A fade in runs from 0 to 1 and a fade out from 1 to 0.
            val start = when {
                selected -> 0.0f
                else -> 1.0f
            }
            val end = when {
                !selected -> 0.0f
                else -> 1.0f
            }
            val underline = view.findViewById<View>(ViewIds.selectedIndicator)
            underline.startAnimation(AlphaAnimation(start, end)
                .apply {
                    duration = 300
                    // fillAfter keeps the final alpha; ViewFadeListener switches visibility at the
                    // start or end of the animation.
                    fillAfter = true
                    setAnimationListener(ViewFadeListener(selected, view))
                })
        }
    }

    // 選択中以外のアイテムを非選択の表示に戻す
    private fun resetOtherItems(selectedIndex: Int) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so those are
        // skipped and rely on bind to restore their state from selectedIndex.
        for (i in 0 until itemCount) {
            if (i != selectedIndex) {
                recyclerView?.findViewHolderForAdapterPosition(i)?.itemView?.let { itemView ->
                    itemView.findViewById<TextView>(ViewIds.textName).typeface = regularTypeface
                    animateSelection(itemView, false)
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<ScList.SC>) {
        this.items.clear()
        // Keeps only items with isDisplayCoupon and sorts them by sortCoupon; sortedWith is
        // stable, so items with equal keys keep their input order.
        this.items.addAll(items.filter { it.isDisplayCoupon }.sortedWith(SortCouponComparator()))
        // selectedIndex is not reset here, so after new items arrive it still points at the same
        // position.
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> ViewType.All.ordinal
            else -> ViewType.Sc.ordinal
        }
    }

    override fun getItemCount(): Int {
        // The +1 is the "all" row, so an empty list still gives one row.
        return items.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both view types share one layout; only the holder class differs, and AllViewHolder
        // adjusts its margin in init.
        return LayoutInflater.from(WespoApplication.getAppContext()).inflate(R.layout.item_coupon_sc, parent, false).let { itemView ->
            if (viewType == ViewType.All.ordinal) AllViewHolder(itemView) else ScViewHolder(itemView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ScViewHolder -> {
                // getOrNull leaves the holder unbound if position - 1 falls outside items.
                items.getOrNull(position - 1)?.let { item ->
                    holder.bind(item, position)
                }
            }
            is AllViewHolder -> {
                holder.bind()
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Rebinds on every attach to the window, so a row reflects a selectedIndex that changed while
     * it was off screen without any notify call.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        when (holder) {
            is AllViewHolder -> {
                holder.bind()
            }
            is ScViewHolder -> {
                // If the holder has no position, this is -1, index -2 yields null and the bind is
                // skipped.
                val position = holder.bindingAdapterPosition
                items.getOrNull(position - 1)?.let { item ->
                    holder.bind(item, position)
                }
            }
        }
    }

    class SortCouponComparator : Comparator<ScList.SC> {
        override fun compare(o1: ScList.SC, o2: ScList.SC): Int {
            return compareValues(o1.sortCoupon, o2.sortCoupon)
        }
    }

    /**
     * When showing, the indicator is made visible at the start so the fade in is seen; when
     * hiding, it is set to GONE only at the end so the fade out finishes first.
     */
    class ViewFadeListener(private val visible: Boolean, private val target: View) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            if (visible) target.findViewById<View>(ViewIds.selectedIndicator).visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animation?) {
            if (!visible) target.findViewById<View>(ViewIds.selectedIndicator).visibility = View.GONE
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }

    inner class ScViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        /**
         * position is captured by the click listener below, so the row stores the adapter position
         * it had when it was bound.
         */
        fun bind(item: ScList.SC, position: Int) {
            rootView.apply {
                val scNameTextView = findViewById<TextView>(ViewIds.textName).also { it ->
                    it.text = item.scName
                    it.typeface = if (selectedIndex == position) boldTypeface else regularTypeface
                }
                Picasso.get().load(item.couponImagePath).into(findViewById<ImageView>(ViewIds.imageIcon))

                findViewById<View>(ViewIds.selectedIndicator).visibility = if (selectedIndex == position) View.VISIBLE else View.GONE

                // Order on click: scroll, bold text, fade in this row, fade out the others, then
                // store selectedIndex and notify. resetOtherItems receives position directly
                // because selectedIndex still holds the old value at that point.
                setOnClickListener { view ->
                    scrollToView(view)
                    scNameTextView.typeface = boldTypeface
                    animateSelection(rootView, true)
                    resetOtherItems(position)
                    selectedIndex = position
                    listener?.onScSelected(item.id)
                }
            }
        }
    }

    inner class AllViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        /**
         * Only the "all" row gets the start margin, and only when its layout params are margin
         * params.
         */
        init {
            (rootView.layoutParams as? ViewGroup.MarginLayoutParams)?.let { marginLayoutParams ->
                with (marginLayoutParams) {
                    marginStart = WespoApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.margin_12dp)
                }
                rootView.layoutParams = marginLayoutParams
            }
        }

        /**
         * The "all" row always shows the fixed label and icon; only its typeface and indicator
         * depend on selectedIndex.
         */
        fun bind() {
            rootView.apply {
                val allTextView = findViewById<TextView>(ViewIds.textName).apply {
                    text = WespoApplication.getAppContext().resources.getText(R.string.coupon_list_sc_all)
                    typeface = if (selectedIndex == 0) boldTypeface else regularTypeface
                }
                findViewById<ImageView>(ViewIds.imageIcon).apply {
                    setImageResource(R.drawable.ic_all_conrner_menu)
                }

                findViewById<View>(ViewIds.selectedIndicator).visibility = if (selectedIndex == 0) View.VISIBLE else View.GONE

                // Same sequence as an SC row click, with position fixed at 0.
                setOnClickListener { view ->
                    scrollToView(view)
                    allTextView.typeface = boldTypeface
                    animateSelection(rootView, true)
                    resetOtherItems(0)
                    selectedIndex = 0
                    listener?.onAllSelected()
                }
            }
        }
    }
}
