/*
 * Builds each custom view straight from a Robolectric attribute set, through the constructor a
 * layout inflates it with. It checks that the attributes reach the children's sizes, texts,
 * visibility and margins, and the colours the view draws. attrs builds the set, and childSizes
 * reads each child's layout width and height. drawShapes lays a view out at 100 by 100 and draws
 * it into ShapeRecorder, which logs each circle, rectangle and arc with its paint colour and
 * stroke width. The last test checks that the exchange menu's plus button adds 100 and turns off
 * when another step would pass the balance.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.selvibex.wespo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Each custom view is built from an attribute set, through the constructor a layout inflates it
 * with, and shows what its attributes set.
 */
@RunWith(RobolectricTestRunner::class)
class CustomViewAttributesTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private fun attrs(vararg values: Pair<Int, String>): AttributeSet =
        Robolectric.buildAttributeSet().apply { values.forEach { addAttribute(it.first, it.second) } }.build()

    /**
     * Resolves a dimension resource to whole pixels at the test's current density.
     */
    private fun px(dimen: Int) = context.resources.getDimensionPixelSize(dimen)

    /**
     * Reads layout params rather than measured sizes, so no measure pass is needed.
     */
    private fun ViewGroup.childSizes() =
        (0 until childCount).map { getChildAt(it).layoutParams.let { p -> p.width to p.height } }

    /** Records the colour (and stroke width) of every shape a view draws. */
    private class ShapeRecorder : Canvas() {
        /**
         * Both lists grow in the same call, so the same index pairs a shape with its stroke width.
         */
        val shapes = mutableListOf<Pair<String, Int>>()
        val strokeWidths = mutableListOf<Float>()
        /**
         * Only the three overridden draw calls reach here; text, bitmaps and paths go to the plain
         * Canvas and are not logged.
         */
        private fun record(kind: String, paint: Paint) {
            shapes += kind to paint.color
            strokeWidths += paint.strokeWidth
        }
        override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) = record("circle", paint)
        override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) = record("rect", paint)
        override fun drawArc(oval: RectF, startAngle: Float, sweepAngle: Float, useCenter: Boolean, paint: Paint) =
            record("arc", paint)
    }

    private fun View.drawShapes(): ShapeRecorder {
        // An exact 100 by 100 measure and layout gives the view non-zero bounds to draw into.
        measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        layout(0, 0, 100, 100)
        // draw runs the view's full draw pass into the recorder.
        return ShapeRecorder().also { draw(it) }
    }

    @Test
    fun digitRowsTakeTheirSizesFromTheAttributes() {
        // pointImageVisible "false" must turn the image GONE, not merely hide it.
        val pointView = PointView(context, attrs(R.attr.pointSize to "large", R.attr.pointImageVisible to "false"))
        pointView.point = 1234
        assertEquals(View.GONE, pointView.findViewById<ImageView>(R.id.pointImage).visibility)
        val digits = pointView.findViewById<LinearLayout>(R.id.pointDigits)
        assertEquals(5, digits.childCount) // "1,234"
        // The large size takes each digit's height from point_large_height.
        assertEquals(px(R.dimen.point_large_height), digits.getChildAt(0).layoutParams.height)

        // 40px high: digits half as wide, the comma 3/8.
        val scale = RewardBarScaleView(context, attrs(R.attr.scalePoint to "1200", R.attr.scaleHeight to "40px"))
        // At 40px high each digit is 40 / 2 = 20 wide and the comma 40 * 3/8 = 15. So 1200 gives a
        // digit, the comma, then three digits.
        assertEquals(listOf(20 to 40, 15 to 40, 20 to 40, 20 to 40, 20 to 40), scale.childSizes())

        val rewardPoint = RewardPointView(context, attrs(R.attr.rewardPointItemSize to "40px"))
        rewardPoint.setPoint(1000)
        // setPoint(1000) gives the same five children as 1200 above, with the comma second.
        assertEquals(listOf(20 to 40, 15 to 40, 20 to 40, 20 to 40, 20 to 40), rewardPoint.childSizes())

        // Sizes are rescaled by the stable density over the current one; without attributes the
        // reward-number dimensions apply.
        val dpi = context.resources.displayMetrics.densityDpi
        // Worked example: at densityDpi 320 with a stable density of 160, 30 becomes 30 / 320 *
        // 160 = 15. toInt truncates any fraction.
        fun scaled(size: Int) = (size.toFloat() / dpi * DisplayMetrics.DENSITY_DEVICE_STABLE).toInt()
        val number = RewardNumberView(context, attrs(R.attr.rewardNumberItemHeight to "48px", R.attr.rewardNumberItemWidth to "30px"))
        // Each of the two characters becomes one child of the attribute width and height.
        number.setRewardNumber("\uFF21\uFF11")
        assertEquals(listOf(scaled(30) to scaled(48), scaled(30) to scaled(48)), number.childSizes())
        // A null attribute set falls back to the reward-number width and height dimensions,
        // rescaled the same way.
        val plainNumber = RewardNumberView(context, null)
        plainNumber.setRewardNumber("\uFF11")
        assertEquals(
            listOf(scaled(px(R.dimen.width_reward_detail_reward_number)) to scaled(px(R.dimen.height_reward_detail_reward_number))),
            plainNumber.childSizes()
        )
    }

    @Test
    fun textAndLayoutViewsShowTheirAttributes() {
        val menuItem = DrawerMenuItem(
            context,
            attrs(R.attr.menuTitle to "Coupons", R.attr.menuDescription to "Saved ones", R.attr.menuActive to "false")
        )
        assertEquals("Coupons", menuItem.findViewById<TextView>(R.id.drawerMenuTitle).text.toString())
        // The menu title fills the subtitle view as well as the title view.
        assertEquals("Coupons", menuItem.findViewById<TextView>(R.id.drawerMenuSubTitle).text.toString())
        assertEquals("Saved ones", menuItem.findViewById<TextView>(R.id.drawerMenuSubDescription).text.toString())
        // menuActive false leaves the divider INVISIBLE, so it keeps its space.
        assertEquals(View.INVISIBLE, menuItem.findViewById<View>(R.id.drawerMenuDivider).visibility)

        val barcode = BarcodeView(
            context,
            attrs(R.attr.barcodeFontSize to "20px", R.attr.barcodeWidth to "@dimen/width_home_barcode", R.attr.barcodeHeight to "@dimen/height_home_barcode")
        )
        // The first argument is encoded; only the second is shown as the label.
        barcode.showBarcode("A1234A", "1234")
        // textSize is in pixels, so "20px" reads back as 20f.
        assertEquals(20f, barcode.findViewById<TextView>(R.id.barcode_text).textSize)
        assertEquals("1234", barcode.findViewById<TextView>(R.id.barcode_text).text.toString())
        val bitmap = (barcode.findViewById<ImageView>(R.id.barcode_image).drawable as BitmapDrawable).bitmap
        // The generated bitmap is the size of the two dimension resources named in the attributes.
        assertEquals(px(R.dimen.width_home_barcode) to px(R.dimen.height_home_barcode), bitmap.width to bitmap.height)

        val facility = WespoFacilityView(context, attrs(R.attr.facilityWideMargin to "true"))
        val margins = facility.findViewById<View>(R.id.fl9).layoutParams as ViewGroup.MarginLayoutParams
        // With facilityWideMargin true, the child with id fl9 gets margin_12dp on both the left
        // and the right.
        assertEquals(px(R.dimen.margin_12dp) to px(R.dimen.margin_12dp), margins.leftMargin to margins.rightMargin)
    }

    @Test
    fun drawnViewsPaintWithTheirColourAttributes() {
        // Hollow: the outer circle takes the inner colour and the badge colour fills the inside.
        val badge = BadgeView(context, attrs(R.attr.badgeColor to "@color/sub", R.attr.badgeInnerColor to "@color/main", R.attr.badgeHollow to "true"))
        // The order is checked as well: the outer circle is drawn first, then the filled inside.
        assertEquals(
            listOf("circle" to context.getColor(R.color.main), "circle" to context.getColor(R.color.sub)),
            badge.drawShapes().shapes
        )

        val progress = CircleProgressBar(
            context,
            attrs(R.attr.progressStartColor to "#FF0000", R.attr.progressTrackAlpha to "50%", R.attr.progressStrokeWidth to "10px")
        )
        val arcs = progress.drawShapes()
        // The track is the start colour at the given opacity (256 * 0.5); the arc is 10px wide.
        assertEquals("arc" to Color.argb(128, 255, 0, 0), arcs.shapes[0])
        // Index 1 is the arc drawn after the track at index 0. Its stroke width is the 10px from
        // the attribute.
        assertEquals(10f, arcs.strokeWidths[1])

        val dent = CouponDentClipImageView(context, attrs(R.attr.dentTopColor to "#112233", R.attr.dentBottomColor to "#80445566"))
        // Other shapes are filtered out. The two rects must come top colour first, and the bottom
        // colour keeps its 0x80 alpha.
        val rects = dent.drawShapes().shapes.filter { it.first == "rect" }
        assertEquals(listOf("rect" to Color.parseColor("#112233"), "rect" to Color.parseColor("#80445566")), rects)
    }

    @Test
    fun exchangeMenuOffersMorePointsWhileTheBalanceLasts() {
        // With no attributes the menu uses its defaults. pointBalance is the upper limit that plus
        // may not pass.
        val menu = ExchangeAccordionMenu(context, null)
        menu.pointBalance = 1000
        // findCachedView reaches the EditText held inside the ValidationEditText.
        val input = menu.findViewById<ValidationEditText>(R.id.exchangePointInput).findCachedView(R.id.inputData) as EditText
        val plus = menu.findViewById<View>(R.id.exchangePointPlusButton)
        input.setText("500")
        // 500 + 100 = 600 stays within 1000, so plus is enabled.
        assertTrue(plus.isEnabled)
        plus.performClick()
        assertEquals("600", input.text.toString())
        // 950 + 100 = 1050 would pass 1000, so changing the text alone must turn plus off.
        input.setText("950")
        assertFalse(plus.isEnabled)
    }
}
