package jp.co.selvibex.wespo.view

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.widget.ImageView
import android.widget.LinearLayout
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.StyleableAttrs

/**
 * Shows a string as a horizontal row of images, one fixed-size image per character.
 */
class RewardNumberView(context: Context, attrs: AttributeSet?, defStyle: Int) : LinearLayout(context, attrs, defStyle) {
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  private var itemHeight = 0
  private var itemWidth = 0
  /**
   * Assigning this directly does not redraw the row; setRewardNumber stores the value and rebuilds
   * the images.
   */
  var number = ""

  fun setRewardNumber(number: String) {
    this.number = number
    rebuildDigits()
  }

  private fun rebuildDigits() {
    // Clears the previous images so that a new value replaces the old row instead of adding to it.
    removeAllViews()
    for (i in number.indices) {
      val c = number[i]
      // A character with no mapping gives 0, but an ImageView of the same size is still added for
      // it.
      val built = buildDigit(c)

      val imageView = ImageView(context)
      val layoutParams = LayoutParams(itemWidth, itemHeight)
      imageView.layoutParams = layoutParams
      imageView.scaleType = ImageView.ScaleType.FIT_CENTER
      imageView.setImageResource(built)
      addView(imageView)
    }
  }

  // 全角の数字・英字に対応する drawable のリソース ID
  private fun buildDigit(c: Char) : Int {
    // Upper- and lowercase full-width letters share one image. Half-width ASCII characters fall
    // through to 0.
    return when (c) {
      '\uFF10' -> 2131231094
      '\uFF11' -> 2131231095
      '\uFF12' -> 2131231096
      '\uFF13' -> 2131231097
      '\uFF14' -> 2131231098
      '\uFF15' -> 2131231099
      '\uFF16' -> 2131231100
      '\uFF17' -> 2131231101
      '\uFF18' -> 2131231102
      '\uFF19' -> 2131231103
      '\uFF21', '\uFF41' -> 2131231104
      '\uFF22', '\uFF42' -> 2131231105
      '\uFF23', '\uFF43' -> 2131231106
      '\uFF24', '\uFF44' -> 2131231107
      '\uFF25', '\uFF45' -> 2131231108
      '\uFF26', '\uFF46' -> 2131231109
      '\uFF27', '\uFF47' -> 2131231110
      '\uFF28', '\uFF48' -> 2131231111
      '\uFF29', '\uFF49' -> 2131231112
      '\uFF2A', '\uFF4A' -> 2131231113
      '\uFF2B', '\uFF4B' -> 2131231114
      '\uFF2C', '\uFF4C' -> 2131231115
      '\uFF2D', '\uFF4D' -> 2131231116
      '\uFF2E', '\uFF4E' -> 2131231117
      '\uFF2F', '\uFF4F' -> 2131231118
      '\uFF30', '\uFF50' -> 2131231119
      '\uFF31', '\uFF51' -> 2131231120
      '\uFF32', '\uFF52' -> 2131231121
      '\uFF33', '\uFF53' -> 2131231122
      '\uFF34', '\uFF54' -> 2131231123
      '\uFF35', '\uFF55' -> 2131231124
      '\uFF36', '\uFF56' -> 2131231125
      '\uFF37', '\uFF57' -> 2131231126
      '\uFF38', '\uFF58' -> 2131231127
      '\uFF39', '\uFF59' -> 2131231128
      '\uFF3A', '\uFF5A' -> 2131231129
      else -> 0
    }
  }

  init {
    orientation = HORIZONTAL
    val array = context.theme.obtainStyledAttributes(attrs, StyleableAttrs.RewardNumberView, defStyle, 0)
    // Rescales the pixel size by the stable density over the current one. For example, 48 px at
    // densityDpi 480 with a stable density of 420 gives 48 / 480 * 420 = 42 px.
    val targetHeight = (array.getDimensionPixelSize(0, resources.getDimensionPixelSize(R.dimen.height_reward_detail_reward_number)).toFloat() / context.resources.displayMetrics.densityDpi * DisplayMetrics.DENSITY_DEVICE_STABLE).toInt()
    itemHeight = targetHeight
    itemWidth = (array.getDimensionPixelSize(1, resources.getDimensionPixelSize(R.dimen.width_reward_detail_reward_number)).toFloat() / context.resources.displayMetrics.densityDpi * DisplayMetrics.DENSITY_DEVICE_STABLE).toInt()
    array.recycle()
    // Sizes must be read above first. The number is still empty here, so this call leaves the row
    // empty.
    rebuildDigits()
  }
}
