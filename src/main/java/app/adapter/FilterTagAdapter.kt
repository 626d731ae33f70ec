/*
 * Lists tag strings as removable rows, or a single placeholder row when there are none. The
 * incoming tags are copied into a mutable list that the adapter owns. Tapping a row reports its
 * tag through OnTagActionListener. Tapping its delete button removes the tag from that list,
 * reports the removal, then animates it out.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.emoji.widget.EmojiTextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication

class FilterTagAdapter(
    tags: List<String>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val tags: MutableList<String> = tags?.toMutableList() ?: ArrayList()
    private var listener: OnTagActionListener? = null

    /**
     * An empty list still yields one row, the placeholder, so the list is never blank.
     */
    override fun getItemCount(): Int = if (tags.isEmpty()) {
        1
    } else {
        tags.size
    }

    /**
     * View types are enum ordinals, so RECENTLY is 0 and EMPTY is 1; every row shares one type,
     * because the choice depends only on whether the list is empty.
     */
    override fun getItemViewType(position: Int): Int = if (tags.isEmpty()) {
        ItemType.EMPTY.ordinal
    } else {
        ItemType.RECENTLY.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EmptyViewHolder -> {
            }

            is TagViewHolder -> {
                holder.bind(tags[position], position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = if (viewType == ItemType.EMPTY.ordinal) {
        EmptyViewHolder(LayoutInflater.from(WespoApplication.appContext).inflate(R.layout.item_filter_empty, parent, false))
    } else {
        TagViewHolder(LayoutInflater.from(WespoApplication.appContext).inflate(R.layout.item_filter_recently_used_tag, parent, false))
    }

    enum class ItemType {
        RECENTLY,
        EMPTY
    }

    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class TagViewHolder(
        private val rootView: View
    ) : RecyclerView.ViewHolder(rootView) {

        fun bind(tag: String, position: Int) {
            rootView.findViewById<EmojiTextView>(ViewIds.tagText).text = rootView.resources.getString(R.string.topics_filter_hash_tag, tag)
            // The handler captures the position passed at bind time; after a removal,
            // notifyItemRangeChanged rebinds the rows that follow so their handlers pick up the
            // shifted positions.
            rootView.findViewById<ConstraintLayout>(ViewIds.deleteTagButton).setOnClickListener {
                tags.removeAt(position)
                listener?.onTagRemoved(tag)
                notifyItemRemoved(position)
                notifyItemRangeChanged(position, tags.size)
            }
            rootView.setOnClickListener {
                listener?.onTagSelected(tag)
            }
        }

    }

    fun setListener(listener: OnTagActionListener?) {
        this.listener = listener
    }

    interface OnTagActionListener {
        fun onTagSelected(tag: String)
        fun onTagRemoved(tag: String)
    }

}
