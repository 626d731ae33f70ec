/*
 * Shows a card number as a CODABAR barcode image with a text line under it, plus an optional label
 * above. At construction it inflates the child views, then reads styled attributes for the text's
 * size and font, the trim flag and the barcode's dimension resources. showBarcode encodes the
 * number at the configured pixel size, crops the image when trimming is on, and fills the text and
 * image views. Every child lookup goes through findCachedView, which works only because inflation
 * runs first in init.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.StyleableAttrs
import jp.co.selvibex.wespo.ViewIds
import kotlin.math.abs

class BarcodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Only non-null lookups are stored, so an id with no view is searched again on every call.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Read from attribute index 4 with a default of false; showBarcode checks it to decide whether
     * to crop.
     */
    private val trimWhitespace: Boolean

    /**
     * These hold dimension resource ids, not pixels, and showBarcode resolves them on every call.
     */
    private val heightRes: Int
    private val widthRes: Int

    init {
        // Must run before any findCachedView call below, otherwise the lookups return null and the
        // TextView casts throw.
        View.inflate(context, R.layout.view_barcode, this)

        orientation = VERTICAL
        gravity = Gravity.CENTER

        // Attributes are read by position: 0 is font size, 1 is height resource, 2 is width
        // resource, 3 is font style code, 4 is the trim flag.
        val array = context.obtainStyledAttributes(attrs, StyleableAttrs.BarcodeView, defStyleAttr, 0)
        trimWhitespace = array.getBoolean(4, false)

        // The -1 default marks the size as unset, and only a positive size overrides the layout's
        // text size, so 0 also leaves it unchanged.
        val fontSizePx = array.getDimensionPixelSize(0, -1).toFloat()
        if (fontSizePx > 0) {
            (findCachedView(ViewIds.barcode_text) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizePx)
        }

        // An unknown code such as 7 falls back to Regular through fromCode.
        val fontStyleCode = array.getInt(3, 0)
        val typeface = FontStyle.fromCode(fontStyleCode).loadTypeface(context)
        (findCachedView(ViewIds.barcode_text) as TextView).typeface = typeface

        heightRes = array.getResourceId(1, R.dimen.height_home_barcode)
        widthRes = array.getResourceId(2, R.dimen.width_home_barcode)
        array.recycle()
    }

    /**
     * Maps the integer style attribute to a font file in the app's assets.
     */
    private enum class FontStyle(val code: Int, private val assetPath: String) {
        Regular(0, "fonts/NotoSansCJKjp-Regular.otf"),
        Bold(1, "fonts/NotoSansCJKjp-Bold.otf");

        /**
         * Creates a new Typeface from the asset on every call; nothing is cached.
         */
        fun loadTypeface(context: Context): Typeface {
            return Typeface.createFromAsset(context.assets, assetPath)
        }

        companion object {
            fun fromCode(code: Int): FontStyle =
                values().find { it.code == code } ?: Regular
        }
    }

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

    /**
     * A null cardNumber is encoded as an empty string, and the shown text falls back to the
     * encoded data.
     */
    fun showBarcode(cardNumber: String?, cardNumberDisplay: String? = null) {
        val data = cardNumber ?: ""

        // getDimension returns pixels as a float and toInt truncates, so 200.7 becomes 200.
        val width = resources.getDimension(widthRes).toInt()
        val height = resources.getDimension(heightRes).toInt()

        val rawBitmap: Bitmap = BarcodeEncoder().encodeBitmap(
            data,
            BarcodeFormat.CODABAR,
            width,
            height
        )
        val barcodeBitmap = if (trimWhitespace) trimBitmap(rawBitmap) else rawBitmap

        // Only null falls back to the data; an empty cardNumberDisplay shows blank text under a
        // barcode that still holds the number.
        val textToDisplay = cardNumberDisplay ?: data
        (findCachedView(ViewIds.barcode_text) as TextView).text = textToDisplay
        (findCachedView(ViewIds.barcode_image) as ImageView).setImageBitmap(barcodeBitmap)
    }

    // Crops the bitmap horizontally to the span of non-white pixels found in its first row.
    private fun trimBitmap(source: Bitmap): Bitmap {
        val w = source.width
        val row = IntArray(w)
        // Reads only row 0, so the crop assumes the bars reach the top row.
        source.getPixels(row, 0, w, 0, 0, w, 1)

        // left starts past the last column and right at 0, so the first non-white pixel sets both
        // bounds.
        var left = w
        var right = 0
        for (x in 0 until w) {
            // -1 is opaque white
            if (row[x] != -1) {
                if (x < left) left = x
                if (x > right) right = x
            }
        }
        // Example: width 10 with non-white pixels at x 2 through 7 gives left 2 and right 7, so a
        // 6-pixel-wide slice at full height.
        return Bitmap.createBitmap(source, left, 0, abs(right - left) + 1, source.height, null, true)
    }

    /**
     * An empty value hides the label with GONE, so it takes no space in the vertical layout.
     */
    fun setAboveLabel(value: String) {
        val label = findCachedView(ViewIds.barcode_above_label) as TextView
        label.text = value
        label.visibility = if (value.isEmpty()) View.GONE else View.VISIBLE
    }
}
