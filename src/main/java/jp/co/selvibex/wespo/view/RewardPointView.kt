/*
 * Shows an integer as a horizontal row of images. It formats the value with the
 * number_divided_comma string and builds one ImageView per resulting character. setPoint stores
 * the value and an optional cap, then rebuildPoint clears the row and buildPointText lays it out
 * again. Cell sizes come from itemSize, which makes comma cells narrower than the other cells.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import java.util.Locale
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.StyleableAttrs

class RewardPointView(context: Context, attrs: AttributeSet?, defStyle: Int) : LinearLayout(context, attrs, defStyle) {
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  private var itemSize = 0
  /**
   * point and maxPoint can be read from outside, but only setPoint changes them, which keeps the
   * images in step with the values.
   */
  var point = 0
    private set(value) {
      field = value
    }
  var maxPoint : Int? = null
    private set(value) {
      field = value
    }

  fun setPoint(point: Int, maxPoint: Int? = null) {
    this.point = point
    this.maxPoint = maxPoint
    rebuildPoint()
  }

  private fun buildPointText() {
    val max = maxPoint
    var text: CharSequence
    // When a cap is given and exceeded, the cap is shown followed by the plus string. For example,
    // point 1500 with maxPoint 999 formats 999 and appends the plus text. A point equal to the cap
    // is shown as is.
    if (max != null && point > max) {
      text = String.format(Locale.US, resources.getString(R.string.number_divided_comma), max)
      text = text.toString() + resources.getString(R.string.plus)
    } else {
      text = String.format(Locale.US, resources.getString(R.string.number_divided_comma), point)
    }
    for (i in text.indices) {
      val c = text[i]
      val size = itemSize(c)
      val imageView = ImageView(context)
      val layoutParams = LayoutParams(size.first, size.second)
      imageView.layoutParams = layoutParams
      imageView.scaleType = ImageView.ScaleType.FIT_CENTER
      imageView.setImageResource(drawableResource(c))
      addView(imageView)
    }
  }

  private fun itemSize(c: Char): Pair<Int, Int> {
    // Integer division runs before the multiply. With itemSize 40, a comma cell is 40 / 8 * 3 = 15
    // px wide and other cells are 20 px wide, all 40 px high.
    return if (c == ',') Pair(itemSize / 8 * 3, itemSize) else Pair(itemSize / 2, itemSize)
  }

  // 各文字に対応する drawable のリソース ID
  private fun drawableResource(c: Char) : Int {
    return when (c) {
      '0' -> R.drawable.img_reward_point_num_0
      '1' -> R.drawable.img_reward_point_num_1
      '2' -> R.drawable.img_reward_point_num_2
      '3' -> R.drawable.img_reward_point_num_3
      '4' -> R.drawable.img_reward_point_num_4
      '5' -> R.drawable.img_reward_point_num_5
      '6' -> R.drawable.img_reward_point_num_6
      '7' -> R.drawable.img_reward_point_num_7
      '8' -> R.drawable.img_reward_point_num_8
      '9' -> R.drawable.img_reward_point_num_9
      '+' -> R.drawable.img_reward_point_num_plus
      ',' -> R.drawable.img_reward_point_num_comma
      else -> 0
    }
  }

  private fun rebuildPoint() {
    removeAllViews()
    buildPointText()
  }

  init {
    orientation = HORIZONTAL
    val array = context.obtainStyledAttributes(attrs, StyleableAttrs.RewardPointView, defStyle, 0)
    val hasItemSize = array.getBoolean(1, false)
    val rawItemSize = array.getDimensionPixelSize(0, ViewGroup.LayoutParams.WRAP_CONTENT)
    // When the boolean at index 1 is set, the dimension is rescaled by DENSITY_DEVICE_STABLE /
    // densityDpi as in RewardNumberView. Otherwise the raw value is used unchanged, or
    // WRAP_CONTENT when the attribute is absent.
    itemSize = if (hasItemSize) {
      (rawItemSize.toFloat() / context.resources.displayMetrics.densityDpi.toFloat() * DisplayMetrics.DENSITY_DEVICE_STABLE).toInt()
    } else {
      rawItemSize
    }
    array.recycle()
    rebuildPoint()
  }
}
