/*
 * Draws a circular progress ring: a faint full-circle track and, over it, a gradient arc starting
 * at the top and growing clockwise with progressRate. Stroke widths, track opacity and gradient
 * colors come from styled attributes, with defaults from dimension and color resources. Any change
 * to progressRate or the colors triggers a redraw, and onDraw rebuilds the gradient and the bounds
 * each time.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.StyleableAttrs
import kotlin.math.min

class CircleProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val progressPaint = Paint()
    private val backgroundPaint = Paint()
    private val arcBounds = RectF()
    /**
     * In canvas angles 0 is three o'clock and angles grow clockwise, so 270 puts the start at
     * twelve o'clock.
     */
    private val startAngle = 270f
    /**
     * Track opacity in the 0 to 255 range, applied to startColor in onDraw.
     */
    private var trackAlpha = 0
    private var inset = 0f

    private var startColor = 0
    private var endColor = 0

    var progressRate: Float = 0f
        set(value) {
            // Clamped, so 1.5 becomes 1 and -0.2 becomes 0.
            field = value.coerceIn(0f, 1f)
            invalidate()
        }

    private val viewCache = mutableMapOf<Int, View>()

    init {
        context.theme.obtainStyledAttributes(
            attrs, StyleableAttrs.CircleProgressBar, defStyleAttr, 0
        ).apply {
            val progressStrokeWidth = getDimension(
                4, this@CircleProgressBar.resources.getDimension(R.dimen.stroke_width_5dp)
            )
            progressPaint.style = Paint.Style.STROKE
            progressPaint.strokeWidth = progressStrokeWidth
            progressPaint.strokeCap = Paint.Cap.ROUND
            progressPaint.isAntiAlias = true

            // The fraction is scaled to 256 and capped: the default 0.2 gives 51, and 1.0 gives
            // 256, which is capped to 255.
            val alpha = (256 * getFraction(
                0, 1, 1, 0.2f
            )).toInt().coerceAtMost(255)
            trackAlpha = alpha

            backgroundPaint.style = Paint.Style.STROKE
            backgroundPaint.strokeWidth = getDimension(
                1,
                this@CircleProgressBar.resources.getDimension(R.dimen.stroke_width_3dp)
            )
            backgroundPaint.isAntiAlias = true

            // The stroke is centred on the arc's path, so insetting by more than half its width
            // keeps it inside the view; a 10 px stroke gives a 6 px inset.
            inset = progressStrokeWidth * 0.6f

            val defStart = ContextCompat.getColor(context, R.color.main)
            val defEnd   = ContextCompat.getColor(context, R.color.sub)
            startColor = getColor(2, defStart)
            endColor   = getColor(3, defEnd)

            recycle()
        }
    }

    /**
     * The new colors also tint the track, because it is drawn with startColor.
     */
    fun setGradientColors(start: Int, end: Int) {
        startColor = start
        endColor = end
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Uses the shorter side and anchors to the top-left corner, so a 200x100 view draws the
        // ring in its left 100x100 square.
        val size = min(width, height).toFloat()
        arcBounds.set(inset, inset, size - inset, size - inset)

        // A vertical gradient from startColor at the top to endColor at the bottom, built again on
        // every draw.
        val gradient = LinearGradient(
            0f, 0f, 0f, size,
            startColor, endColor, Shader.TileMode.REPEAT
        )
        progressPaint.shader = gradient

        backgroundPaint.color = ColorUtils.setAlphaComponent(startColor, trackAlpha)

        // For example, 0.25 sweeps 90 degrees, from the top round to three o'clock.
        val sweepAngle = progressRate * 360f

        // The track is drawn first so the progress arc paints over it.
        canvas.drawArc(arcBounds, startAngle, 360f, false, backgroundPaint)
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint)
    }
}
