/*
 * Overlay for a multi-step guide that dims the screen, clears a hole around one or more target
 * views and shows a balloon beside it. setClipPositionViews merges the targets' window bounds into
 * clipRect, while setShowStep swaps the step image and message and records step. dispatchDraw
 * reads both on every frame: for Step1 it clears a plain rectangle and shows the balloon above,
 * for the other steps a rounded rectangle with the balloon below. Taps on the background or the
 * highlight hide the overlay and then call the listener passed to setOnClickListener.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

import kotlin.math.max

/**
 * マイページのアプリガイド用のコーチング画面.
 */
class MyPageRewardCoachingView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) :
    ConstraintLayout(context, attrs, defStyle) {

    private val backgroundPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
        color = ContextCompat.getColor(context, R.color.dialogBackground)
    }

    private val clearPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /**
     * Starts at Step1 and changes only through setShowStep.
     */
    private var step = CoachingStep.Step1

    /**
     * Union of the target bounds in window coordinates; while null only the dim background is
     * drawn and neither balloon is moved.
     */
    private var clipRect: Rect? = null

    /**
     * Balloon visibility and translation are set here during drawing, from the balloons' current
     * sizes, so they follow every redraw.
     */
    override fun dispatchDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), backgroundPaint)
        clipRect?.let {
            when (step) {
                CoachingStep.Step1 -> {
                    canvas.drawRect(it, clearPaint)
                    (findCachedView(ViewIds.coachingBalloonBelow) as ConstraintLayout).visibility = View.GONE
                    (findCachedView(ViewIds.coachingBalloonAbove) as ConstraintLayout).apply {
                        visibility = View.VISIBLE
                        // Centres the balloon over the hole, e.g. left 100, hole width 80 and
                        // balloon width 200 give 100 + (80 - 200) / 2 = 40; its bottom edge meets
                        // the hole's top.
                        translationX = it.left + (it.width() - width) / 2f
                        translationY = it.top - height.toFloat()
                    }
                }
                else -> {
                    drawRoundedClip(canvas, it)
                    (findCachedView(ViewIds.coachingBalloonAbove) as ConstraintLayout).visibility = View.GONE
                    (findCachedView(ViewIds.coachingBalloonBelow) as ConstraintLayout).apply {
                        visibility = View.VISIBLE
                        // With max, a balloon narrower than the hole gets offset 0 and aligns with
                        // the hole's left edge, e.g. hole 300 and balloon 200 give translationX =
                        // left; a wider one is centred.
                        translationX = it.left + (it.width() - max(width, it.width())) / 2f
                        translationY = it.bottom.toFloat()
                    }
                }
            }
        }
        super.dispatchDraw(canvas)
    }

    /**
     * A fixed pixel radius read once at construction.
     */
    private val radius =
        context.resources.getDimensionPixelSize(R.dimen.radius_4dp) // 角丸の半径は固定

    /**
     * Builds a rounded rectangle from four filled quarter wedges (useCenter true) plus three
     * rectangles. E.g. a rect of 100x60 at the origin with radius 4 uses 8x8 corner squares, side
     * strips at x 0..4 and 96..100 over y 4..56, and a centre column at x 4..96 over the full
     * height.
     */
    private fun drawRoundedClip(canvas: Canvas, rect: Rect) {
        val rectF = RectF(rect)
        val diameter = radius * 2f
        // 左上
        canvas.drawArc(rectF.left, rectF.top, rectF.left + diameter, rectF.top + diameter, 180f, 90f, true, clearPaint)
        // 右上
        canvas.drawArc(
            rectF.right - diameter,
            rectF.top,
            rectF.right,
            rectF.top + diameter,
            270f,
            90f,
            true,
            clearPaint
        )
        // 右下
        canvas.drawArc(
            rectF.right - diameter,
            rectF.bottom - diameter,
            rectF.right,
            rectF.bottom,
            0f,
            90f,
            true,
            clearPaint
        )
        // 左下
        canvas.drawArc(
            rectF.left,
            rectF.bottom - diameter,
            rectF.left + diameter,
            rectF.bottom,
            90f,
            90f,
            true,
            clearPaint
        )
        // 左右
        canvas.drawRect(rectF.left, rectF.top + radius, rectF.left + radius, rectF.bottom - radius, clearPaint)
        canvas.drawRect(rectF.right - radius, rectF.top + radius, rectF.right, rectF.bottom - radius, clearPaint)
        // The centre column spans the full height, so together with the side strips it covers
        // everything except the corner areas outside the arcs.
        canvas.drawRect(rectF.left + radius, rectF.top, rectF.right - radius, rectF.bottom, clearPaint)
    }

    /**
     * Viewのキャッシュ.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    private var clickListener: View.OnClickListener? = null

    override fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    /**
     * Step1 selects the plain rectangle and the upper balloon; Step2 and Step3 select the rounded
     * hole and the lower balloon.
     */
    enum class CoachingStep {
        Step1,
        Step2,
        Step3
    }

    init {
        inflate(context, R.layout.view_my_page_coaching, this)
        setLayerType(View.LAYER_TYPE_HARDWARE, null)

        val view = this
        (findCachedView(ViewIds.coachingBackground) as FrameLayout).setOnClickListener(View.OnClickListener {
            // フレームをクリックしたら非表示にする
            view.visibility = View.GONE
            // The overlay is already GONE when the listener runs.
            clickListener?.onClick(view)
        })

        (findCachedView(ViewIds.coachingHighlight) as ConstraintLayout).setOnClickListener(View.OnClickListener {
            // クリックしたら非表示にする
            view.visibility = View.GONE
            clickListener?.onClick(view)
        })
    }

    fun setClipPositionView(view: View) {
        setClipPositionViews(listOf(view))
    }

    /**
     * Takes the smallest rect enclosing all views, e.g. (10,100,60,140) and (80,90,150,130) give
     * Rect(10,90,150,140). An empty list returns early and keeps the previous clipRect.
     */
    fun setClipPositionViews(views: List<View>) {
        if (views.isNullOrEmpty()) {
            return
        }
        // One array is reused for every view's location.
        val locations = IntArray(2)
        var l: Int? = null
        var t: Int? = null
        var r: Int? = null
        var b: Int? = null
        views.forEach { view ->
            view.getLocationInWindow(locations)
            val left = locations[0]
            val top = locations[1]
            val right = left + view.width
            val bottom = top + view.height
            if (l == null || left < l!!) {
                l = left
            }
            if (t == null || top < t!!) {
                t = top
            }
            if (r == null || right > r!!) {
                r = right
            }
            if (b == null || bottom > b!!) {
                b = bottom
            }
        }
        // The list is non-empty here, so the first view has set all four bounds.
        val rect = Rect(l!!, t!!, r!!, b!!)
        (findCachedView(ViewIds.coachingHighlight) as ConstraintLayout).minWidth = rect.width()
        clipRect = rect
        invalidate()
    }

    /**
     * Only Step2 and Step3 change the image and message, so Step1 keeps whatever the layout or an
     * earlier call left. No invalidate is called here.
     */
    fun setShowStep(step: CoachingStep) {
        when (step) {
            CoachingStep.Step2 -> {
                (findCachedView(ViewIds.coachingStepImage) as ImageView)
                    .setImageResource(R.drawable.guide_dialog_img_guide_02)
                (findCachedView(ViewIds.coachingStepMessage) as TextView).text =
                    context.getString(R.string.my_page_coaching_step2)
            }
            CoachingStep.Step3 -> {
                (findCachedView(ViewIds.coachingStepImage) as ImageView)
                    .setImageResource(R.drawable.guide_dialog_img_guide_03)
                (findCachedView(ViewIds.coachingStepMessage) as TextView).text =
                    context.getString(R.string.my_page_coaching_step3)
            }
            else -> {
            }
        }
        this.step = step
    }

    /**
     * Misses are not cached, so an absent id is searched for on each call.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
