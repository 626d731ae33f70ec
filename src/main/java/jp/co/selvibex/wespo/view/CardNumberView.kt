/*
 * Draws a card number as a horizontal row of digit images instead of text. setCardNumber and
 * setColorType each store their value and rebuild every child ImageView from scratch. Each
 * character maps to a black or a white digit drawable, depending on the current color type.
 * Characters that are not digits still get an empty, fixed-size slot.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.model.data.CardResourceInfoWithRank

class CardNumberView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Starts empty, so no digit views exist until setCardNumber runs.
     */
    private var cardNumber: String = ""

    /**
     * Black is the default, so digits drawn before setColorType use the black set.
     */
    private var colorType: CardResourceInfoWithRank.TextColorType = CardResourceInfoWithRank.TextColorType.Black

    private val viewCache = mutableMapOf<Int, View>()

    init {
        orientation = HORIZONTAL
        invalidate()
    }

    /**
     * ASCII and full-width digits map to the same drawable, so "１2" gives w1 then w2; any other
     * character gives null.
     */
    private fun drawableIdForDigit(ch: String): Int? = when (colorType) {
        CardResourceInfoWithRank.TextColorType.Black -> when (ch) {
            "0", "０" -> R.drawable.ic_menu_membership_number_black_w0
            "1", "１" -> R.drawable.ic_menu_membership_number_black_w1
            "2", "２" -> R.drawable.ic_menu_membership_number_black_w2
            "3", "３" -> R.drawable.ic_menu_membership_number_black_w3
            "4", "４" -> R.drawable.ic_menu_membership_number_black_w4
            "5", "５" -> R.drawable.ic_menu_membership_number_black_w5
            "6", "６" -> R.drawable.ic_menu_membership_number_black_w6
            "7", "７" -> R.drawable.ic_menu_membership_number_black_w7
            "8", "８" -> R.drawable.ic_menu_membership_number_black_w8
            "9", "９" -> R.drawable.ic_menu_membership_number_black_w9
            else       -> null
        }
        CardResourceInfoWithRank.TextColorType.White -> when (ch) {
            "0", "０" -> R.drawable.ic_menu_membership_number_white_w0
            "1", "１" -> R.drawable.ic_menu_membership_number_white_w1
            "2", "２" -> R.drawable.ic_menu_membership_number_white_w2
            "3", "３" -> R.drawable.ic_menu_membership_number_white_w3
            "4", "４" -> R.drawable.ic_menu_membership_number_white_w4
            "5", "５" -> R.drawable.ic_menu_membership_number_white_w5
            "6", "６" -> R.drawable.ic_menu_membership_number_white_w6
            "7", "７" -> R.drawable.ic_menu_membership_number_white_w7
            "8", "８" -> R.drawable.ic_menu_membership_number_white_w8
            "9", "９" -> R.drawable.ic_menu_membership_number_white_w9
            else       -> null
        }
    }

    /**
     * Clears all children first, so repeated calls replace the row rather than append to it.
     */
    private fun rebuildDigitViews() {
        this.removeAllViews()
        // Sizes are resolved in pixels on each rebuild, and every character gets the same box.
        val digitW = resources.getDimensionPixelSize(R.dimen.width_rank_info_member_number)
        val digitH = resources.getDimensionPixelSize(R.dimen.height_rank_info_member_number)

        cardNumber.forEachIndexed { _, c ->
            val key = c.toString()
            val iv = ImageView(context).apply {
                layoutParams = LinearLayout.LayoutParams(digitW, digitH)
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
            // When there is no drawable the ImageView is still added, so "12-3" yields four slots
            // and the third is blank.
            drawableIdForDigit(key)?.let { iv.setImageResource(it) }
            this@CardNumberView.addView(iv)
        }
    }

    /**
     * Calling both setters rebuilds twice, and the final row is the same in either order.
     */
    fun setCardNumber(cardNumber: String) {
        this.cardNumber = cardNumber
        rebuildDigitViews()
    }

    fun setColorType(type: CardResourceInfoWithRank.TextColorType) {
        colorType = type
        rebuildDigitViews()
    }
}
