/*
 * Resizes its own layout params so the view keeps a given width-to-height ratio. It scales from
 * the measured width, or from the measured height after setCriteria(Height). setAspectRatio
 * applies the ratio at once when the view already has a width; otherwise it waits for the first
 * global layout pass that gives one.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView

/**
 * アスペクト比を指定できるImageView
 * [setAspectRatio]で幅と高さの比率を、[setCriteria]で比率の基準を指定することができます。
 * デフォルトの比率の基準は幅
 */
class AspectDesignationImageView : AppCompatImageView {

    enum class Criteria {
        Width,
        Height
    }

    private var criteria = Criteria.Width

    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)

    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(
        context,
        attr,
        defStyle
    )

    /**
     * 比率の基準を指定します。
     * @param criteria 比率の基準
     */
    fun setCriteria(criteria: Criteria) {
        this.criteria = criteria
    }

    private fun adjustLayout(width: Int, height: Int) {
        // Turned off so the drawable's own bounds adjustment does not override the size set here.
        adjustViewBounds = false

        val lp = (layoutParams)
        when (criteria) {
            // Integer math with width and height as the ratio, so the divisor must be non-zero: a
            // measuredWidth of 300 at 16:9 gives 300 * 9 / 16 = 168.
            Criteria.Width -> lp.height = measuredWidth * height / width // 幅からの高さ調整
            Criteria.Height -> lp.width = measuredHeight * width / height // 高さからの幅調整
        }
        // Reassigning the params requests a new layout at the new size.
        layoutParams = lp
    }

    /**
     * アスペクト比を指定します。
     * @param width 幅
     * @param height 高さ
     */
    fun setAspectRatio(width: Int, height: Int) {
        // 測定前は幅がゼロのため、レイアウト完了後に調整する
        if (measuredWidth == 0) {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Passes with no width yet are skipped, and the listener removes itself on the
                    // first usable pass so the ratio is applied once; criteria is read only then,
                    // so setCriteria before layout still counts.
                    if (measuredWidth > 0) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        adjustLayout(width, height)
                    }
                }
            })
        } else {
            adjustLayout(width, height)
        }
    }
}
