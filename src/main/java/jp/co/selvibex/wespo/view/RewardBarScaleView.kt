/*
 * Renders a number read from an XML attribute as a horizontal row of digit images, sized from a
 * height attribute. The value is formatted once during construction. The row is not rebuilt
 * afterwards, since point is private and only init assigns it.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import java.util.Locale
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.StyleableAttrs

class RewardBarScaleView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    LinearLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val height: Int
    private var point: Int

    init {
        orientation = HORIZONTAL
        context.theme.obtainStyledAttributes(attrs, StyleableAttrs.rewardBarScaleView, defStyleAttr, 0).apply {
            // Index 1 is the pixel height, defaulting to WRAP_CONTENT. getDigitSize reuses it as
            // each image's height and derives widths from it.
            height = getDimensionPixelSize(1, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Index 0 is read as a string and parsed. A missing value gives 0, and non-numeric
            // text throws NumberFormatException.
            point = (getString(0))?.toInt() ?: 0
        }
        updateDigits()
    }

    private fun getDigitSize(digit: Char): Pair<Int, Int> {
        // Integer division happens before multiplying. A 40px height gives commas 40/8*3 = 15px
        // and digits 40/2 = 20px.
        val width = when (digit) {
            ',' -> height.div(8).times(3)
            else -> height.div(2)
        }
        val height = height
        return Pair(width, height)
    }

    /**
     * Only the comma and 0 to 9 have images; any other character maps to resource id 0.
     */
    private fun getDigitImageRes(digit: Char): Int = when (digit) {
        ',' -> R.drawable.img_point_num_comma
        '0' -> R.drawable.img_point_num_0
        '1' -> R.drawable.img_point_num_1
        '2' -> R.drawable.img_point_num_2
        '3' -> R.drawable.img_point_num_3
        '4' -> R.drawable.img_point_num_4
        '5' -> R.drawable.img_point_num_5
        '6' -> R.drawable.img_point_num_6
        '7' -> R.drawable.img_point_num_7
        '8' -> R.drawable.img_point_num_8
        '9' -> R.drawable.img_point_num_9
        else -> 0
    }

    private fun updateDigits() {
        // Clears children so the row holds only the images for the current string.
        removeAllViews()
        val formatString = resources.getString(R.string.number_divided_comma)
        // Locale.US keeps the digits and grouping separator as the ASCII characters matched in
        // getDigitImageRes.
        val pointString = formatString.format(Locale.US, point)
        pointString.forEach { digit ->
            val imageView = ImageView(context)
            val size = getDigitSize(digit)
            imageView.layoutParams = LayoutParams(size.first, size.second)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            imageView.setImageResource(getDigitImageRes(digit))
            addView(imageView)
        }
    }
}
