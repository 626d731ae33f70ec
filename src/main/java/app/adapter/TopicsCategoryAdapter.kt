/*
 * Builds one chip row from three kinds of entries that share a layout. positionToEntry mapping
 * goes through categoryOffset, which depends on hasBookmark, so updateCategories replaces the
 * categories and hasBookmark together. The filter chip only reflects a filtered flag pushed in
 * from outside. Bookmark and category chips change the selection themselves through
 * updateSelection before calling the listener. Each bind uses showOnly to pick which of six shared
 * views stay visible, and highlight to decide whether the gradient background shows.
 */
package app.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.emoji.widget.EmojiTextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.model.data.TopicsCategoryList
import jp.co.selvibex.wespo.view.DynamicBackgroundView

/**
 * Topic category chips: the hash tag filter at position 0, the bookmark chip at 1 while the user
 * has bookmarks, then the categories. The bookmark chip and the categories are selected one at a
 * time; the filter chip shows whether hash tags filter the list.
 */
class TopicsCategoryAdapter(categories: List<TopicsCategoryList.Category>?) :
    RecyclerView.Adapter<TopicsCategoryAdapter.ChipViewHolder>() {

    interface OnCategoryActionListener {
        fun onHashTagClick()
        fun onBookmarkClick()
        fun onCategoryClick(category: TopicsCategoryList.Category)
    }

    /**
     * A null list is treated as empty, which leaves only the filter chip.
     */
    private var categories: List<TopicsCategoryList.Category> = categories ?: emptyList()
    private var hasBookmark = false
    private var filtered = false
    private var bookmarkSelected = false
    private var selectedCategoryId: Int? = null
    private var listener: OnCategoryActionListener? = null
    private val selectedBackground = DynamicBackgroundView.BackgroundSpec.createGradation()
    private val unselectedBackground = DynamicBackgroundView.BackgroundSpec.createCategoryInactive()

    fun setActionListener(listener: OnCategoryActionListener?) {
        this.listener = listener
    }

    fun updateFilterState(filtered: Boolean) {
        this.filtered = filtered
        // Only the filter chip reads filtered, so only position 0 is rebound.
        notifyItemChanged(0)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateCategories(categories: List<TopicsCategoryList.Category>, hasBookmark: Boolean) {
        this.categories = categories
        this.hasBookmark = hasBookmark
        notifyDataSetChanged()
    }

    /** A true isBookmark selects the bookmark chip; otherwise the category with categoryId. */
    @SuppressLint("NotifyDataSetChanged")
    fun updateSelection(isBookmark: Boolean?, categoryId: Int?) {
        // A null isBookmark counts as false. Selecting the bookmark clears the category id, so the
        // bookmark and a category are never both selected.
        bookmarkSelected = isBookmark == true
        selectedCategoryId = if (bookmarkSelected) null else categoryId
        notifyDataSetChanged()
    }

    /**
     * This is the number of chips before the first category: 1 for the filter, plus 1 when the
     * bookmark chip is present.
     */
    private fun categoryOffset() = if (hasBookmark) 2 else 1

    /**
     * With a bookmark and three categories this gives 2 + 3 = 5 rows. With no categories and no
     * bookmark it gives 1.
     */
    override fun getItemCount(): Int = categoryOffset() + categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.category_list_item, parent, false)
        // Both backgrounds are set once per inflated view. highlight only toggles whether
        // DynamicBackground is visible.
        view.findViewById<DynamicBackgroundView>(R.id.DynamicBackground).setBackgroundResource(selectedBackground)
        view.findViewById<DynamicBackgroundView>(R.id.DynamicBackground2).setBackgroundResource(unselectedBackground)
        return ChipViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChipViewHolder, position: Int) {
        // For example, with a bookmark, position 4 reads categories[2]. Without one, position 4
        // reads categories[3].
        when {
            position == 0 -> holder.bindFilter()
            hasBookmark && position == 1 -> holder.bindBookmark()
            else -> holder.bindCategory(categories[position - categoryOffset()])
        }
    }

    inner class ChipViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private fun show(id: Int, visible: Boolean) {
            itemView.findViewById<View>(id).visibility = if (visible) View.VISIBLE else View.GONE
        }

        /**
         * Each of the six views that is not passed in is set to GONE, so a recycled chip keeps no
         * views from the kind of chip it showed before.
         */
        private fun showOnly(vararg ids: Int) {
            listOf(
                R.id.ImageSelectedChecked, R.id.ImageSelectedNotChecked, R.id.CheckmarkInactive,
                R.id.BookmarkInactive, R.id.CategoryNameHighlighted, R.id.CategoryName
            ).forEach { show(it, it in ids) }
        }

        private fun highlight(selected: Boolean) {
            // INVISIBLE keeps the background's layout space whether or not the chip is
            // highlighted.
            itemView.findViewById<DynamicBackgroundView>(R.id.DynamicBackground).visibility =
                if (selected) View.VISIBLE else View.INVISIBLE
        }

        fun bindFilter() {
            showOnly(if (filtered) R.id.ImageSelectedChecked else R.id.ImageSelectedNotChecked)
            highlight(filtered)
            // A click does not toggle filtered here. The chip changes only when updateFilterState
            // is called.
            itemView.setOnClickListener { listener?.onHashTagClick() }
        }

        @SuppressLint("NotifyDataSetChanged")
        fun bindBookmark() {
            showOnly(if (bookmarkSelected) R.id.CheckmarkInactive else R.id.BookmarkInactive)
            highlight(bookmarkSelected)
            itemView.setOnClickListener {
                // The selection is applied and every chip is rebound before the listener is told.
                updateSelection(true, null)
                listener?.onBookmarkClick()
            }
        }

        fun bindCategory(category: TopicsCategoryList.Category) {
            // The bookmark check keeps a category unhighlighted while the bookmark chip is
            // selected.
            val selected = !bookmarkSelected && category.id == selectedCategoryId
            itemView.findViewById<EmojiTextView>(R.id.CategoryNameHighlighted).text = category.categoryName
            itemView.findViewById<EmojiTextView>(R.id.CategoryName).text = category.categoryName
            showOnly(if (selected) R.id.CategoryNameHighlighted else R.id.CategoryName)
            highlight(selected)
            itemView.setOnClickListener {
                updateSelection(false, category.id)
                listener?.onCategoryClick(category)
            }
        }
    }
}
