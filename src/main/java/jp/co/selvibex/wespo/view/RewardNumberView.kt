/*
 * Shows a code string as a horizontal row of images, one fixed-size ImageView per character.
 * setRewardNumber stores the string, and rebuildDigits then removes every child and builds the row
 * again, looking up each character in buildDigit. The cell width and height come from two styled
 * attributes that init reads once and rescales, so every cell shares one size for the life of the
 * view.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.widget.ImageView
import android.widget.LinearLayout
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.StyleableAttrs

class RewardNumberView(context: Context, attrs: AttributeSet?, defStyle: Int) : LinearLayout(context, attrs, defStyle) {
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  /**
   * Cell height and width in pixels, shared by every ImageView in the row. Both are set only in
   * init, so later attribute changes are not picked up.
   */
  private var itemHeight = 0
  private var itemWidth = 0
  /**
   * Assigning number directly leaves the shown images unchanged. Only setRewardNumber rebuilds
   * them.
   */
  var number = ""

  fun setRewardNumber(number: String) {
    this.number = number
    rebuildDigits()
  }

  private fun rebuildDigits() {
    // Clearing first keeps the row matched to the current string. An empty string leaves no
    // children.
    removeAllViews()
    for (i in number.indices) {
      val c = number[i]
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
    // Upper and lower case letters share one drawable. Any other character, including ASCII
    // digits, maps to 0, and rebuildDigits still gives it a full-width cell.
    return when (c) {
      '\uFF10' -> R.drawable.img_reward_num_0
      '\uFF11' -> R.drawable.img_reward_num_1
      '\uFF12' -> R.drawable.img_reward_num_2
      '\uFF13' -> R.drawable.img_reward_num_3
      '\uFF14' -> R.drawable.img_reward_num_4
      '\uFF15' -> R.drawable.img_reward_num_5
      '\uFF16' -> R.drawable.img_reward_num_6
      '\uFF17' -> R.drawable.img_reward_num_7
      '\uFF18' -> R.drawable.img_reward_num_8
      '\uFF19' -> R.drawable.img_reward_num_9
      '\uFF21', '\uFF41' -> R.drawable.img_reward_num_a
      '\uFF22', '\uFF42' -> R.drawable.img_reward_num_b
      '\uFF23', '\uFF43' -> R.drawable.img_reward_num_c
      '\uFF24', '\uFF44' -> R.drawable.img_reward_num_d
      '\uFF25', '\uFF45' -> R.drawable.img_reward_num_e
      '\uFF26', '\uFF46' -> R.drawable.img_reward_num_f
      '\uFF27', '\uFF47' -> R.drawable.img_reward_num_g
      '\uFF28', '\uFF48' -> R.drawable.img_reward_num_h
      '\uFF29', '\uFF49' -> R.drawable.img_reward_num_i
      '\uFF2A', '\uFF4A' -> R.drawable.img_reward_num_j
      '\uFF2B', '\uFF4B' -> R.drawable.img_reward_num_k
      '\uFF2C', '\uFF4C' -> R.drawable.img_reward_num_l
      '\uFF2D', '\uFF4D' -> R.drawable.img_reward_num_m
      '\uFF2E', '\uFF4E' -> R.drawable.img_reward_num_n
      '\uFF2F', '\uFF4F' -> R.drawable.img_reward_num_o
      '\uFF30', '\uFF50' -> R.drawable.img_reward_num_p
      '\uFF31', '\uFF51' -> R.drawable.img_reward_num_q
      '\uFF32', '\uFF52' -> R.drawable.img_reward_num_r
      '\uFF33', '\uFF53' -> R.drawable.img_reward_num_s
      '\uFF34', '\uFF54' -> R.drawable.img_reward_num_t
      '\uFF35', '\uFF55' -> R.drawable.img_reward_num_u
      '\uFF36', '\uFF56' -> R.drawable.img_reward_num_v
      '\uFF37', '\uFF57' -> R.drawable.img_reward_num_w
      '\uFF38', '\uFF58' -> R.drawable.img_reward_num_x
      '\uFF39', '\uFF59' -> R.drawable.img_reward_num_y
      '\uFF3A', '\uFF5A' -> R.drawable.img_reward_num_z
      else -> 0
    }
  }

  init {
    orientation = HORIZONTAL
    val array = context.theme.obtainStyledAttributes(attrs, StyleableAttrs.RewardNumberView, defStyle, 0)
    // The attribute at index 0 falls back to height_reward_detail_reward_number. Its pixel size is
    // divided by densityDpi, multiplied by DENSITY_DEVICE_STABLE and truncated. For example, 100
    // px at densityDpi 480 with a stable density of 420 gives 87.
    val targetHeight = (array.getDimensionPixelSize(0, resources.getDimensionPixelSize(R.dimen.height_reward_detail_reward_number)).toFloat() / context.resources.displayMetrics.densityDpi * DisplayMetrics.DENSITY_DEVICE_STABLE).toInt()
    itemHeight = targetHeight
    itemWidth = (array.getDimensionPixelSize(1, resources.getDimensionPixelSize(R.dimen.width_reward_detail_reward_number)).toFloat() / context.resources.displayMetrics.densityDpi * DisplayMetrics.DENSITY_DEVICE_STABLE).toInt()
    array.recycle()
    // number is still empty at this point, so this call only clears the children.
    rebuildDigits()
  }
}
