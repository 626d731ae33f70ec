/*
 * Draws a round badge that fills the smaller side of the view. It is either a solid disc in the
 * badge color or, when hollow, a badge-colored disc inside a 4 px ring of the inner color. Colors
 * and the hollow flag come from BadgeView styleable attributes and default to badgeRed, baseWhite
 * and false.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.StyleableAttrs

class BadgeView
constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    View(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // Shared by both circles, so its color is set just before each drawCircle.
    private val paint = Paint()

    @ColorRes
    private var badgeColor: Int = 0

    @ColorRes
    private var innerColor: Int = 0
    private var hollow: Boolean = false

    init {
        paint.isAntiAlias = true
        // Attribute indices are 0 for the badge color, 1 for the inner color and 2 for the hollow
        // flag; colors are kept as resource ids and resolved on each draw.
        context.obtainStyledAttributes(attrs, StyleableAttrs.BadgeView, defStyleAttr, 0).apply {
            badgeColor = getResourceId(0, R.color.badgeRed)
            hollow = getBoolean(2, false)
            innerColor = getResourceId(1, R.color.baseWhite)
            recycle()
        }
    }

    private fun applyBadgeColor() {
        paint.color = context.getColor(badgeColor)
    }

    private fun applyInnerColor() {
        paint.color = context.getColor(innerColor)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val cx: Float = width / 2f
        val cy: Float = height / 2f
        // The radius is half the smaller side so the circle fits: a 40 x 24 view gives cx 20, cy
        // 12 and r 12.
        val r: Float
        if (cx > cy) {
            r = cy
        } else {
            r = cx
        }

        // 中抜き前の外側の円
        if (hollow) {
            applyInnerColor()
        } else {
            applyBadgeColor()
        }
        canvas.drawCircle(cx, cy, r, paint)

        // 中抜き時は内側をバッジ色で描画
        if (hollow) {
            applyBadgeColor()
            // The 4 is in raw pixels, so the ring width does not scale with screen density.
            canvas.drawCircle(cx, cy, r - 4, paint)
        }
    }
}
