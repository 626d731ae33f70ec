/*
 * Lays out a vertical list of topic labels: an optional "new" badge plus name labels, each built
 * as a ConstraintLayout with a DynamicBackgroundView stretched behind a TextView. setStyle stores
 * a typeface and colour strings in fields that the label builders read when they run. setStyle
 * must therefore be called before setScNames for the style to reach the labels. setScNames clears
 * all children and then builds one of two layouts. For zero or one name it builds a single
 * horizontal row. Otherwise it builds a badge line above rows of two equal-width labels.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import android.graphics.Color
import jp.co.selvibex.wespo.R

class TopicsScView @JvmOverloads constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int = 0):
    LinearLayout(context, attr, defStyleAttr) {
    /**
     * Style values filled by setStyle. The colours are strings for Color.parseColor, and a null
     * value makes the builders use the drawable or colour-resource default instead.
     */
    private var boldTypeface: Typeface? = null
    private var newBgColorStart: String? = null
    private var newBgColorEnd: String? = null
    private var newTextColor: String? = null
    private var bgColorStart: String? = null
    private var bgColorEnd: String? = null
    private var textColor: String? = null

    /**
     * The badge height is fixed by setting minHeight and maxHeight to the same dimension. The
     * background view is 0x0, which means it is sized by constraints, and it is tied to all four
     * parent edges so it fills the badge. The text is centred with horizontal padding.
     */
    private fun createNewLabel(): View {
        val container = ConstraintLayout(context)
        container.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        ).apply {
            marginEnd = container.resources.getDimensionPixelSize(R.dimen.margin_4dp)
        }
        container.minHeight = container.resources.getDimensionPixelSize(R.dimen.height_topics_multi_sc_label)
        container.maxHeight = container.resources.getDimensionPixelSize(R.dimen.height_topics_multi_sc_label)
        DynamicBackgroundView(container.context).apply {
            layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
            DynamicBackgroundView.BackgroundSpec(R.drawable.bg_new_topics).apply {
                // Custom gradient colours are applied only when both ends are set; otherwise the
                // spec keeps just the drawable.
                if (newBgColorStart != null && newBgColorEnd != null) {
                    setColors(newBgColorStart ?: "", newBgColorEnd ?: "")
                }
                setBackgroundResource(this)
            }
            container.addView(this)
        }
        TextView(container.context).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
                .apply {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }
            val padding = resources.getDimensionPixelSize(R.dimen.padding_8dp)
            setPadding(padding, 0, padding, 0)
            text = resources.getString(R.string.topics_new)
            // A null colour falls back to baseWhite. A string that Color.parseColor cannot read
            // throws IllegalArgumentException.
            setTextColor(newTextColor?.let {
                Color.parseColor(it)
            } ?: ContextCompat.getColor(context, R.color.baseWhite))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_size_12dp).toFloat())
            boldTypeface?.let {
                typeface = it
            }
            gravity = Gravity.CENTER
            container.addView(this)
        }
        return container
    }

    /**
     * Builds one name label the same way as the badge, except that it uses MATCH_PARENT height, a
     * single line of 9dp text and a black700 default colour. The text is constrained only
     * horizontally.
     */
    private fun createScLabel(text: String): View {
        val container = ConstraintLayout(context)
        container.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT
        )
        container.minHeight = container.resources.getDimensionPixelSize(R.dimen.height_topics_multi_sc_label)
        container.maxHeight = container.resources.getDimensionPixelSize(R.dimen.height_topics_multi_sc_label)
        DynamicBackgroundView(container.context).apply {
            layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
            DynamicBackgroundView.BackgroundSpec(R.drawable.bg_topics_sc).apply {
                if (bgColorStart != null && bgColorEnd != null) {
                    setColors(bgColorStart ?: "", bgColorEnd ?: "")
                }
                setBackgroundResource(this)
            }
            container.addView(this)
        }
        TextView(container.context).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }
            val padding = resources.getDimensionPixelSize(R.dimen.padding_8dp)
            setPadding(padding, 0, padding, 0)
            this.text = text
            maxLines = 1
            setTextColor(textColor?.let {
                Color.parseColor(it)
            } ?: ContextCompat.getColor(context, R.color.black700))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_size_9dp).toFloat())
            gravity = Gravity.CENTER
            container.addView(this)
        }
        return container
    }

    /**
     * Places the optional badge and the optional label side by side in one row. If isNew is false
     * and text is null, an empty row is still added.
     */
    private fun addSingleRow(isNew: Boolean, text: String?) {
        LinearLayout(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            orientation = HORIZONTAL
            if (isNew) {
                addView(createNewLabel())
            }
            text?.let {
                addView(createScLabel(it))
            }
            this@TopicsScView.addView(this)
        }
    }

    /**
     * When wanted, the badge sits on its own line above the pairs with a 4dp bottom margin. The
     * cast holds because createNewLabel sets LinearLayout.LayoutParams.
     */
    private fun addPairRows(isNew: Boolean, textList: List<String>) {
        if (isNew) {
            createNewLabel().apply {
                layoutParams = (layoutParams as LayoutParams).apply {
                    bottomMargin = resources.getDimensionPixelSize(R.dimen.margin_4dp)
                }
                this@TopicsScView.addView(this)
            }
        }
        // Names are grouped in twos, so five names give the rows [a,b], [c,d] and [e]. Every row
        // after the first gets a 4dp top margin.
        textList
            .chunked(2)
            .forEachIndexed { index, pair ->
                LinearLayout(context).apply {
                    layoutParams = LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
                    ).apply {
                        if (index != 0) {
                            topMargin = resources.getDimensionPixelSize(R.dimen.margin_4dp)
                        }
                    }
                    orientation = HORIZONTAL
                    // Both labels have weight 0.5 out of a weightSum of 1, so they split the row
                    // equally around the 2dp margins between them.
                    weightSum = 1f
                    // chunked never yields an empty chunk, so the first element is always present.
                    createScLabel(pair.getOrNull(0)!!).apply {
                        layoutParams = (layoutParams as LayoutParams).apply {
                            width = LayoutParams.MATCH_PARENT
                            weight = 0.5f
                            marginEnd = resources.getDimensionPixelSize(R.dimen.margin_2dp)
                        }
                        addView(this)
                    }

                    // A missing second name still gets a label, with empty text and set to
                    // INVISIBLE. It keeps its half of the row, so the single label in an odd last
                    // row stays half width.
                    createScLabel(pair.getOrNull(1) ?: "").apply {
                        layoutParams = (layoutParams as LayoutParams).apply {
                            width = LayoutParams.MATCH_PARENT
                            weight = 0.5f
                            marginStart = resources.getDimensionPixelSize(R.dimen.margin_2dp)
                        }
                        if (pair.getOrNull(1) == null) {
                            visibility = INVISIBLE
                        }
                        addView(this)
                    }
                    this@TopicsScView.addView(this)
                }
            }

    }

    /**
     * Clearing first makes repeated calls replace the content rather than append to it.
     */
    fun setScNames(isNew: Boolean, scNames: List<String>) {
        removeAllViews()
        if (scNames.size <= 1) {
            addSingleRow(isNew, scNames.getOrNull(0))
        } else {
            addPairRows(isNew, scNames)
        }
    }

    /**
     * Only stores the values; labels that are already built keep their look until setScNames
     * rebuilds them.
     */
    fun setStyle(boldTypeface: Typeface, newBgColorStart: String?, newBgColorEnd: String?, newTextColor: String?, bgColorStart: String?, bgColorEnd: String?, textColor: String?) {
        this.boldTypeface = boldTypeface
        this.newBgColorStart = newBgColorStart
        this.newBgColorEnd = newBgColorEnd
        this.newTextColor = newTextColor
        this.bgColorStart = bgColorStart
        this.bgColorEnd = bgColorEnd
        this.textColor = textColor
    }

    /**
     * The badge line and the rows stack from top to bottom.
     */
    init {
        orientation = VERTICAL
    }
}
