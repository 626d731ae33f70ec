/*
 * Shows a list of suggested tags in a RecyclerView, each as a hash-tag label that reports the
 * tapped tag to an optional listener. Tags are kept sorted by sortNo, both when passed to the
 * constructor and on each setTags call. Each setTags call redraws the whole list. When the list is
 * empty the adapter reports one row of the EMPTY type, which gets a placeholder layout and is
 * never bound.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.emoji.widget.EmojiTextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.SuggestTagList.SuggestTag

class SuggestTagAdapter(suggestList: List<SuggestTag>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnTagClickListener {
        fun onTagSelected(tag: String)
    }

    enum class SuggestViewType {
        SUGGEST,
        EMPTY
    }

    /**
     * Both comparators order by sortNo. sortedWith returns a new list and keeps entries with equal
     * sortNo in their input order.
     */
    private var tags: List<SuggestTag> = suggestList.sortedWith(SuggestTagSortComparator())

    /**
     * The click lambda reads this at tap time rather than at bind time, so a listener set or
     * cleared after binding still takes effect.
     */
    private var listener: OnTagClickListener? = null

    fun setListener(listener: OnTagClickListener?) {
        this.listener = listener
    }

    fun setTags(tags: List<SuggestTag>) {
        this.tags = tags.sortedWith(SuggestTagOrderComparator())
        notifyDataSetChanged()
    }

    // An empty list still shows one placeholder row.
    override fun getItemCount(): Int {
        return if (tags.isEmpty()) {
            1
        } else {
            tags.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends only on whether the list is empty, not on position, so the rows are
        // either all SUGGEST or a single EMPTY.
        return if (tags.isEmpty()) {
            SuggestViewType.EMPTY.ordinal
        } else {
            SuggestViewType.SUGGEST.ordinal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == SuggestViewType.EMPTY.ordinal) {
            val view = LayoutInflater.from(WespoApplication.getAppContext())
                .inflate(R.layout.item_filter_empty, parent, false)
            EmptyViewHolder(view)
        } else {
            val view = LayoutInflater.from(WespoApplication.getAppContext())
                .inflate(R.layout.item_filter_suggest_tag, parent, false)
            SuggestTagViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The EMPTY placeholder holder is skipped here, since with an empty list position 0 would
        // be out of range for tags.
        if (holder is SuggestTagViewHolder) {
            holder.bind(tags[position].tag)
        }
    }

    inner class SuggestTagViewHolder(private val rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        fun bind(tag: String) {
            rootView.findViewById<EmojiTextView>(ViewIds.suggest_tag_text).text =
                rootView.resources.getString(R.string.topics_filter_hash_tag, tag)

            rootView.setOnClickListener {
                listener?.onTagSelected(tag)
            }
        }
    }

    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The casts throw ClassCastException if anything other than a SuggestTag is compared.
     */
    class SuggestTagOrderComparator : Comparator<Any?> {
        override fun compare(o1: Any?, o2: Any?): Int {
            return compareValues((o1 as SuggestTag).sortNo, (o2 as SuggestTag).sortNo)
        }
    }

    class SuggestTagSortComparator : Comparator<Any?> {
        override fun compare(o1: Any?, o2: Any?): Int {
            return compareValues((o1 as SuggestTag).sortNo, (o2 as SuggestTag).sortNo)
        }
    }
}
