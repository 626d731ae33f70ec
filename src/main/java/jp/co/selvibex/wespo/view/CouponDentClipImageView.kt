/*
 * Shows a coupon image on a two-tone background, with half-circle notches cut into the left and
 * right edges near the bottom, and can dim the upper area when the coupon is disabled. The
 * constructor inflates the child layout, reads two fill colours from the styled attributes and
 * turns on a hardware layer. onDraw paints the two fill bands. dispatchDraw draws the children,
 * then the dimming and the notches on top of them. setCouponEnabled and setImagePath are the
 * public controls, and child lookups go through the findCachedView memo.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.StyleableAttrs
import jp.co.selvibex.wespo.ViewIds

class CouponDentClipImageView : ConstraintLayout {

    /**
     * Notch radius in pixels, converted from DENT_RADIUS_DP; every notch centre and band boundary
     * sits at height minus this value. For example, at density 3.0 it is 30px, so in a 200px-tall
     * view the line is at y=170 and the notches touch the bottom edge.
     */
    private val dentRadius: Float
    /**
     * When false, dispatchDraw overlays backgroundPaint on the upper band; only setCouponEnabled
     * changes it.
     */
    private var couponEnabled = true
    private val backgroundPaint = Paint().apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.black400)
    }
    private val clearPaint = Paint().apply {
        // DST_OUT erases the existing pixels wherever this paint draws, so its colour is
        // irrelevant and circles drawn with it become holes.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }
    private val topFillPaint: Paint
    private val bottomFillPaint: Paint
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
        inflate(context, R.layout.view_coupon_dent_clip_image, this)
        // The hardware layer gives the DST_OUT circles an offscreen buffer of this view's own
        // pixels to erase.
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        dentRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            DENT_RADIUS_DP,
            resources.displayMetrics
        )
        // Index 0 is the top colour and index 1 the bottom colour, with the colour resources as
        // fallbacks; the array is read in both paints before recycle below.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            StyleableAttrs.CouponDentClipImageView,
            defStyleAttr,
            0
        )
        topFillPaint = Paint().apply {
            this.style = Paint.Style.FILL
            color = typedArray.getColor(
                0,
                ContextCompat.getColor(context, R.color.baseWhite)
            )
        }
        bottomFillPaint = Paint().apply {
            this.style = Paint.Style.FILL
            color = typedArray.getColor(
                1,
                ContextCompat.getColor(context, R.color.black200)
            )
        }
        typedArray.recycle()
    }

    public override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first so the dimming rectangle and the notches also cover the coupon
        // image.
        super.dispatchDraw(canvas)

        // Each notch circle is centred on an edge (x=0 or x=width), so only its inner half falls
        // inside the view and a semicircle is cut.
        val rectWidth = measuredWidth.toFloat()
        val rectHeight = measuredHeight.toFloat()

        // 無効状態の場合は上部を塗りつぶす
        if (!couponEnabled) {
            canvas.drawRect(
                0f,
                0f,
                rectWidth,
                rectHeight - dentRadius,
                backgroundPaint
            )
        }
        // 左側のくぼみ
        canvas.drawCircle(
            0f,
            rectHeight - dentRadius,
            dentRadius,
            clearPaint
        )
        // 右側のくぼみ
        canvas.drawCircle(
            rectWidth,
            rectHeight - dentRadius,
            dentRadius,
            clearPaint
        )
    }


    /**
     * Fills the region above the dent centre line with topFillPaint and the strip below it with
     * bottomFillPaint.
     */
    override fun onDraw(canvas: Canvas) {

        val rectWidth = measuredWidth.toFloat()
        val rectHeight = measuredHeight.toFloat()

        // 上部領域の描画
        canvas.drawRect(
            0f,
            0f,
            rectWidth,
            rectHeight - dentRadius,
            topFillPaint
        )

        // 下部領域の描画
        canvas.drawRect(
            0f,
            rectHeight - dentRadius,
            rectWidth,
            rectHeight,
            bottomFillPaint
        )
        // The fills come before super.onDraw, so anything the base class paints lands on top of
        // them.
        super.onDraw(canvas)
    }

    /**
     * クーポン状態を切り替えます.
     *
     * @param isCouponEnabled クーポンが有効かどうか
     */
    fun setCouponEnabled(isCouponEnabled: Boolean) {
        couponEnabled = isCouponEnabled
        // invalidate is needed so dispatchDraw runs again with the new flag.
        invalidate()
    }

    /**
     * クーポンのサムネイル画像を読み込みする.
     *
     * @param url 画像パス
     */
    fun setImagePath(url: String?) {
        // A null or empty URL returns without touching the image, so whatever was loaded before
        // stays shown.
        url?.let {
            if (it.isNotEmpty()) {
                // Expects the inflated layout to contain ViewIds.couponImage as an ImageView.
                Picasso.get()
                    .load(it)
                    .into(findCachedView(ViewIds.couponImage) as ImageView)
            }
        }
    }

    private fun findCachedView(id: Int): View? {
        // The return inside getOrPut leaves the method before anything is stored, so a missing id
        // is looked up again on the next call, while a found view is cached.
        return viewsById.getOrPut(id) {
            findViewById(id) ?: return null
        }
    }

    companion object {
        private const val DENT_RADIUS_DP = 10f // くぼみの半径
    }
}
