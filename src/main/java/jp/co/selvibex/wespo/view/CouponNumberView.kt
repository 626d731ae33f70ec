/*
 * Renders a coupon code as a row of images, one per character, below a label. The constructor
 * inflates the layout and applies margin, text-size and height dimensions to the label and
 * container. setCouponNumber clears the container, then calls addCouponNumber for each character,
 * which maps it through digitToResource to a drawable. A character with no mapping still gets an
 * empty ImageView slot. Child views are found through the findCachedView memo.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.setLayoutSize
import app.util.setMarginsRes
import app.util.setTextSizeRes
import app.util.updateLayoutSize
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

class CouponNumberView : ConstraintLayout {

    private val viewsById = mutableMapOf<Int, View>()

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
     * @param defStyleAttr スタイル
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.view_coupon_number, this)
        // Must run after inflate, because it looks up the inflated children.
        applyLayoutMargins()
    }

    private fun applyLayoutMargins() {
        val label = findCachedView(ViewIds.couponNumberLabel) as TextView
        label.setMarginsRes(top = R.dimen.margin_12dp)
        label.setTextSizeRes(R.dimen.font_size_14dp)
        val container = findCachedView(ViewIds.couponNumberContainer) as LinearLayout
        container.setMarginsRes(
            top = R.dimen.margin_8dp,
            bottom = R.dimen.margin_20dp
        )
        // The container height uses the same dimension as each character image's height.
        container.updateLayoutSize(height = R.dimen.coupon_number_height)
    }

    /**
     * クーポン番号を設定します.
     *
     * @param couponNo クーポン番号
     */
    fun setCouponNumber(couponNo: String) {
        // Clears the container, then adds one image per character. For
        // example, "１２Ａ" adds three images.
        (findCachedView(ViewIds.couponNumberContainer) as LinearLayout).removeAllViews()
        // Iterates by UTF-16 char; substring(i, i + 1) turns each char into a one-character String
        // so it can match the string branches of digitToResource.
        for (i in couponNo.indices) {
            addCouponNumber(couponNo.substring(i, i + 1))
        }
    }

    private fun addCouponNumber(number: String) {
        val parent = findCachedView(ViewIds.couponNumberContainer) as LinearLayout
        val view = ImageView(context)
        view.layoutParams = ConstraintLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        // The width and height come from the coupon_number_width and coupon_number_height
        // dimensions.
        view.setLayoutSize(R.dimen.coupon_number_width, R.dimen.coupon_number_height)
        view.scaleType = ImageView.ScaleType.FIT_CENTER
        // For an unmapped character the ImageView is still added without a drawable, so it
        // occupies an empty slot in the row.
        digitToResource(number)?.let {
            view.setImageResource(it)
        }
        parent.addView(view)
    }

    private fun digitToResource(digit: String): Int? {
        // Only full-width characters match, with upper and lower case sharing one drawable. For
        // example, "ｂ" gives img_coupon_num_b, while ASCII "b" or "1" gives null.
        return when (digit) {
            "０" -> R.drawable.img_coupon_num_0
            "１" -> R.drawable.img_coupon_num_1
            "２" -> R.drawable.img_coupon_num_2
            "３" -> R.drawable.img_coupon_num_3
            "４" -> R.drawable.img_coupon_num_4
            "５" -> R.drawable.img_coupon_num_5
            "６" -> R.drawable.img_coupon_num_6
            "７" -> R.drawable.img_coupon_num_7
            "８" -> R.drawable.img_coupon_num_8
            "９" -> R.drawable.img_coupon_num_9
            "Ａ", "ａ" -> R.drawable.img_coupon_num_a
            "Ｂ", "ｂ" -> R.drawable.img_coupon_num_b
            "Ｃ", "ｃ" -> R.drawable.img_coupon_num_c
            "Ｄ", "ｄ" -> R.drawable.img_coupon_num_d
            "Ｅ", "ｅ" -> R.drawable.img_coupon_num_e
            "Ｆ", "ｆ" -> R.drawable.img_coupon_num_f
            "Ｇ", "ｇ" -> R.drawable.img_coupon_num_g
            "Ｈ", "ｈ" -> R.drawable.img_coupon_num_h
            "Ｉ", "ｉ" -> R.drawable.img_coupon_num_i
            "Ｊ", "ｊ" -> R.drawable.img_coupon_num_j
            "Ｋ", "ｋ" -> R.drawable.img_coupon_num_k
            "Ｌ", "ｌ" -> R.drawable.img_coupon_num_l
            "Ｍ", "ｍ" -> R.drawable.img_coupon_num_m
            "Ｎ", "ｎ" -> R.drawable.img_coupon_num_n
            "Ｏ", "ｏ" -> R.drawable.img_coupon_num_o
            "Ｐ", "ｐ" -> R.drawable.img_coupon_num_p
            "Ｑ", "ｑ" -> R.drawable.img_coupon_num_q
            "Ｒ", "ｒ" -> R.drawable.img_coupon_num_r
            "Ｓ", "ｓ" -> R.drawable.img_coupon_num_s
            "Ｔ", "ｔ" -> R.drawable.img_coupon_num_t
            "Ｕ", "ｕ" -> R.drawable.img_coupon_num_u
            "Ｖ", "ｖ" -> R.drawable.img_coupon_num_v
            "Ｗ", "ｗ" -> R.drawable.img_coupon_num_w
            "Ｘ", "ｘ" -> R.drawable.img_coupon_num_x
            "Ｙ", "ｙ" -> R.drawable.img_coupon_num_y
            "Ｚ", "ｚ" -> R.drawable.img_coupon_num_z

            else -> null
        }
    }

    private fun findCachedView(id: Int): View? {
        // Caches found views; a miss returns null and is not stored.
        return viewsById.getOrPut(id) {
            findViewById(id) ?: return null
        }
    }
}
