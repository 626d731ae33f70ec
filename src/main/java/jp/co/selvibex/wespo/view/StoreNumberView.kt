/*
 * Shows a store number as a row of digit images inside layoutContainer. The constructor inflates
 * view_store_number into this view and then sizes the title and the container, so both child views
 * exist before setStoreNumber runs. setStoreNumber drops every non-digit character, maps each
 * digit to its drawable and links the images into a horizontal constraint chain by giving them
 * sequential ids.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.ViewUtils
import jp.co.selvibex.wespo.R

class StoreNumberView @JvmOverloads constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int = 0):
    ConstraintLayout(context, attr, defStyleAttr) {
    init {
        inflate(context, R.layout.view_store_number, this)
        initViews()
    }

    /**
     * Maps a one-character digit string to its image; any other string yields null.
     */
    private fun digitDrawableId(d: String): Int? {
        return when (d) {
            "0" -> R.drawable.img_store_num_0
            "1" -> R.drawable.img_store_num_1
            "2" -> R.drawable.img_store_num_2
            "3" -> R.drawable.img_store_num_3
            "4" -> R.drawable.img_store_num_4
            "5" -> R.drawable.img_store_num_5
            "6" -> R.drawable.img_store_num_6
            "7" -> R.drawable.img_store_num_7
            "8" -> R.drawable.img_store_num_8
            "9" -> R.drawable.img_store_num_9
            else -> null
        }
    }

    /**
     * ViewUtils is given dimension resource ids here, not pixel values.
     */
    private fun initViews() {
        with(findViewById<TextView>(R.id.textTitle)) {
            ViewUtils.setTextSizeRes(this, R.dimen.font_size_14dp)
            ViewUtils.setMargins(this, top = R.dimen.margin_12dp)
        }
        with(findViewById<ConstraintLayout>(R.id.layoutContainer)) {
            ViewUtils.setMargins(this, top = R.dimen.margin_8dp, bottom = R.dimen.margin_20dp)
            ViewUtils.setLayoutSize(this, height = R.dimen.coupon_store_number_height)
        }
    }

    fun setStoreNumber(storeNumber: String) {
        // Only the characters 0 to 9 are kept, so "12-3" becomes "123", and an empty or digit-free
        // string adds no images.
        val digits = storeNumber.filter { it in '0'..'9' }
        for (i in digits.indices) {
            val d = digits.substring(i, i+1)
            val drawableId = digitDrawableId(d) ?: continue
            val container = findViewById<ConstraintLayout>(R.id.layoutContainer)
            val imageView = ImageView(context)
            val layoutParams = LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            // Each digit image gets id index + 1 so it can be chained to its neighbours.
            imageView.id = i + 1
            // Index 0 anchors to the parent's start, and index i attaches to the end of the view
            // whose id is i, which is the previous digit's id. For "123" the image ids are 1, 2
            // and 3, and image 2 starts at the end of view 1.
            if (i == 0) {
                layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            } else {
                layoutParams.startToEnd = i
            }
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            // The last digit ends at the parent's end; every other digit ends at the start of id +
            // 1, the next digit, which closes a two-way chain across the container.
            if (i == digits.lastIndex) {
                layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            } else {
                layoutParams.endToStart = imageView.id + 1
            }
            imageView.layoutParams = layoutParams
            ViewUtils.setSize(imageView, R.dimen.coupon_store_number_width, R.dimen.coupon_store_number_height)
            // A 2dp start margin separates each digit from the one before it; the first digit has
            // none.
            if (i != 0) {
                ViewUtils.setMargins(imageView, start = R.dimen.margin_2dp)
            }
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            imageView.setImageResource(drawableId)
            container.addView(imageView)
        }
    }
}
