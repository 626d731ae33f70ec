/*
 * Builds a vertical stack holding one row of labels: an optional "new" label followed by a label
 * showing a given name. setLabelColors stores a typeface and colour strings that createNewLabel
 * and createScLabel read while building. It therefore has to be called before showLabel for them
 * to apply, and later calls do not restyle labels already shown. Each label is a fixed-height
 * ConstraintLayout with a DynamicBackgroundView stretched under a centered TextView. showLabel
 * removes the previous row before adding the new one.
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
import jp.co.selvibex.wespo.R
import android.graphics.Color

class StaffStartScView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : LinearLayout(context, attrs, defStyleAttr) {
  /**
   * All seven styling fields start null until setLabelColors runs. While null, each BackgroundSpec
   * is built without setColors, the text uses the fallback colours and no typeface is applied.
   */
  private var boldTypeface: Typeface? = null
  private var newLabelColorStart: String? = null
  private var newLabelColorEnd: String? = null
  private var newLabelTextColor: String? = null
  private var scLabelColorStart: String? = null
  private var scLabelColorEnd: String? = null
  private var scLabelTextColor: String? = null

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  init {
    orientation = LinearLayout.VERTICAL
  }

  private fun createNewLabel(): View {
    val context = context
    val labelLayout = ConstraintLayout(context)
    run {
      val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
      // The 4dp end margin separates the new label from the label that follows it in the row.
      layoutParams.marginEnd = labelLayout.resources.getDimensionPixelSize(R.dimen.margin_4dp)
      labelLayout.layoutParams = layoutParams
      // Equal min and max heights pin the label to height_topics_multi_sc_label, whatever the text
      // measures.
      labelLayout.minHeight = labelLayout.resources.getDimensionPixelSize(R.dimen.height_topics_multi_sc_label)
      labelLayout.maxHeight = labelLayout.resources.getDimensionPixelSize(R.dimen.height_topics_multi_sc_label)
    }
    run {
      val backgroundView = DynamicBackgroundView(labelLayout.context)
      // Size 0 with all four edges tied to the parent makes the background fill the label exactly.
      // It is added before the TextView so that the text draws on top of it.
      val layoutParams = ConstraintLayout.LayoutParams(0, 0)
      layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
      layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
      layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
      layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
      backgroundView.layoutParams = layoutParams
      val backgroundSpec = DynamicBackgroundView.BackgroundSpec(R.drawable.bg_new_topics)
      // Colours are overridden only when both ends are non-empty. If either end is missing, the
      // spec keeps only the bg_new_topics resource.
      if (!newLabelColorStart.isNullOrEmpty() && !newLabelColorEnd.isNullOrEmpty()) {
        backgroundSpec.setColors(newLabelColorStart, newLabelColorEnd)
      }
      backgroundView.setBackgroundResource(backgroundSpec)
      labelLayout.addView(backgroundView)
    }
    run {
      val label = TextView(labelLayout.context)
      val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
      layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
      layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
      layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
      layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
      label.setPadding(label.resources.getDimensionPixelSize(R.dimen.padding_8dp), 0, label.resources.getDimensionPixelSize(R.dimen.padding_8dp), 0)
      label.layoutParams = layoutParams
      label.text = label.resources.getString(R.string.topics_new)
      // A null or empty value falls back to the default color.
      label.setTextColor(
        newLabelTextColor?.takeIf { it.isNotEmpty() }?.let(Color::parseColor)
        ?: ContextCompat.getColor(label.context, R.color.baseWhite)
      )
      // The dimension is applied in raw pixels, so setTextSize adds no further scaling.
      label.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.resources.getDimensionPixelSize(R.dimen.font_size_12dp)
        .toFloat())
      // Only this label takes boldTypeface. createScLabel leaves the default typeface.
      boldTypeface?.let { label.typeface = it }
      label.gravity = Gravity.CENTER
      labelLayout.addView(label)
    }
    return labelLayout
  }

  private fun createScLabel(title: String): View {
    val labelLayout = ConstraintLayout(context)
    run {
      // Unlike the new label, this one has MATCH_PARENT height and no end margin. Its height is
      // still pinned by the min and max set below.
      val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
      labelLayout.layoutParams = layoutParams
      labelLayout.minHeight = labelLayout.resources.getDimensionPixelSize(R.dimen.height_topics_multi_sc_label)
      labelLayout.maxHeight = labelLayout.resources.getDimensionPixelSize(R.dimen.height_topics_multi_sc_label)
    }
    run {
      val backgroundView = DynamicBackgroundView(labelLayout.context)
      val layoutParams = ConstraintLayout.LayoutParams(0, 0)
      layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
      layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
      layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
      layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
      backgroundView.layoutParams = layoutParams
      val backgroundSpec = DynamicBackgroundView.BackgroundSpec(R.drawable.bg_topics_sc)
      if (!scLabelColorStart.isNullOrEmpty() && !scLabelColorEnd.isNullOrEmpty()) {
        backgroundSpec.setColors(scLabelColorStart, scLabelColorEnd)
      }
      backgroundView.setBackgroundResource(backgroundSpec)
      labelLayout.addView(backgroundView)
    }
    run {
      val label = TextView(labelLayout.context)
      // Height 0 between top and bottom constraints lets the text fill the label's height.
      // maxLines 1 keeps a long name on one line.
      val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, 0)
      layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
      layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
      layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
      layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
      label.setPadding(label.resources.getDimensionPixelSize(R.dimen.padding_8dp), 0, label.resources.getDimensionPixelSize(R.dimen.padding_8dp), 0)
      label.layoutParams = layoutParams
      label.text = title
      label.maxLines = 1
      // A non-empty string that Color.parseColor cannot read throws IllegalArgumentException. The
      // same applies to newLabelTextColor.
      label.setTextColor(
        scLabelTextColor?.takeIf { it.isNotEmpty() }?.let(Color::parseColor)
        ?: ContextCompat.getColor(label.context, R.color.black700)
      )
      label.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.resources.getDimensionPixelSize(R.dimen.font_size_9dp)
        .toFloat())
      label.gravity = Gravity.CENTER
      labelLayout.addView(label)
    }
    return labelLayout
  }

  private fun addLabelRow(isNew: Boolean, title: String?) {
    val labelLayout = LinearLayout(context)
    val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    labelLayout.layoutParams = lp
    labelLayout.orientation = LinearLayout.HORIZONTAL
    // When isNew is false, only the name label is added. A null title would leave only the new
    // label, though showLabel always passes one.
    if (isNew) {
      labelLayout.addView(createNewLabel())
    }
    title?.let { labelLayout.addView(createScLabel(it)) }
    addView(labelLayout)
  }

  fun setLabelColors(
    boldTypeface: Typeface,
    newLabelColorStart: String?,
    newLabelColorEnd: String?,
    newLabelTextColor: String?,
    scLabelColorStart: String?,
    scLabelColorEnd: String?,
    scLabelTextColor: String?
  ) {
    this.boldTypeface = boldTypeface
    this.newLabelColorStart = newLabelColorStart
    this.newLabelColorEnd = newLabelColorEnd
    this.newLabelTextColor = newLabelTextColor
    this.scLabelColorStart = scLabelColorStart
    this.scLabelColorEnd = scLabelColorEnd
    this.scLabelTextColor = scLabelTextColor
  }

  fun showLabel(isNew: Boolean, scName: String) {
    // Clearing first keeps exactly one row in the view, however often this is called.
    removeAllViews()
    addLabelRow(isNew, scName)
  }
}
