/*
 * Shows a selectable list of categories in a RecyclerView, with position 0 standing for "all" (a
 * null id) and each later position mapping to categories[position - 1]. The single selection lives
 * in selectedCategoryId, and bind draws each row from it. A click updates the attached rows
 * directly instead of rebinding them: it reports the id, fades in the clicked row's gradient
 * background, fades out every other attached row's background, scrolls the clicked row into view
 * and only then stores the new id. FadeAnimationListener finishes each fade by switching the
 * background's visibility, and setCategories drops a selection whose id is no longer present.
 */
package app.adapter

import android.annotation.SuppressLint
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
import jp.co.selvibex.wespo.model.data.GoGoodDealCampaignCategories
import jp.co.selvibex.wespo.view.DynamicBackgroundView

class CategoryAdapter : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Holders are reused, so every shared view is reset on each bind: the four images are
         * hidden, both background specs and both name labels are set, then either the selected or
         * the unselected pair is shown. A null categoryId equals a null selectedCategoryId, so the
         * "all" row is drawn as selected while no category is chosen.
         */
        fun bind(position: Int, categoryId: Int?, categoryName: String) = with(itemView) {
            findViewById<ImageView>(ViewIds.categoryImageFirst).visibility = View.INVISIBLE
            findViewById<ImageView>(ViewIds.categoryImageSecond).visibility = View.INVISIBLE
            findViewById<ImageView>(ViewIds.categoryImageThird).visibility = View.INVISIBLE
            findViewById<ImageView>(ViewIds.categoryImageFourth).visibility = View.INVISIBLE
            findViewById<DynamicBackgroundView>(ViewIds.categorySelectedBackground).setBackgroundResource(selectedBackground)
            findViewById<DynamicBackgroundView>(ViewIds.categoryUnselectedBackground).setBackgroundResource(unselectedBackground)
            findViewById<EmojiTextView>(ViewIds.categoryNameSelected).text = categoryName
            findViewById<EmojiTextView>(ViewIds.categoryNameUnselected).text = categoryName
            if (categoryId == selectedCategoryId){
                findViewById<DynamicBackgroundView>(ViewIds.categorySelectedBackground).visibility = View.VISIBLE
                findViewById<EmojiTextView>(ViewIds.categoryNameSelected).visibility = View.VISIBLE
                findViewById<EmojiTextView>(ViewIds.categoryNameUnselected).visibility = View.INVISIBLE
            } else {
                findViewById<DynamicBackgroundView>(ViewIds.categorySelectedBackground).visibility = View.INVISIBLE
                findViewById<EmojiTextView>(ViewIds.categoryNameSelected).visibility = View.INVISIBLE
                findViewById<EmojiTextView>(ViewIds.categoryNameUnselected).visibility = View.VISIBLE
            }
            // The listener is called before selectedCategoryId changes, so getSelectedCategoryId
            // still returns the previous value inside the callback.
            setOnClickListener {
                categorySelectedListener?.onCategorySelected(categoryId)
                findViewById<EmojiTextView>(ViewIds.categoryNameSelected).visibility = View.VISIBLE
                findViewById<EmojiTextView>(ViewIds.categoryNameUnselected).visibility = View.INVISIBLE
                // The fade only starts when the background is currently invisible, so clicking the
                // already-selected row does not replay it.
                fadeBackground(it, true)
                // Rows without an attached holder are not touched here. They pick up the new
                // selection from selectedCategoryId when they are next bound or reattached.
                deselectOthers(position)
                scrollIntoView(it)
                // Nothing here calls notify, so this stored id is what later binds and attaches
                // use to draw the new selection.
                selectedCategoryId = categoryId
            }
        }
    }

    /**
     * Set only between attach and detach. While it is null, deselectOthers and scrollIntoView do
     * nothing.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Null means the "all" entry at position 0 is selected.
     */
    private var selectedCategoryId: Int? = null
    private var categorySelectedListener: OnCategorySelectedListener? = null
    private var categories: List<GoGoodDealCampaignCategories.Category> = emptyList()
    /**
     * Loaded once per adapter and applied to every created row: bold for the selected label and
     * regular for the unselected one.
     */
    private val regularTypeface = Typeface.createFromAsset(WespoApplication.getAppContext().assets, "fonts/NotoSansCJKjp-Regular.otf")
    private val boldTypeface = Typeface.createFromAsset(WespoApplication.getAppContext().assets, "fonts/NotoSansCJKjp-Bold.otf")
    /**
     * Both specs are shared by every row, and bind assigns them again on each bind.
     */
    private val unselectedBackground = DynamicBackgroundView.BackgroundSpec.createCategoryInactive()
    private val selectedBackground = DynamicBackgroundView.BackgroundSpec.createGradation()

    // the first item is the "all categories" entry
    override fun getItemCount() = categories.count() + 1

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Position 0 binds the "all" label with a null id, and other positions are offset by one into
     * categories. A position past the end of the list binds nothing and leaves the holder as it
     * was.
     */
    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        if (position == 0) {
            holder.bind(position, null, WespoApplication.getAppContext().resources.getString(R.string.go_good_deal_charge_campaign_category_all))
        } else {
            categories.getOrNull(position - 1)?.let { category ->
                holder.bind(position, category.id, category.categoryName ?: "")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(
            LayoutInflater.from(WespoApplication.getAppContext())
                .inflate(R.layout.category_list_item, parent, false)
                .apply {
                    // Typefaces are set once per created row; bind only changes text, backgrounds
                    // and visibility.
                    findViewById<EmojiTextView>(ViewIds.categoryNameSelected).typeface = boldTypeface
                    findViewById<EmojiTextView>(ViewIds.categoryNameUnselected).typeface = regularTypeface
                }
        )
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * A view coming back from RecyclerView's cache is reattached without onBindViewHolder.
     * Rebinding here makes it show the current selectedCategoryId and not the state it had before
     * a click.
     */
    override fun onViewAttachedToWindow(holder: CategoryViewHolder) {
        super.onViewAttachedToWindow(holder)
        // bindingAdapterPosition is -1 when the holder has no adapter position. getOrNull(-2) then
        // returns null, and the holder is left unchanged.
        val position = holder.bindingAdapterPosition
        if (position == 0) {
            holder.bind(position, null, WespoApplication.getAppContext().resources.getString(R.string.go_good_deal_charge_campaign_category_all))
        } else {
            categories.getOrNull(position - 1)?.let { category ->
                holder.bind(position, category.id, category.categoryName ?: "")
            }
        }
    }

    fun getSelectedCategoryId() = selectedCategoryId

    @SuppressLint("NotifyDataSetChanged")
    fun setCategories(categories: List<GoGoodDealCampaignCategories.Category>) {
        this.categories = categories
        // The selection is kept only if some new category has the same id; otherwise it falls back
        // to "all", and an empty list always resets it. Example: with 5 selected and new ids [1,
        // 2, 3], the selection becomes null. Both branches redraw every row.
        if (!categories.any { it.id == selectedCategoryId }) {
            selectedCategoryId = null
            notifyDataSetChanged()
        } else {
            notifyDataSetChanged()
        }
    }

    fun setCategorySelectedListener(listener: OnCategorySelectedListener?) {
        this.categorySelectedListener = listener
    }

    /**
     * Covers every position including "all", but can only reach rows that have an attached holder.
     * Each of them gets the unselected label and a fade-out, which does nothing where the
     * background is already invisible.
     */
    private fun deselectOthers(position: Int) {
        for (index in 0 until itemCount) {
            if (index != position) {
                recyclerView?.findViewHolderForAdapterPosition(index)?.itemView?.let {
                    it.findViewById<EmojiTextView>(ViewIds.categoryNameSelected).visibility = View.INVISIBLE
                    it.findViewById<EmojiTextView>(ViewIds.categoryNameUnselected).visibility = View.VISIBLE
                    fadeBackground(it, false)
                }
            }
        }
    }

    /**
     * Scrolls only when the view is partly outside the visible width: either its x is before
     * scrollX, or its right edge (x - scrollX + width) is past the RecyclerView's width.
     */
    private fun scrollIntoView(view: View) {
        recyclerView?.let { recyclerView ->
            if (view.x < recyclerView.scrollX) {
                recyclerView.smoothScrollBy(
                    recyclerView.scrollX - (recyclerView.scrollX - view.x).toInt(),
                    recyclerView.scrollY
                )
            } else if (view.x - recyclerView.scrollX + view.width > recyclerView.width) {
                // Example: with width 1000, scrollX 0, view.x 900 and view.width 200, the right
                // edge is 1100. The first argument is then 0 + 100 = 100 and the second is
                // scrollY.
                recyclerView.smoothScrollBy(
                    recyclerView.scrollX + (view.x - recyclerView.scrollX + view.width - recyclerView.width).toInt(),
                    recyclerView.scrollY
                )
            }
        }
    }

    /**
     * Animates the selected background's alpha over 300 ms, from 0 to 1 for fadeIn and from 1 to 0
     * otherwise. It only runs when the current visibility shows the opposite state, so repeated
     * calls for the same state start no new animation.
     */
    private fun fadeBackground(view: View, fadeIn: Boolean) {
        if ((fadeIn && view.findViewById<DynamicBackgroundView>(ViewIds.categorySelectedBackground).visibility == View.INVISIBLE) || (!fadeIn && view.findViewById<DynamicBackgroundView>(ViewIds.categorySelectedBackground).visibility == View.VISIBLE)) {
            AlphaAnimation(
                if (fadeIn) {
                    0f
                } else {
                    1f
                },
                if (fadeIn) {
                    1f
                } else {
                    0f
                }
            ).apply {
                duration = 300L
                // The end alpha is kept after the animation, so a faded-out background stays
                // transparent until the listener hides it.
                fillAfter = true
                // Visibility itself is changed only by this listener: VISIBLE at the start of a
                // fade-in, INVISIBLE at the end of a fade-out.
                setAnimationListener(FadeAnimationListener(fadeIn, view))
            }.let {
                view.findViewById<DynamicBackgroundView>(ViewIds.categorySelectedBackground).startAnimation(it)
            }
        }
    }

    /**
     * Receives null when the "all" entry is clicked.
     */
    fun interface OnCategorySelectedListener {
        fun onCategorySelected(categoryId: Int?)
    }
}
