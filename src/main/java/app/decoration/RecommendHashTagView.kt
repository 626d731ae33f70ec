/*
 * Shows a titled set of hashtag chips that wrap into rows, and reports which chips are selected.
 * showTags hands chip creation to a background HandlerThread, which builds one HashTagView per tag
 * with ids counting up from 1 and posts each addition to the main thread. Once the last chip is
 * first laid out, setReLayout chains the chips left to right with constraints, starts a new row
 * when the next chip would overflow the container, and then reveals each chip and the title. The
 * thread is started in the constructor, quit on detach and recreated on reattach.
 */
package app.decoration

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.emoji.widget.EmojiTextView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

class RecommendHashTagView : ConstraintLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.view_recommend_hash_tag, this)

        // The thread and its handler must exist before showTags is first called, because showTags
        // posts to the handler straight away.
        placementThread = HandlerThread("RecommendHashTagViewPlacementThread")
        placementThread.start()
        placementHandler = Handler(placementThread.looper)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private lateinit var placementThread: HandlerThread
    private lateinit var placementHandler: Handler
    /**
     * Set on detach so onAttachedToWindow knows to create a fresh thread, since a Java thread that
     * has ended cannot be started again.
     */
    private var placementThreadQuit = false

    // Lays the tags out in rows, wrapping to a new row when the next tag would not fit the container width.
    private fun setReLayout() {
        mainHandler.post {
            val margin = context.resources.getDimensionPixelSize(R.dimen.margin_12dp)
            val layout = findViewById<ConstraintLayout>(ViewIds.tagContainer)
            val maxWidth = layout.width

            var previousId = 0
            var currentLineWidth = 0
            val children = layout.children.sortedBy {
                it.id
            }
            children.forEach { view ->
                val layoutParams = view.layoutParams as LayoutParams
                if (previousId == 0) {
                    layoutParams.startToStart = ConstraintSet.PARENT_ID
                    layoutParams.topToTop = ConstraintSet.PARENT_ID
                    currentLineWidth = view.width
                }
                else {
                    val currentWidth = currentLineWidth + margin
                    // Example with margin 12 and container width 300: chips of width 100 and 120
                    // share a row at 232, while a third chip of width 80 would need 232 + 12 + 80
                    // = 324 > 300, so it starts a new row below the previous chip.
                    if (currentWidth + view.width > maxWidth) {
                        layoutParams.startToStart = ConstraintSet.PARENT_ID
                        layoutParams.topToBottom = previousId
                        layoutParams.topMargin = margin
                        currentLineWidth = view.width
                    }
                    else {
                        layoutParams.startToEnd = previousId
                        layoutParams.topToTop = previousId
                        layoutParams.marginStart = margin
                        currentLineWidth = currentWidth + view.width
                    }
                }
                val lp = layoutParams
                // Each chip's new parameters are applied, and the chip is shown, in a later
                // main-thread message; the title is posted after all of them, so it appears last.
                mainHandler.post {
                    showTagWithLayout(view, lp)
                }
                previousId = view.id
            }
            mainHandler.post {
                findViewById<EmojiTextView>(ViewIds.recommendTitle).isVisible = true
            }
        }
    }

    private fun showTagWithLayout(tagView: View, lp: LayoutParams) {
        tagView.layoutParams = lp
        tagView.isVisible = true
    }

    fun setRecommendTitle(title: String?) {
        findViewById<EmojiTextView>(ViewIds.recommendTitle).text = title
    }

    fun showTags(tags: List<String>, selectedTags: List<String>) {
        placementHandler.post {
            addTagViews(tags, this, selectedTags)
        }
    }

    /**
     * Collects the tag strings of selected chips in child order and skips any child that is not a
     * HashTagView.
     */
    fun getSelectedTags(): MutableList<String> {
        return mutableListOf<String>().apply {
            findViewById<ConstraintLayout>(ViewIds.tagContainer).children.forEach {
                if (it is HashTagView && it.getSelected()) {
                    add(it.tagString)
                }
            }
        }
    }

    private fun addTagViews(tags: List<String>, recommendView: RecommendHashTagView, selectedTags: List<String>) {
        // Ids count up from 1 in list order, so setReLayout can restore the order by sorting on them.
        var previousId = 0
        tags.forEachIndexed { index, tag ->
            val v = HashTagView(context).apply {
                id = previousId + 1
                setCloseIconVisible(false)
                setAnimationEnable(true)
                tagString = tag
                setOn(selectedTags.contains(tag))
                isInvisible = true
            }

            mainHandler.post {
                recommendView.findViewById<ConstraintLayout>(ViewIds.tagContainer).addView(v)
            }

            // Only the last chip gets the listener, and it removes itself on first layout, so the
            // relayout runs once per showTags call.
            if (index == tags.lastIndex) {
                v.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        v.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        recommendView.setReLayout()
                    }
                })
            }
            previousId = v.id
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Recreates the thread when it was quit on detach or has died, so showTags works again
        // after the view is reattached.
        if (placementThreadQuit || !placementThread.isAlive) {
            placementThreadQuit = false
            placementThread = HandlerThread("RecommendHashTagViewPlacementThread")
            placementThread.start()
            placementHandler = Handler(placementThread.looper)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        placementThread.quitSafely()
        placementThreadQuit = true
    }
}
