/*
 * Shows a list of filter tags as removable chips that wrap into rows, and reports each chip the
 * user taps away. setFilterHashTags clears the container on the main thread, builds one chip per
 * tag on placementThread, and posts each chip back to be added. The last chip's first layout pass
 * triggers placeTagViews, which reads the chip widths and chains constraints row by row. A tap
 * marks its chip Remove, hides it and runs placement again, which drops marked chips.
 * buildGeneration discards chips from a list that has been replaced, and placementPending lets
 * only a rebuild, not a tap, restore the container size and bar padding.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import app.decoration.HashTagView
import android.graphics.Color
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

/**
 * Shows removable hash tags in wrapped rows inside hashTagContainer. Views are built on
 * placementThread; rows are computed and every change to the view hierarchy or visibility is
 * applied through mainHandler.
 */
class FilterHashTagView : ConstraintLayout, View.OnClickListener {
    interface OnFilterChangeListener {
        fun onTagRemoved(tag: String)
    }

    private enum class TagAction { Show, Remove }

    /**
     * Maps a view id to the view found for it, so findCachedView searches the hierarchy for an id
     * only until it has been found once.
     */
    var viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * tagTextColor, tagCloseIcon and backgroundStyle are read only while chips are built, so a
     * change reaches chips built after it, not chips already shown.
     */
    private var tagTextColor: String? = null
    private var tagCloseIcon: String? = null
    /**
     * Tags currently shown: replaced by setFilterHashTags, shrunk by onClick, and compared against
     * by isSameTags.
     */
    private var filterHashTags = mutableListOf<String>()
    private var filterChangeListener: OnFilterChangeListener? = null
    private var backgroundStyle: DynamicBackgroundView.BackgroundSpec = DynamicBackgroundView.BackgroundSpec.createHashTagInactive()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var placementThread = HandlerThread("FilterHashTagViewPlacementThread").also { it.start() }
    private var placementHandler = Handler(placementThread.looper)
    /**
     * Set when the placement thread is quit on detach, so onAttachedToWindow knows it must start a
     * new one.
     */
    private var placementQuit = false
    /**
     * True from the moment a rebuild collapses the container until finishLayout restores its size
     * and padding; a placement caused by a tap leaves it false and skips that restore.
     */
    private var placementPending = false
    /**
     * Incremented on every rebuild. A chip is added only if the generation captured when it was
     * built still matches, so chips from a list replaced mid-build are dropped. Volatile because
     * it is written on the calling thread and read in main-thread tasks.
     */
    @Volatile
    private var buildGeneration = 0

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.view_filter_hash_tag, this)
    }

    fun setFilterHashTags(tags: List<String>?) {
        // An equal list in the same order leaves the chips as they are. Null never counts as
        // equal, so it always clears the chips.
        if (isSameTags(tags)) {
            return
        }
        this.filterHashTags = tags?.toMutableList() ?: mutableListOf()
        val generation = ++buildGeneration

        // This task is queued before any addTagView task, which the placement thread posts only
        // later to the same main queue, so the old chips are gone before new ones arrive. While
        // chips are measured, the container is full width and 1 pixel high and the bar has no
        // vertical padding.
        mainHandler.post {
            findCachedView<ConstraintLayout>(ViewIds.hashTagBar)?.setPadding(
                findCachedView<ConstraintLayout>(ViewIds.hashTagBar)?.paddingLeft ?: 0,
                0,
                findCachedView<ConstraintLayout>(ViewIds.hashTagBar)?.paddingRight ?: 0,
                0
            )
            findCachedView<ConstraintLayout>(ViewIds.hashTagContainer)?.layoutParams = LayoutParams(-1, 1)
            placementPending = true
            findCachedView<ConstraintLayout>(ViewIds.hashTagContainer)?.removeAllViews()
        }
        
        // With an empty list no chip is built and no layout listener is set, so placement never
        // runs and the container stays collapsed.
        placementHandler.post {
            var preViewId = 0
            for ((index, filterHashTag) in filterHashTags.withIndex()) {
                val tagView = HashTagView(context)
                // Ids run 1, 2, 3 and so on in tag order; placeTagViews sorts children by id to
                // get that order back and uses the ids as constraint targets.
                tagView.id = preViewId + 1
                tagView.setCloseIconVisible(true)
                tagView.setAnimationEnable(false)
                tagView.tagString = filterHashTag
                tagView.setOn(false)
                tagView.setOnClickListener(this)
                tagView.tag = TagAction.Show
                tagView.setInactiveBackground(backgroundStyle)

                tagTextColor?.let { tagView.setInactiveTextColor(it) }
                tagCloseIcon?.let { tagView.setCloseIcon(it) }
                // Chips stay invisible until placeTagViews has given them constraints, so none
                // shows at a default position.
                tagView.visibility = View.INVISIBLE

                mainHandler.post {
                    if (generation == buildGeneration) {
                        addTagView(tagView)
                    }
                }

                // Only the last chip waits for layout, because it is added after all the others.
                // The listener removes itself so that later layout passes do not place the chips
                // again.
                if (index == filterHashTags.lastIndex) {
                    tagView.viewTreeObserver.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            tagView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            schedulePlacement()
                        }
                    })
                }
                preViewId = tagView.id
            }
        }
    }

    fun setOnFilterChangeListener(listener: OnFilterChangeListener?) {
        filterChangeListener = listener
    }

    fun setTagTextColor(color: String?){
        tagTextColor = color
    }

    fun setTagCloseIcon(icon: String?){
        tagCloseIcon = icon
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse; null falls
     * back to the black025 resource.
     */
    fun setBarBackgroundColor(color: String?){
        if(color != null) {
            findCachedView<ConstraintLayout>(ViewIds.hashTagBar)?.setBackgroundColor(Color.parseColor(color))
        }
        if(color === null) {
            findCachedView<ConstraintLayout>(ViewIds.hashTagBar)?.setBackgroundColor(ContextCompat.getColor(context, R.color.black025))
        }
    }

    fun setDynamicBackground(backgroundColor: String?, textColor: String?) {
        backgroundStyle = if (backgroundColor != null) {
            DynamicBackgroundView.BackgroundSpec(backgroundColor, textColor)
        } else {
            DynamicBackgroundView.BackgroundSpec.createHashTagInactive()
        }
    }

    private fun schedulePlacement() {
        mainHandler.post {
            placeTagViews()
        }
    }

    private fun isSameTags(tags: List<String>?): Boolean {
        val preFixSize = filterHashTags.size
        if (tags == null || preFixSize != tags.size) {
            return false
        }
        filterHashTags.forEachIndexed { index, s ->
            if (s != tags.getOrNull(index)) {
                return false
            }
        }
        return true
    }

    private fun addTagView(tagView: HashTagView) {
        (findCachedView<ConstraintLayout>(ViewIds.hashTagContainer) as ConstraintLayout).addView(
            tagView
        )
    }

    private fun placeTagViews() {
        // Chip widths are packed left to right against this width. Example with a 300 px width, a
        // 12 px margin and chips 100, 150 and 50 wide: the first ends at 100; the second needs 112
        // + 150 = 262, which is at most 300, so it stays on the row and ends at 262; the third
        // needs 274 + 50 = 324, which is over 300, so it wraps and ends at 50.
        val widthLimit = (findCachedView<ConstraintLayout>(ViewIds.hashTagContainer) as ConstraintLayout).width
        val margin12dp = resources.getDimensionPixelSize(R.dimen.margin_12dp)
        var preViewId = 0
        var rightPosition = 0
        val removeTagViews = mutableListOf<View>()
        val originViews = (findCachedView<ConstraintLayout>(ViewIds.hashTagContainer) as ConstraintLayout).children.sortedBy { it.id }.toList()

        // Chips marked Remove are not placed, and preViewId keeps pointing at the last shown chip,
        // so the next shown chip chains past the gap.
        originViews.forEachIndexed { index, _tagView ->
            if (_tagView.tag == TagAction.Remove) {
                // The last child has no following shown chip to wait for, so its removal is posted
                // at once; earlier marked chips wait for the next shown chip's task.
                if (index == originViews.size - 1) {
                    mainHandler.post {
                        removeTagView(_tagView)
                    }
                } else {
                    removeTagViews.add(_tagView)
                }
            } else {
                val layoutParams = _tagView.layoutParams as LayoutParams
                if (preViewId == 0) {
                    // 第一个标签
                    layoutParams.startToStart = 0 // 居左
                    layoutParams.startToEnd = LayoutParams.UNSET
                    layoutParams.topToTop = 0 // 居上
                    layoutParams.topToBottom = LayoutParams.UNSET
                    layoutParams.topMargin = 0
                    layoutParams.marginStart = 0
                    rightPosition = _tagView.width
                } else {
                    // 横排计算过的标签宽度
                    val newRightPosition = rightPosition + margin12dp
                    if (_tagView.width + newRightPosition > widthLimit) {
                        // 换行
                        layoutParams.startToStart = 0 // 居左
                        layoutParams.startToEnd = LayoutParams.UNSET
                        layoutParams.topToTop = LayoutParams.UNSET
                        layoutParams.topToBottom = preViewId
                        layoutParams.topMargin = margin12dp
                        layoutParams.marginStart = 0
                        rightPosition = _tagView.width
                    } else {
                        // 同一行，接在前一个标签后面
                        layoutParams.startToStart = LayoutParams.UNSET
                        layoutParams.startToEnd = preViewId
                        layoutParams.topToTop = preViewId
                        layoutParams.topToBottom = LayoutParams.UNSET
                        layoutParams.topMargin = 0
                        layoutParams.marginStart = margin12dp
                        rightPosition = newRightPosition + _tagView.width
                    }
                }

                preViewId = _tagView.id
                // Copied because the list is cleared and refilled for the next gap. The task
                // removes these chips only after this chip has new constraints that name shown
                // chips alone.
                val pendingRemovals = removeTagViews.toList()
                removeTagViews.clear()
                mainHandler.post {
                    _tagView.layoutParams = layoutParams
                    _tagView.visibility = View.VISIBLE
                    pendingRemovals.forEach {
                        removeTagView(it)
                    }
                }
            }
        }
        // Removes chips marked after the last shown chip, other than a marked last child, which
        // was handled above. It then restores the container if a rebuild is pending.
        mainHandler.post {
            removeTagViews.forEach { removeTagView(it) }
            finishLayout()
        }
    }

    private fun removeTagView(_tagView: View) {
        (findCachedView<ConstraintLayout>(ViewIds.hashTagContainer) as ConstraintLayout).removeView(
            _tagView
        )
    }

    /**
     * Undoes the collapse done by setFilterHashTags: the container fills its parent again and the
     * bar gets 12dp of top and bottom padding.
     */
    private fun finishLayout() {
        if (placementPending) {
            (findCachedView<ConstraintLayout>(ViewIds.hashTagContainer) as ConstraintLayout).layoutParams =
                LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )
            val p12dp = resources.getDimensionPixelSize(R.dimen.padding_12dp)
            findCachedView<ConstraintLayout>(ViewIds.hashTagBar)?.setPadding(
                findCachedView<ConstraintLayout>(ViewIds.hashTagBar)?.paddingLeft ?: 0,
                p12dp,
                findCachedView<ConstraintLayout>(ViewIds.hashTagBar)?.paddingRight ?: 0,
                p12dp
            )
            placementPending = false
        }
    }

    /**
     * A view attached again after a detach gets a new placement thread, as a quit one can't restart.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (placementQuit) {
            placementThread = HandlerThread("FilterHashTagViewPlacementThread").also { it.start() }
            placementHandler = Handler(placementThread.looper)
            placementQuit = false
        }
    }

    /**
     * Quits the placement thread once the tasks already posted have run.
     */
    override fun onDetachedFromWindow() {
        placementThread.quitSafely()
        placementQuit = true
        super.onDetachedFromWindow()
    }

    /**
     * The listener gets the tag before it leaves filterHashTags. Removing it keeps isSameTags in
     * step, so passing the remaining tags in later does not rebuild. Any clicked view is marked
     * Remove and hidden, and placement then reflows the rest.
     */
    override fun onClick(v: View?) {
        v?.let { view ->
            if (view is HashTagView) {
                filterChangeListener?.onTagRemoved(view.tagString)
                filterHashTags.remove(view.tagString)
            }
            view.tag = TagAction.Remove
            view.visibility = View.INVISIBLE
            schedulePlacement()
        }
    }

    /**
     * Misses are not stored, so a view that is absent now is searched for again on the next call.
     */
    fun <T : View> findCachedView(id: Int): T? {
        var view = viewCache.get(id)
        if (view == null) {
            view = findViewById<T>(id)
            if (view != null) {
                viewCache.put(id, view)
            }
        }
        return view as T
    }
}
