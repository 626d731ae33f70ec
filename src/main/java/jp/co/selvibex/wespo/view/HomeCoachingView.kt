/*
 * Draws a dimmed full-screen overlay with a round hole punched over one target view, places a
 * balloon above that hole, and hides itself on any tap. setClipPositionView stores the target's
 * window bounds in clipRect and invalidates, and dispatchDraw reads clipRect on every frame.
 * LayoutListener reads clipRect once, on the balloon's first layout with a non-zero size, so
 * clipRect must be set before then or the balloon is never positioned. Background taps go to
 * backgroundClickListener; taps on the message or the target go to the listener given to
 * setOnClickListener, and both hide the overlay.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

import kotlin.math.min

class HomeCoachingView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) :
    ConstraintLayout(context, attrs, defStyle) {

    private val backgroundPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
        color = ContextCompat.getColor(context, R.color.dialogBackground)
    }

    /**
     * CLEAR erases pixels to transparent; the hardware layer set in init keeps the erase inside
     * this view's own layer.
     */
    private val clearPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /**
     * Holds the target's bounds in window coordinates; while it is null no hole is drawn.
     */
    private var clipRect: Rect? = null

    /**
     * The background is drawn first, then the hole, then the children via super, so the balloon
     * and the target view are never cut out.
     */
    override fun dispatchDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), backgroundPaint)
        clipRect?.let {
            // The radius is half the shorter side, e.g. a 120x80 rect gives radius 40, a circle
            // centred in the rect that touches its top and bottom.
            val radius = min(it.width() / 2f, it.height() / 2f)
            canvas.drawCircle(it.centerX().toFloat(), it.centerY().toFloat(), radius, clearPaint)
        }
        super.dispatchDraw(canvas)
    }

    /**
     * Viewのキャッシュ.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    private var backgroundClickListener: View.OnClickListener? = null

    /**
     * This listener receives the overlay itself, not the tapped child, and runs before the overlay
     * is hidden.
     */
    fun setBackgroundClickListener(listener: View.OnClickListener?) {
        backgroundClickListener = listener
    }

    private var clickListener: View.OnClickListener? = null

    /**
     * The listener is only stored, not set on this view, so it fires only from the message and
     * target taps wired in init.
     */
    override fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    init {
        inflate(context, R.layout.view_home_coaching, this)
        // Needed so that clearPaint's CLEAR mode leaves transparent pixels in this view's layer.
        setLayerType(View.LAYER_TYPE_HARDWARE, null)

        val view = this
        (findCachedView(ViewIds.coachingBackground) as FrameLayout).setOnClickListener(View.OnClickListener {
            // 背景をクリック
            backgroundClickListener?.onClick(view)
            // クリックしたら非表示にする
            view.visibility = View.GONE
        })

        (findCachedView(ViewIds.coachingMessage) as TextView).setOnClickListener(View.OnClickListener {
            // テキストをクリック
            clickListener?.onClick(view)
            // クリックしたら非表示にする
            view.visibility = View.GONE
        })

        // The !! and the casts throw if the inflated layout lacks these ids or they have other
        // types.
        findCachedView(ViewIds.coachingTarget)!!.setOnClickListener(View.OnClickListener {
            // ボタンをクリック
            clickListener?.onClick(view)
            // クリックしたら非表示にする
            view.visibility = View.GONE
        })

        // ボタンの上に表示する場合の位置調整用
        val balloon = findCachedView(ViewIds.coachingBalloon) as LinearLayout
        balloon.viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(balloon, view))
    }

    /**
     * Call after the target is laid out, since its width and height size the Rect; e.g. a target
     * at (100,300) sized 80x40 gives Rect(100,300,180,340).
     */
    fun setClipPositionView(view: View) {
        val locations = IntArray(2)
        view.getLocationInWindow(locations)
        val x = locations[0]
        val y = locations[1]
        clipRect = Rect(x, y, x + view.width, y + view.height)
        invalidate()
    }

    class LayoutListener(private val view: View, private val homeView: HomeCoachingView) :
        ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                // サイズが取れたらレイアウトのリスナーを外す
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val clipRect = homeView.clipRect
                if (clipRect != null) {
                    view.visibility = View.VISIBLE
                    // 中央揃えに変更
                    view.translationX = clipRect.centerX() - view.width / 2f
                    // 上に表示
                    view.translationY = clipRect.top - view.height.toFloat()
                    // ボタンサイズを変更
                    view.findViewById<View>(ViewIds.coachingTarget).layoutParams =
                        view.findViewById<View>(ViewIds.coachingTarget).layoutParams.apply {
                            // Sizes coachingTarget to the hole so that the tappable area matches
                            // the cleared circle's bounding box.
                            height = clipRect.height()
                            width = clipRect.width()
                        }
                }
            }
        }
    }

    /**
     * Misses are not cached, so an absent id is searched for again on each call.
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
