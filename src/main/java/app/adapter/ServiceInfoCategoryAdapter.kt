/*
 * Renders notice categories as chips that share one layout with a selected and an unselected name
 * and background, and each bind switches which of them is visible. The selection lives only in
 * selectedCategoryId. It changes through setSelectedCategoryId or a chip click, and each change
 * rebinds every row, so both the old and the new chip redraw. Read state is kept in the notice
 * objects of the list given to updateItems. markRead changes those objects, and the badge is
 * worked out again from their flags on the next bind.
 */
package app.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.emoji.widget.EmojiTextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.model.data.NoticeHeaderList
import jp.co.selvibex.wespo.view.BadgeView
import jp.co.selvibex.wespo.view.DynamicBackgroundView

/**
 * Notice categories as chips. The selected category is highlighted, and a badge marks each
 * category that still holds an unread notice.
 */
class ServiceInfoCategoryAdapter :
    RecyclerView.Adapter<ServiceInfoCategoryAdapter.CategoryViewHolder>() {

    interface OnCategoryClickListener {
        fun onCategoryClick(category: NoticeHeaderList.NoticeCategory)
    }

    private var items: List<NoticeHeaderList.NoticeCategory> = emptyList()
    /**
     * -1 means nothing is selected yet, so no chip is highlighted unless a category actually
     * carries that id.
     */
    private var selectedCategoryId = -1
    private var listener: OnCategoryClickListener? = null
    private val selectedBackground = DynamicBackgroundView.BackgroundSpec.createGradation()
    private val unselectedBackground = DynamicBackgroundView.BackgroundSpec.createCategoryInactive()

    fun setOnItemClickListener(listener: OnCategoryClickListener?) {
        this.listener = listener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateItems(categories: List<NoticeHeaderList.NoticeCategory>) {
        items = categories
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedCategoryId(categoryId: Int) {
        selectedCategoryId = categoryId
        notifyDataSetChanged()
    }

    /** Sets the read flag of the notice within the given category and redraws that chip. */
    fun markRead(categoryId: Int, noticeId: Int, isRead: Boolean) {
        // A category id that is not in the list is ignored. Every notice with a matching noticeId
        // gets the new flag, so duplicates all change. Only that one chip is rebound, which
        // refreshes its unread badge.
        val position = items.indexOfFirst { it.noticeCategoryId == categoryId }
        if (position == -1) return
        items[position].notices.filter { it.noticeId == noticeId }.forEach { it.isRead = isRead }
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        // Both backgrounds are assigned once per inflated view. bind only switches the visibility
        // of the selected one.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.category_list_item, parent, false)
        view.findViewById<DynamicBackgroundView>(R.id.categorySelectedBackground).setBackgroundResource(selectedBackground)
        view.findViewById<DynamicBackgroundView>(R.id.categoryUnselectedBackground).setBackgroundResource(unselectedBackground)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("NotifyDataSetChanged")
        fun bind(category: NoticeHeaderList.NoticeCategory) = with(itemView) {
            // Both names are set and one is hidden with INVISIBLE, so a chip keeps the same size
            // whether or not it is selected.
            val selected = category.noticeCategoryId == selectedCategoryId
            findViewById<DynamicBackgroundView>(R.id.categorySelectedBackground).visibility =
                if (selected) View.VISIBLE else View.INVISIBLE
            findViewById<EmojiTextView>(R.id.categoryNameSelected).apply {
                text = category.noticeCategoryName
                visibility = if (selected) View.VISIBLE else View.INVISIBLE
            }
            findViewById<EmojiTextView>(R.id.categoryNameUnselected).apply {
                text = category.noticeCategoryName
                visibility = if (selected) View.INVISIBLE else View.VISIBLE
            }
            // The badge shows while at least one notice is unread. An empty notices list gives no
            // badge.
            findViewById<BadgeView>(R.id.unreadBadge).visibility =
                if (category.notices.any { !it.isRead }) View.VISIBLE else View.GONE
            setOnClickListener {
                // The selection is stored and every chip is rebound before the listener runs, so
                // the listener sees the highlight already moved.
                selectedCategoryId = category.noticeCategoryId
                notifyDataSetChanged()
                listener?.onCategoryClick(category)
            }
        }
    }
}
