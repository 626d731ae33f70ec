/*
 * Shows a RecyclerView list of originators, which may be headed by a card for the one flagged as
 * top originator, and lets the user pick one row. Whether the header exists is worked out again
 * from the data each time the list is set. When it exists, every list row moves down one position,
 * so counting, view typing, binding and check-mark lookup all apply the same offset. A row tap
 * rewrites the top flag on every item, records the id, ticks the matching visible check box in
 * place and then notifies the registered listener.
 */
package app.adapter

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.OriginatorList
import jp.co.selvibex.wespo.view.AspectDesignationImageView

class HomeOriginatorSelectAdapter(originatorList: OriginatorList?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The header card uses 0 and plain rows use 1; fromValue maps any unknown number to Sc, so
     * onCreateViewHolder always gets a row type.
     */
    private enum class ViewType(val value: Int) {
        CurrentSc(0),
        Sc(1);
        companion object {
            fun fromValue(value: Int) = values().firstOrNull { it.value == value } ?: Sc
        }
    }
    interface OnOriginatorSelectedListener {
        fun onOriginatorSelected(id: Int)
    }
    private var listener: OnOriginatorSelectedListener? = null
    /**
     * A null list at construction becomes an empty OriginatorList, so the item count starts at 0.
     */
    private var originatorList: OriginatorList = originatorList ?: OriginatorList()
    private val typeface = WespoApplication.appContext.run {
        Typeface.createFromAsset(assets, "fonts/NotoSansCJKjp-Bold.otf")
    }
    /**
     * Derived from the data in updateTopOriginator and changed by row taps; code outside the
     * adapter can only read it.
     */
    var selectedId: Int? = null
        private set
    // When a top originator exists, position 0 shows it and the list rows are shifted by one
    private var hasTopOriginator = false
    /**
     * This runs after the initializers of selectedId and hasTopOriginator; if it came before them,
     * those initializers would reset what it sets.
     */
    init {
        updateTopOriginator()
    }
    /**
     * Null while detached, in which case markSelectedRow finds no holders to update.
     */
    private var recyclerView: RecyclerView? = null

    fun setListener(listener: OnOriginatorSelectedListener?) {
        this.listener = listener
    }

    /**
     * The header flag and selectedId are derived again before the full refresh, because whether
     * the header exists changes every position.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateOriginatorList(originatorList: OriginatorList) {
        this.originatorList = originatorList
        updateTopOriginator()
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }
    /**
     * Takes the first item flagged as top; if there is none, the selection is cleared and the
     * header goes away.
     */
    private fun updateTopOriginator() {
        originatorList.originatorList.find { it.isTopOriginator }?.let { topOriginator ->
            selectedId = topOriginator.id
            hasTopOriginator = true
        } ?: kotlin.run {
            selectedId = null
            hasTopOriginator = false
        }
    }
    /**
     * Updates check boxes on holders that are laid out now, without rebinding them; off-screen
     * rows pick up their state from isTopOriginator when bound. Example: with a header and the id
     * at list index 2, dataIndex is 3, so position 3 is ticked and the other visible rows are
     * unticked. An unknown id gives -1, or 0 with a header, which is the header holder, so no row
     * is ticked.
     */
    private fun markSelectedRow(id: Int) {
        val realIndex = originatorList.originatorList.indexOfFirst { it.id == id }
        val dataIndex = if (hasTopOriginator) realIndex + 1 else realIndex
        for (i in 0 until itemCount) {
            val vh = recyclerView?.findViewHolderForAdapterPosition(i)
            if (vh is HomeOriginatorSelectAdapter.OriginatorViewHolder) {
                vh.itemView.findViewById<CheckBox>(ViewIds.selectedCheckBox)
                    .isChecked = i == dataIndex
            }
        }
    }
    /**
     * One extra position for the header: 5 originators with a top one give 6 items.
     */
    override fun getItemCount() =
        originatorList.originatorList.size + if (hasTopOriginator) 1 else 0
    override fun getItemViewType(position: Int) =
        when (position) {
            0 ->
                if (hasTopOriginator) {
                    ViewType.CurrentSc.value
                } else {
                    ViewType.Sc.value
                }
            else -> ViewType.Sc.value
        }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        when (ViewType.fromValue(viewType)) {
            ViewType.CurrentSc -> CurrentViewHolder(
                LayoutInflater.from(WespoApplication.appContext).inflate(
                    R.layout.item_card_registered_current_home_sc, parent, false
                )
            )
            ViewType.Sc -> OriginatorViewHolder(
                LayoutInflater.from(WespoApplication.appContext).inflate(
                    R.layout.item_card_registered_home_sc, parent, false
                )
            )
        }
    /**
     * The header binds whichever item carries the top flag now; rows subtract the header offset,
     * so with a header, position 1 shows list index 0.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CurrentViewHolder -> holder.bindOriginator(
                originatorList.originatorList.first { it.isTopOriginator }
            )
            is OriginatorViewHolder -> {
                val originator = originatorList
                    .originatorList[position - if (hasTopOriginator) 1 else 0]
                holder.bindOriginator(originator)
            }
        }
    }
    inner class CurrentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindOriginator(originator: OriginatorList.Originator) {
            // The header loads selectedImagePath, while plain rows load imagePath.
            Picasso.get()
                .load(originator.selectedImagePath)
                .into(itemView.findViewById<AspectDesignationImageView>(ViewIds.currentImage))
            itemView.findViewById<TextView>(ViewIds.currentName).text = originator.originatorName
        }
        /**
         * The font and the 100:28 aspect ratio are set once per inflated view, not on every bind.
         */
        init {
            view.findViewById<TextView>(ViewIds.currentTitle).typeface = typeface
            view.findViewById<AspectDesignationImageView>(ViewIds.currentImage)
                .setAspectRatio(100, 28)
        }
    }
    inner class OriginatorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Clears the top flag on every other item, so only the tapped one stays flagged for later
         * binds. The listener is called last, after the adapter's selection state has been
         * updated.
         */
        private fun onRowClick(
            adapter: HomeOriginatorSelectAdapter,
            originator: OriginatorList.Originator,
            view: View
        ) {
            for (it in adapter.originatorList.originatorList) {
                it.isTopOriginator = originator.id == it.id
            }
            adapter.selectedId = originator.id
            adapter.markSelectedRow(originator.id)
            adapter.listener?.onOriginatorSelected(originator.id)
        }
        fun bindOriginator(originator: OriginatorList.Originator) {
            Picasso.get()
                .load(originator.imagePath)
                .into(itemView.findViewById<AspectDesignationImageView>(ViewIds.originatorImage))
            itemView.findViewById<TextView>(ViewIds.originatorName).text = originator.originatorName
            itemView.findViewById<CheckBox>(ViewIds.selectedCheckBox).isChecked = originator.isTopOriginator
            // The click listener is set again on every bind, so a recycled view reports the
            // originator it shows now.
            itemView.findViewById<View>(ViewIds.originatorRow)
                .setOnClickListener { v -> onRowClick(this@HomeOriginatorSelectAdapter, originator, v) }
        }
        init {
            view.findViewById<AspectDesignationImageView>(ViewIds.originatorImage)
                .setAspectRatio(100, 20)
        }
    }
}
