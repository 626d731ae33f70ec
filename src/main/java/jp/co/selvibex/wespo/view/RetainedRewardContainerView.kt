/*
 * Constraint layout that punches two circular notches, one on the top edge and one on the bottom
 * edge, after its children are drawn.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.selvibex.wespo.R

class RetainedRewardContainerView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val clipPaint: Paint =
        Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) }
    private val radius = resources.getDimensionPixelSize(R.dimen.radius_6dp).toFloat()

    init {
        // An offscreen hardware layer makes the DST_OUT erase act only on this view's own pixels.
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    // 上端と下端を円形にくり抜く
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Both centres sit at x equal to the measured height. For a 48px-tall view, the notches
        // are centred at (48, 0) and (48, 48), each half inside the bounds.
        canvas.drawCircle(measuredHeight.toFloat(), 0f, radius, clipPaint)
        canvas.drawCircle(measuredHeight.toFloat(), measuredHeight.toFloat(), radius, clipPaint)
    }
}
