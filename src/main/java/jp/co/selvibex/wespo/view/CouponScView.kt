/*
 * Lists SC names as pill-shaped labels, optionally led by a "new" badge, in a vertical
 * LinearLayout. updateScNames clears every child and then picks a layout. With zero or one name,
 * addSingleLine builds one horizontal row holding the badge and the name. With two or more names,
 * addMultiRowLines puts the badge on its own line and then rows of two equal-width pills.
 * createScTextView and createNewIcon build the individual labels. No state is kept between calls;
 * each update rebuilds from the arguments.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import jp.co.selvibex.wespo.R

class CouponScView : LinearLayout {

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     * @param attrs 属性セット
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     * @param attrs 属性セット
     * @param defStyleAttr デフォルトスタイル
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // A vertical orientation stacks the badge line and the name rows added later.
        orientation = VERTICAL
    }

    /**
     * The row is added even when showNew is false and scName is null, leaving an empty row.
     */
    private fun addSingleLine(showNew: Boolean, boldTypeface: Typeface, scName: String?) {
        val parent = LinearLayout(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            orientation = HORIZONTAL
        }

        if (showNew) {
            parent.addView(createNewIcon(boldTypeface))
        }
        if (scName != null) {
            parent.addView(createScTextView(scName))
        }
        addView(parent)
    }

    /**
     * Setting min and max height to the same dimension fixes the pill height; maxLines = 1 keeps
     * long names on one line.
     */
    private fun createScTextView(scName: String): TextView {
        val child = TextView(context).apply {
            this.layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
            )
            setPadding(
                resources.getDimensionPixelSize(R.dimen.padding_8dp),
                0,
                resources.getDimensionPixelSize(R.dimen.padding_8dp),
                0
            )
            background = resources.getDrawable(R.drawable.bg_coupon_sc, null)
            text = scName
            minHeight =
                resources.getDimensionPixelSize(R.dimen.coupon_sc_line_min_height)
            maxHeight =
                resources.getDimensionPixelSize(R.dimen.coupon_sc_line_min_height)
            maxLines = 1
            setTextColor(ContextCompat.getColor(context, R.color.black700))
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.font_size_9dp).toFloat()
            )
            gravity = Gravity.CENTER
        }
        return child
    }

    /**
     * Names are chunked two per row; for example, ["a","b","c"] yields rows [a,b] and [c].
     */
    private fun addMultiRowLines(showNew: Boolean, boldTypeface: Typeface, scNames: List<String>) {
        if (showNew) {
            // The cast works because createNewIcon assigns this class's LayoutParams; adding a
            // bottom margin keeps its existing marginEnd.
            val dummyView = createNewIcon(boldTypeface).apply {
                layoutParams = layoutParams.apply {
                    (this as LayoutParams).bottomMargin =
                        resources.getDimensionPixelSize(R.dimen.margin_4dp)
                }
            }
            addView(dummyView)
        }

        // 2件ずつ1行に並べる
        scNames.chunked(2).forEachIndexed { index, rowText ->
            val rowLayout = LinearLayout(context).apply {
                layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                ).apply {
                    // Only rows after the first get a top gap, so the first row sits directly
                    // under the badge or the top edge.
                    if (index != 0) {
                        topMargin =
                            resources.getDimensionPixelSize(R.dimen.margin_4dp)
                    }
                }

                this.orientation = HORIZONTAL
                // With weightSum 1, the two pills weighted 0.5 each take half of the row width.
                weightSum = 1f
            }

            // This uses plain let, not ?.let, so the block always runs; a chunk always has at
            // least one element, so index 0 is present.
            rowText.getOrNull(0).let { key ->
                val text = createScTextView(key ?: "").apply {
                    layoutParams = layoutParams.apply {
                        (this as LinearLayout.LayoutParams) .width = LayoutParams.MATCH_PARENT
                        this.weight = 0.5f
                        this.marginEnd =
                            resources.getDimensionPixelSize(R.dimen.margin_2dp)
                    }
                }
                rowLayout.addView(text)
            }

            rowText.getOrNull(1).let { key ->
                val text = createScTextView(key ?: "").apply {
                    layoutParams = layoutParams.apply {
                        (this as LinearLayout.LayoutParams).width = LayoutParams.MATCH_PARENT
                        this.weight = 0.5f
                        this.marginStart =
                            resources.getDimensionPixelSize(R.dimen.margin_2dp)
                    }
                }
                // In a short final row, the blank second pill is kept INVISIBLE instead of being
                // removed, so it still takes its half and the lone pill matches the width of the
                // pills above. For example, a row of "c" still spans half the width.
                if (rowText.getOrNull(1) == null) {
                    text.visibility = INVISIBLE
                }
                rowLayout.addView(text)
            }
            addView(rowLayout)
        }
    }

    /**
     * The badge text comes from coupon_list_new and is shown in white using the caller's bold
     * typeface, at the same fixed height as the name pills.
     */
    private fun createNewIcon(boldTypeface: Typeface): TextView {
        return TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
            ).apply {
                this.marginEnd = resources.getDimensionPixelSize(R.dimen.margin_4dp)
            }

            setPadding(
                resources.getDimensionPixelSize(R.dimen.padding_8dp),
                0,
                resources.getDimensionPixelSize(R.dimen.padding_8dp),
                0
            )

            background = resources.getDrawable(R.drawable.bg_coupon_new_icon, null)
            text = resources.getString(R.string.coupon_list_new)
            minHeight =
                resources.getDimensionPixelSize(R.dimen.coupon_sc_line_min_height)
            maxHeight =
                resources.getDimensionPixelSize(R.dimen.coupon_sc_line_min_height)
            setTextColor(ContextCompat.getColor(context, R.color.baseWhite))
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.font_size_12dp).toFloat()
            )
            typeface = boldTypeface
            gravity = Gravity.CENTER
        }
    }

    /**
     * SC名の表示を更新します.
     *
     * @param showNew 新着表示が必要か：（true：表示、false：非表示）
     * @param boldTypeface ボールド体のフォント
     * @param scNames SC名リスト
     */
    fun updateScNames(showNew: Boolean, boldTypeface: Typeface, scNames: List<String>) {
        // Clearing first means repeated calls replace the rows instead of accumulating them.
        removeAllViews()
        // The condition size <= 1 covers an empty list, which takes the single-line path with a
        // null name.
        if (scNames.size <= 1) {
            addSingleLine(showNew, boldTypeface, scNames.getOrNull(0))
        } else {
            addMultiRowLines(showNew, boldTypeface, scNames)
        }
    }
}
