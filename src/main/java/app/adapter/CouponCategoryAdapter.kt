/*
 * Shows a filter row at position 0, an optional bookmark row at 1, then one row per coupon
 * category, all inflated from one layout whose parts are shown or hidden per row type. Two pieces
 * of state drive the highlight: selected for the filter row and selectedIndex for the single
 * bookmark or category row. A click notifies the CategoryClickListener, fades in the clicked row's
 * background, has updateSelection fade out the other on-screen rows and then records the position;
 * rows off screen pick the state up when bound. setCategories carries the highlight over to a new
 * list by category id.
 */
package app.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import androidx.emoji.widget.EmojiTextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.CouponCategoryList
import jp.co.selvibex.wespo.view.DynamicBackgroundView
import app.util.ListUtils

class CouponCategoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Ordinals 0, 1 and 2 are the view types returned by getItemViewType and turned back into
     * holders by onCreateViewHolder.
     */
    private enum class ItemType {
        Filter, Bookmark, Category
    }

    companion object

    /**
     * Each callback runs before the adapter updates its own highlight; a filter click changes
     * nothing here, since selected is changed only through setSelected.
     */
    interface CategoryClickListener {
        fun onFilterClick()
        fun onBookmarkClick()
        fun onCategoryClick(category: CouponCategoryList.CouponCategory)
    }

    /**
     * Optional; with no listener, clicks still move the highlight and scroll.
     */
    private var listener: CategoryClickListener? = null
    /**
     * Set while attached and used by scrollIntoView, updateSelection and setSelected to reach rows
     * on screen; while null, those direct view updates are skipped.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Null before the first setCategories and after clearSelection; itemCount then counts only the
     * filter row.
     */
    private var categoryList: CouponCategoryList? = null

    /**
     * Both faces are read from assets once per adapter and given to every inflated row: bold for
     * the highlighted name, regular for the plain one.
     */
    private val regularTypeface = Typeface.createFromAsset(WespoApplication.appContext.assets, "fonts/NotoSansCJKjp-Regular.otf")
    private val boldTypeface = Typeface.createFromAsset(WespoApplication.appContext.assets, "fonts/NotoSansCJKjp-Bold.otf")

    /**
     * primaryBackground goes on DynamicBackground, the view that fades in and out;
     * secondaryBackground goes on DynamicBackground2, which is never faded.
     */
    private val secondaryBackground = DynamicBackgroundView.BackgroundSpec.createCategoryInactive()
    private val primaryBackground = DynamicBackgroundView.BackgroundSpec.createGradation()

    /**
     * Highlight state of the filter row, changed only through setSelected.
     */
    private var selected = false
    /**
     * Adapter position of the highlighted bookmark or category row; -1 means none has been chosen
     * yet.
     */
    private var selectedIndex = -1

    private fun hasBookmark(): Boolean = categoryList?.hasBookmark ?: false
    /**
     * Adapter position of the first category: 2 when a bookmark row sits at 1, otherwise 1, which
     * is also the value while categoryList is null.
     */
    private fun getBookmarkOffset() = if (hasBookmark()) 2 else 1

    /**
     * Fades a row's DynamicBackground over 300 ms; BackgroundFadeListener sets the final
     * visibility, and fillAfter keeps the end alpha after the animation finishes.
     */
    private fun animateBackground(target: View, show: Boolean) {
        // Only showing an invisible background or hiding a visible one starts a fade; any other
        // call returns, so repeated calls for the same row don't restart it.
        if (!(show && target.findViewById<DynamicBackgroundView>(ViewIds.DynamicBackground).visibility == View.INVISIBLE) && !(!show && target.findViewById<DynamicBackgroundView>(ViewIds.DynamicBackground).visibility == View.VISIBLE)) {
            return
        }

        val opacityFrom = if (show) 0f else 1f
        val opacityTo = if (show) 1f else 0f

        val animation = AlphaAnimation(opacityFrom, opacityTo).apply {
            duration = 300
            fillAfter = true
            setAnimationListener(BackgroundFadeListener(show, target))
        }
        target.findViewById<DynamicBackgroundView>(ViewIds.DynamicBackground).startAnimation(animation)
    }

    /**
     * Compares the row's left and right edges with the RecyclerView's scrollX and width and
     * scrolls only when an edge lies outside. Example: scrollX 0, width 300, row x 250 and width
     * 100 give a right edge of 350, so it scrolls by 50.
     */
    private fun scrollIntoView(target: View) {
        recyclerView?.also { view ->
            if (target.x < view.scrollX) {
                view.smoothScrollBy(view.scrollX - (view.scrollX - target.x).toInt(), view.scrollY)
            } else if (target.x - view.scrollX + target.width > view.width) {
                view.smoothScrollBy(view.scrollX + (target.x - view.scrollX + target.width - view.width).toInt(), view.scrollY)
            }
        }
    }

    /**
     * Clears the highlight from every on-screen row except index and the filter row at 0, which
     * follows selected instead; selectedIndex is left for the caller to set afterwards.
     */
    private fun updateSelection(index: Int) {
        val count = itemCount
        for (i in 0 until count) {
            if (i == index || i == 0) {
                continue
            }

            // Rows for which findViewHolderForAdapterPosition yields null are skipped; they take their state from selectedIndex
            // when bound or attached again.
            var viewHolder = recyclerView?.findViewHolderForAdapterPosition(i) ?: continue
            when (viewHolder) {
                is BookmarkViewHolder -> {
                    val view = viewHolder.itemView
                    view.findViewById<ImageView>(ViewIds.CheckmarkInactive).visibility = View.INVISIBLE
                    view.findViewById<ImageView>(ViewIds.BookmarkInactive).visibility = View.VISIBLE

                    animateBackground(view, false)
                }
                is CategoryViewHolder -> {
                    val view = viewHolder.itemView
                    view.findViewById<EmojiTextView>(ViewIds.CategoryNameHighlighted).visibility = View.INVISIBLE
                    view.findViewById<EmojiTextView>(ViewIds.CategoryName).visibility = View.VISIBLE

                    animateBackground(view, false)
                }
            }
        }
    }

    // Carries the selected position over to the new list; returns true when the previous selection could not be kept.
    private fun updateSelectedIndex(oldList: CouponCategoryList?, newList: CouponCategoryList): Boolean {
        // The default is always the first category row: position 2 with a bookmark row, 1 without.
        val defaultSelection = if (newList.hasBookmark) 2 else 1
        // With no previous list, as after clearSelection, there is nothing to carry over.
        val previousList = oldList ?: run {
            selectedIndex = defaultSelection
            return true
        }

        return when {
            selectedIndex < 0 -> {
                selectedIndex = defaultSelection
                true
            }
            // The bookmark row was selected and selectedIndex stays 1; in a new list without a
            // bookmark, position 1 is the first category, which equals the default, so true is
            // reported.
            previousList.hasBookmark && selectedIndex == 1 -> {
                return newList.hasBookmark.not()
            }
            else -> {
                // Turns the old position into a category index using the old list's offset; an
                // index out of range falls back to the default.
                val previousCategory = ListUtils.getOrNull(previousList.categories, selectedIndex - (if (previousList.hasBookmark) 2 else 1)) ?: run {
                    selectedIndex = defaultSelection
                    return true
                }

                // Matching by id lets the highlight follow a category that moved; one missing from
                // the new list falls back to the default.
                val newCategoryIndex = newList.categories.indexOfFirst { it.id == previousCategory.id }.takeIf { it >= 0 } ?: run {
                    selectedIndex = defaultSelection
                    return true
                }

                // Example: old list with a bookmark and selectedIndex 4 gives category index 2; if
                // that id is at index 0 in a new list without a bookmark, selectedIndex becomes 1
                // and false is returned.
                selectedIndex = (newCategoryIndex + (if (!newList.hasBookmark) 1 else 2))
                return false
            }
        }
    }

    /**
     * Drops the list and selection, so the next setCategories starts from the default and reports
     * true; selected for the filter row is kept.
     */
    fun clearSelection() {
        categoryList = null
        selectedIndex = -1
        notifyDataSetChanged()
    }

    fun setListener(listener: CategoryClickListener?) {
        this.listener = listener
    }

    /**
     * The selection is carried over before categoryList is replaced, because updateSelectedIndex
     * needs the old list; returns true when the old highlight could not be kept.
     */
    fun setCategories(categoryList: CouponCategoryList): Boolean {
        val selectionChanged = updateSelectedIndex(this.categoryList, categoryList)
        this.categoryList = categoryList
        notifyDataSetChanged()
        return selectionChanged
    }

    /**
     * Returns early when unchanged so no fade starts. Only a filter row on screen is updated here;
     * one bound later reads selected in FilterViewHolder.bind.
     */
    fun setSelected(select: Boolean) {
        if (selected == select) {
            return
        }
        selected = select

        recyclerView?.findViewHolderForAdapterPosition(0)?.itemView?.also { view ->
            if (select) {
                view.findViewById<ImageView>(ViewIds.ImageSelectedChecked).visibility = View.VISIBLE
                view.findViewById<ImageView>(ViewIds.ImageSelectedNotChecked).visibility = View.INVISIBLE

                animateBackground(view, true)
            } else {
                view.findViewById<ImageView>(ViewIds.ImageSelectedChecked).visibility = View.INVISIBLE
                view.findViewById<ImageView>(ViewIds.ImageSelectedNotChecked).visibility = View.VISIBLE

                animateBackground(view, false)
            }
        }
    }

    /**
     * Categories plus the filter row and, when present, the bookmark row; with no list the count
     * is 1.
     */
    override fun getItemCount() = (categoryList?.categories?.size ?: 0) + getBookmarkOffset()

    override fun getItemViewType(position: Int) =
            when {
                position == 0 -> ItemType.Filter.ordinal
                hasBookmark() && position == 1 -> ItemType.Bookmark.ordinal
                else -> ItemType.Category.ordinal
            }

    /**
     * Keeps the RecyclerView for direct view updates until onDetachedFromRecyclerView clears it.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is FilterViewHolder -> viewHolder.bind()
            is BookmarkViewHolder -> viewHolder.bind()
            is CategoryViewHolder -> categoryList?.also {
                // Example: with a bookmark row, position 2 binds categories[0].
                val categoryPosition = position - getBookmarkOffset()
                viewHolder.bind(it.categories[categoryPosition], position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every row type inflates the same layout; each bind hides the parts its type does not
        // use, while the typefaces are set once here.
        val view = LayoutInflater.from(WespoApplication.appContext).inflate(R.layout.category_list_item, parent, false)
        view.findViewById<EmojiTextView>(ViewIds.CategoryNameHighlighted).typeface = boldTypeface
        view.findViewById<EmojiTextView>(ViewIds.CategoryName).typeface = regularTypeface

        return when (viewType) {
            ItemType.Filter.ordinal -> FilterViewHolder(view)
            ItemType.Bookmark.ordinal -> BookmarkViewHolder(view)
            else -> CategoryViewHolder(view)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Rebinds bookmark and category rows when they return to the window, so a row shown again
     * without onBindViewHolder still matches selectedIndex; the filter row is not handled here.
     */
    override fun onViewAttachedToWindow(viewHolder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(viewHolder)

        when (viewHolder) {
            is BookmarkViewHolder -> viewHolder.bind()
            is CategoryViewHolder -> categoryList?.also {
                val categoryPosition = viewHolder.bindingAdapterPosition - getBookmarkOffset()
                viewHolder.bind(it.categories[categoryPosition], viewHolder.bindingAdapterPosition)
            }
        }
    }

    /**
     * Row 0 hides both name texts and the bookmark icons and takes its checked image and
     * background from selected; a click only notifies the listener and scrolls.
     */
    inner class FilterViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bind() {
            view.run {
                findViewById<EmojiTextView>(ViewIds.CategoryNameHighlighted).visibility = View.GONE
                findViewById<EmojiTextView>(ViewIds.CategoryName).visibility = View.GONE
                findViewById<ImageView>(ViewIds.CheckmarkInactive).visibility = View.INVISIBLE
                findViewById<ImageView>(ViewIds.BookmarkInactive).visibility = View.INVISIBLE
                findViewById<DynamicBackgroundView>(ViewIds.DynamicBackground).setBackgroundResource(primaryBackground)
                findViewById<DynamicBackgroundView>(ViewIds.DynamicBackground2).setBackgroundResource(secondaryBackground)

                if (selected) {
                    findViewById<ImageView>(ViewIds.ImageSelectedChecked).visibility = View.VISIBLE
                    findViewById<ImageView>(ViewIds.ImageSelectedNotChecked).visibility = View.INVISIBLE
                    findViewById<DynamicBackgroundView>(ViewIds.DynamicBackground).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(ViewIds.ImageSelectedChecked).visibility = View.INVISIBLE
                    findViewById<ImageView>(ViewIds.ImageSelectedNotChecked).visibility = View.VISIBLE
                    findViewById<DynamicBackgroundView>(ViewIds.DynamicBackground).visibility = View.INVISIBLE
                }

                // Inside run, this is the row view, so scrollIntoView measures the whole row.
                setOnClickListener { view ->
                    listener?.onFilterClick()
                    scrollIntoView(this)
                }
            }
        }
    }

    /**
     * Row 1 when the list has a bookmark: the checkmark and background show when selectedIndex is
     * 1, otherwise the bookmark icon.
     */
    inner class BookmarkViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bind() {
            view.run {
                findViewById<EmojiTextView>(ViewIds.CategoryNameHighlighted).visibility = View.GONE
                findViewById<EmojiTextView>(ViewIds.CategoryName).visibility = View.GONE
                findViewById<ImageView>(ViewIds.ImageSelectedNotChecked).visibility = View.GONE
                findViewById<ImageView>(ViewIds.ImageSelectedChecked).visibility = View.GONE
                findViewById<DynamicBackgroundView>(ViewIds.DynamicBackground).setBackgroundResource(primaryBackground)
                findViewById<DynamicBackgroundView>(ViewIds.DynamicBackground2).setBackgroundResource(secondaryBackground)


                if (selectedIndex == 1) {
                    findViewById<ImageView>(ViewIds.CheckmarkInactive).visibility = View.VISIBLE
                    findViewById<ImageView>(ViewIds.BookmarkInactive).visibility = View.GONE
                    findViewById<DynamicBackgroundView>(ViewIds.DynamicBackground).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(ViewIds.CheckmarkInactive).visibility = View.GONE
                    findViewById<ImageView>(ViewIds.BookmarkInactive).visibility = View.VISIBLE
                    findViewById<DynamicBackgroundView>(ViewIds.DynamicBackground).visibility = View.INVISIBLE
                }

                // updateSelection(1) skips this row, so its own fade-in goes on; selectedIndex is
                // set last, after the other rows are cleared.
                setOnClickListener { view ->
                    listener?.onBookmarkClick()
                    findViewById<ImageView>(ViewIds.BookmarkInactive).visibility = View.GONE
                    findViewById<ImageView>(ViewIds.CheckmarkInactive).visibility = View.VISIBLE
                    animateBackground(this, true)
                    updateSelection(1)
                    scrollIntoView(this)
                    selectedIndex = 1
                }
            }
        }
    }

    /**
     * Both text views hold the same name, so switching between the bold highlighted name and the
     * regular one needs only visibility changes.
     */
    inner class CategoryViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(category: CouponCategoryList.CouponCategory, position: Int) {
            view.run {
                findViewById<ImageView>(ViewIds.ImageSelectedChecked).visibility = View.INVISIBLE
                findViewById<ImageView>(ViewIds.ImageSelectedNotChecked).visibility = View.INVISIBLE
                findViewById<ImageView>(ViewIds.CheckmarkInactive).visibility = View.INVISIBLE
                findViewById<ImageView>(ViewIds.BookmarkInactive).visibility = View.INVISIBLE
                findViewById<DynamicBackgroundView>(ViewIds.DynamicBackground).setBackgroundResource(primaryBackground)
                findViewById<DynamicBackgroundView>(ViewIds.DynamicBackground2).setBackgroundResource(secondaryBackground)
                findViewById<EmojiTextView>(ViewIds.CategoryNameHighlighted).text = category.categoryName
                findViewById<EmojiTextView>(ViewIds.CategoryName).text = category.categoryName

                if (position == selectedIndex) {
                    findViewById<DynamicBackgroundView>(ViewIds.DynamicBackground).visibility = View.VISIBLE
                    findViewById<EmojiTextView>(ViewIds.CategoryNameHighlighted).visibility = View.VISIBLE
                    findViewById<EmojiTextView>(ViewIds.CategoryName).visibility = View.INVISIBLE
                } else {
                    findViewById<DynamicBackgroundView>(ViewIds.DynamicBackground).visibility = View.INVISIBLE
                    findViewById<EmojiTextView>(ViewIds.CategoryNameHighlighted).visibility = View.INVISIBLE
                    findViewById<EmojiTextView>(ViewIds.CategoryName).visibility = View.VISIBLE
                }

                // position is the one captured at bind time; it becomes selectedIndex after the
                // other rows are cleared and this row is scrolled into view.
                setOnClickListener { view ->
                    listener?.onCategoryClick(category)
                    findViewById<EmojiTextView>(ViewIds.CategoryNameHighlighted).visibility = View.VISIBLE
                    findViewById<EmojiTextView>(ViewIds.CategoryName).visibility = View.INVISIBLE
                    animateBackground(this, true)
                    updateSelection(position)
                    scrollIntoView(this)
                    selectedIndex = position
                }
            }
        }
    }
}
