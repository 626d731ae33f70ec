/*
 * Draws an integer point value as a row of per-character images inside a horizontal LinearLayout
 * inflated from one of five size-specific layouts. The constructor reads the size and the icon
 * visibility from theme attributes, inflates the matching layout, then renders the initial value.
 * After that, every assignment to point rebuilds the digit row. Rendering formats the number with
 * a string resource under Locale.US, and for each character asks getDigitImageRes for a drawable
 * and getDigitSize for pixel dimensions, both keyed on the chosen size.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.IdRes
import java.util.Locale
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.StyleableAttrs
import jp.co.selvibex.wespo.ViewIds

class PointView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    LinearLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    companion object {
        // Attribute values map to sizes by the value field, not by ordinal, so the XML integer
        // must be exactly 0, 5, 6, 10 or 15.
        enum class Size(val value: Int) {
            Small(0),
            Medium(5),
            MediumBlue(6),
            Large(10),
            Incentive(15),
        }

        // Scans all entries for a matching value; first throws NoSuchElementException when none
        // matches, so an unlisted attribute integer makes construction fail.
        fun Int.asSize(): Size = enumValues<Size>().first { item -> item.value == this }
    }

    /**
     * Holds each successful id lookup made by findCachedView; a lookup that returned null is not
     * stored and is retried next time. Callers apply !!, so an id absent from the inflated layout
     * throws NullPointerException.
     */
    private val viewCache = mutableMapOf<Int, View>()

    private val size: Size
    private val visible: Boolean
    /**
     * The setter re-renders immediately. The initial 0 does not pass through the setter, which is
     * why init calls updateDigits itself once the digit container has been inflated.
     */
    var point: Int = 0
        set(value) {
            field = value
            updateDigits()
        }

    init {
        // Indexes 0 and 1 below are positions within StyleableAttrs.pointView, read as the size
        // integer and the icon visibility flag.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            StyleableAttrs.pointView,
            defStyleAttr,
            0
        )

        // attrs.xmlで指定した値を取得

        // サイズ
        size = typedArray.getInt(0, Size.Small.value).asSize()

        // 表示/非表示
        visible = typedArray.getBoolean(1, true)

        // 後処理
        typedArray.recycle()

        // レイアウトの設定
        when (size) {
            Size.Small -> inflate(context, R.layout.view_point_small, this)
            Size.Medium -> inflate(context, R.layout.view_point_medium, this)
            Size.Large -> inflate(context, R.layout.view_point_large, this)
            Size.Incentive -> inflate(context, R.layout.view_point_incentive, this)
            Size.MediumBlue -> inflate(context, R.layout.view_point_medium_blue, this)
        }
        orientation = HORIZONTAL

        // ImageViewの表示/非表示
        findCachedView<ImageView>(ViewIds.pointImage)!!.visibility = if (visible) View.VISIBLE else View.GONE

        // ポイントを設定
        updateDigits()
    }

    /**
     * 数字単位のポイント画像のres id
     */
    private fun getDigitImageRes(digitStr: String): Int = when (size) {
        // Incentive and MediumBlue share the blue digit set, and every other size uses the plain
        // set. Characters other than comma, minus and 0 to 9 yield resource id 0.
        Size.Incentive, Size.MediumBlue -> when (digitStr) {
            "," -> R.drawable.img_point_num_blue_comma
            "-" -> R.drawable.img_point_num_blue_minus
            "0" -> R.drawable.img_point_num_blue_0
            "1" -> R.drawable.img_point_num_blue_1
            "2" -> R.drawable.img_point_num_blue_2
            "3" -> R.drawable.img_point_num_blue_3
            "4" -> R.drawable.img_point_num_blue_4
            "5" -> R.drawable.img_point_num_blue_5
            "6" -> R.drawable.img_point_num_blue_6
            "7" -> R.drawable.img_point_num_blue_7
            "8" -> R.drawable.img_point_num_blue_8
            "9" -> R.drawable.img_point_num_blue_9
            else -> {
                Exception("0～9、または,を渡してください")
                0
            }
        }
        else -> when (digitStr) {
            "," -> R.drawable.img_point_num_comma
            "-" -> R.drawable.img_point_num_minus
            "0" -> R.drawable.img_point_num_0
            "1" -> R.drawable.img_point_num_1
            "2" -> R.drawable.img_point_num_2
            "3" -> R.drawable.img_point_num_3
            "4" -> R.drawable.img_point_num_4
            "5" -> R.drawable.img_point_num_5
            "6" -> R.drawable.img_point_num_6
            "7" -> R.drawable.img_point_num_7
            "8" -> R.drawable.img_point_num_8
            "9" -> R.drawable.img_point_num_9
            else -> {
                Exception("0～9、または,を渡してください")
                0
            }
        }
    }

    /**
     * Returns (width, height) in pixels. Commas get their own width while digits and minus share
     * another, and height depends only on size. MediumBlue reuses the medium dimensions and
     * Incentive the extra-large ones.
     */
    private fun getDigitSize(digitStr: String): Pair<Int, Int> {
        val width = if (digitStr == ",") when (size) {
            Size.Small -> resources.getDimensionPixelSize(R.dimen.point_small_comma_width)
            Size.Medium -> resources.getDimensionPixelSize(R.dimen.point_medium_comma_width)
            Size.Large -> resources.getDimensionPixelSize(R.dimen.point_large_comma_width)
            Size.Incentive -> resources.getDimensionPixelSize(R.dimen.point_extra_large_comma_width)
            Size.MediumBlue -> resources.getDimensionPixelSize(R.dimen.point_medium_comma_width)
        } else when (size) {
            Size.Small -> resources.getDimensionPixelSize(R.dimen.point_small_width)
            Size.Medium -> resources.getDimensionPixelSize(R.dimen.point_medium_width)
            Size.Large -> resources.getDimensionPixelSize(R.dimen.point_large_width)
            Size.Incentive -> resources.getDimensionPixelSize(R.dimen.point_extra_large_width)
            Size.MediumBlue -> resources.getDimensionPixelSize(R.dimen.point_medium_width)
        }
        val height = when (size) {
            Size.Small -> resources.getDimensionPixelSize(R.dimen.point_small_height)
            Size.Medium -> resources.getDimensionPixelSize(R.dimen.point_medium_height)
            Size.Large -> resources.getDimensionPixelSize(R.dimen.point_large_height)
            Size.Incentive -> resources.getDimensionPixelSize(R.dimen.point_extra_large_height)
            Size.MediumBlue -> resources.getDimensionPixelSize(R.dimen.point_medium_height)
        }
        return Pair(width, height)
    }

    private fun updateDigits() {
        // The pattern comes from resources and is applied with Locale.US, so digits and separators
        // come out as the ASCII characters that getDigitImageRes matches.
        val format = context.getString(R.string.number_divided_comma)
        val pointStr = format.format(Locale.US, point)
        // Existing images are removed first, so each call replaces the row instead of appending to
        // it.
        findCachedView<LinearLayout>(ViewIds.pointDigits)!!.removeAllViews()
        val indices = 0..pointStr.length - 1
        for (i in indices) {
            val digitStr = pointStr.substring(i, i + 1)
            val imageView = ImageView(context)
            // This local shadows the size property, so the property is reached as this.size below.
            val size = getDigitSize(digitStr)
            imageView.layoutParams = LayoutParams(size.first, size.second).also { params ->
                if (this.size == Size.Incentive && !hasLeftMargin(pointStr.length - 1 - i)) {
                    params.setMargins(imageView.context.resources.getDimensionPixelSize(R.dimen.margin_minus_5dp), 0, 0, 0)
                }
            }
            // FIT_END keeps the comma glyph against the bottom-right of its box, while other
            // characters are centred.
            imageView.scaleType = if (digitStr == ",") {
                ImageView.ScaleType.FIT_END
            } else {
                ImageView.ScaleType.FIT_CENTER
            }
            imageView.setImageResource(getDigitImageRes(digitStr))
            findCachedView<LinearLayout>(ViewIds.pointDigits)!!.addView(imageView)
        }
    }

    // 右端からの位置iが2, 6, 10, 14のいずれかであればtrue
    private fun hasLeftMargin(i: Int): Boolean {
        // Only k in 0..3 is tested, so no position above 14 returns true.
        return (0..3).any { k ->
            val j = 2 * k + 1
            i == 2 * j
        }
    }

    /**
     * findViewByIdの結果をキャッシュして返す
     *
     * @param id R.id.*
     * @return R.id.*に対するCasted Viewまたはnull
     */
    fun <T : View?> findCachedView(@IdRes id: Int): T? =
        (viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }) as? T
}
