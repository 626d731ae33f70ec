/*
 * Turns dimension resources into pixels at the stable density and writes them into a view's
 * margins, padding, size, minimum width or text size. Every conversion goes through
 * stableDimension, mostly by way of the private px helper. Example: a 16dp dimension on a device
 * with a stable density of 420 dpi and a current density of 3.0 reads as 48 px; 48 / 3.0 = 16, and
 * 16 × 420 / 160 = 42 px. Most functions are aliases of setMargins, setMarginRes, setPaddings,
 * setPaddingRes, setSize or setTextSizeDimen. ViewUtils repeats them with the view as the first
 * argument.
 */
package app.util

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import kotlin.math.roundToInt

// Sizes set in code from dimension resources. The screens call these only when the display size
// setting has changed the density, so each value is converted at the device's stable density: the
// views keep the size they have at the default display size. A null argument leaves that side or
// dimension as it is.

/** The dimension [id] in pixels at the device's stable density. */
fun Resources.stableDimension(@DimenRes id: Int): Float =
    getDimension(id) / displayMetrics.density * DisplayMetrics.DENSITY_DEVICE_STABLE / DisplayMetrics.DENSITY_DEFAULT

/**
 * roundToInt rounds a half upward, so 10.5 px becomes 11. Each side is rounded separately.
 */
private fun View.px(@DimenRes id: Int): Int = resources.stableDimension(id).roundToInt()

fun View.setMargins(
    @DimenRes marginStart: Int? = null,
    @DimenRes marginTop: Int? = null,
    @DimenRes marginEnd: Int? = null,
    @DimenRes marginBottom: Int? = null
) {
    // A view whose params are null or are not MarginLayoutParams is left unchanged without any
    // error, so the margins are not applied.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    // start and end follow the layout direction, so in a right-to-left layout start is the right
    // side.
    marginStart?.let { params.marginStart = px(it) }
    marginTop?.let { params.topMargin = px(it) }
    marginEnd?.let { params.marginEnd = px(it) }
    marginBottom?.let { params.bottomMargin = px(it) }
    // Setting the params back calls requestLayout, which makes the view lay out again with the new
    // values.
    layoutParams = params
}

/**
 * Every side is required here, so all four margins are overwritten.
 */
fun View.setAllMargins(@DimenRes start: Int, @DimenRes top: Int, @DimenRes end: Int, @DimenRes bottom: Int) =
    setMargins(start, top, end, bottom)

fun View.setMarginsRes(@DimenRes start: Int? = null, @DimenRes top: Int? = null, @DimenRes end: Int? = null, @DimenRes bottom: Int? = null) =
    setMargins(start, top, end, bottom)

/**
 * Writes the absolute left and right margins. If start or end margins are already set on the same
 * params, Android resolves those over left and right.
 */
fun View.setMarginRes(
    @DimenRes leftRes: Int? = null,
    @DimenRes topRes: Int? = null,
    @DimenRes rightRes: Int? = null,
    @DimenRes bottomRes: Int? = null
) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    leftRes?.let { params.leftMargin = px(it) }
    topRes?.let { params.topMargin = px(it) }
    rightRes?.let { params.rightMargin = px(it) }
    bottomRes?.let { params.bottomMargin = px(it) }
    layoutParams = params
}

fun View.setPaddings(
    @DimenRes start: Int? = null,
    @DimenRes top: Int? = null,
    @DimenRes end: Int? = null,
    @DimenRes bottom: Int? = null
) = setPaddingRelative(
    start?.let { px(it) } ?: paddingStart,
    top?.let { px(it) } ?: paddingTop,
    end?.let { px(it) } ?: paddingEnd,
    bottom?.let { px(it) } ?: paddingBottom
)

fun View.setAllPaddings(@DimenRes start: Int, @DimenRes top: Int, @DimenRes end: Int, @DimenRes bottom: Int) =
    setPaddings(start, top, end, bottom)

/**
 * Here the parameter names hide the View padding properties, so the fallback to the current
 * padding is left to setPaddings, where those names mean the properties.
 */
fun View.setPaddingDimens(
    @DimenRes paddingStart: Int? = null,
    @DimenRes paddingTop: Int? = null,
    @DimenRes paddingEnd: Int? = null,
    @DimenRes paddingBottom: Int? = null
) = setPaddings(paddingStart, paddingTop, paddingEnd, paddingBottom)

fun View.setAllPaddingDimens(@DimenRes paddingStart: Int, @DimenRes paddingTop: Int, @DimenRes paddingEnd: Int, @DimenRes paddingBottom: Int) =
    setPaddings(paddingStart, paddingTop, paddingEnd, paddingBottom)

/**
 * The absolute left/right version of setPaddings. It uses setPadding, so the sides are not swapped
 * in right-to-left layouts.
 */
fun View.setPaddingRes(
    @DimenRes leftRes: Int? = null,
    @DimenRes topRes: Int? = null,
    @DimenRes rightRes: Int? = null,
    @DimenRes bottomRes: Int? = null
) = setPadding(
    leftRes?.let { px(it) } ?: paddingLeft,
    topRes?.let { px(it) } ?: paddingTop,
    rightRes?.let { px(it) } ?: paddingRight,
    bottomRes?.let { px(it) } ?: paddingBottom
)

/**
 * Accepts any LayoutParams, not only margin ones. A view that has no params yet is returned
 * unchanged.
 */
fun View.setSize(@DimenRes width: Int? = null, @DimenRes height: Int? = null) {
    val params = layoutParams ?: return
    // A given size replaces MATCH_PARENT or WRAP_CONTENT with a fixed number of pixels.
    width?.let { params.width = px(it) }
    height?.let { params.height = px(it) }
    layoutParams = params
}

/**
 * An alias of setSize, as are the three functions below.
 */
fun View.setLayoutSize(@DimenRes width: Int? = null, @DimenRes height: Int? = null) = setSize(width, height)

fun View.updateLayoutSize(@DimenRes width: Int? = null, @DimenRes height: Int? = null) = setSize(width, height)

fun View.setSizeRes(@DimenRes widthRes: Int? = null, @DimenRes heightRes: Int? = null) = setSize(widthRes, heightRes)

fun View.setLayoutSizeRes(@DimenRes widthRes: Int? = null, @DimenRes heightRes: Int? = null) = setSize(widthRes, heightRes)

/**
 * TextView keeps its own minimum width apart from View.minimumWidth, so both are set.
 */
fun View.setMinWidthDimen(@DimenRes minWidth: Int) {
    minimumWidth = px(minWidth)
    if (this is TextView) this.minWidth = px(minWidth)
}

/**
 * With the PX unit, setTextSize adds no scaling of its own, so any font-scale factor comes only
 * from the unit of the dimension resource.
 */
fun TextView.setTextSizeDimen(@DimenRes textSize: Int) =
    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.stableDimension(textSize))

fun TextView.setFontSize(@DimenRes textSize: Int) = setTextSizeDimen(textSize)

fun TextView.setTextSizeRes(@DimenRes textSize: Int) = setTextSizeDimen(textSize)

/** Tints the compound drawables (e.g. the arrow of a toggle) with the colour [colorRes]. */
fun TextView.setTint(@ColorRes colorRes: Int) =
    TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, colorRes)))

/** Draws a border of the width [strokeWidthRes] around the view, over a transparent background. */
fun View.applyBorder(@DimenRes strokeWidthRes: Int, @ColorInt strokeColor: Int = Color.LTGRAY) {
    // Replaces the whole background, so any colour or drawable the view had before is dropped.
    background = GradientDrawable().apply {
        setColor(Color.TRANSPARENT)
        // getDimensionPixelSize converts at the current density, not through stableDimension, so
        // unlike the other setters the border width follows the display size setting.
        setStroke(resources.getDimensionPixelSize(strokeWidthRes), strokeColor)
    }
}

/** The same size setters for callers that pass the view first. */
object ViewUtils {
    /**
     * Passes straight to the View extension. The versions below differ only in their names and in
     * which arguments have defaults.
     */
    fun setMargins(view: View, @DimenRes start: Int? = null, @DimenRes top: Int? = null, @DimenRes end: Int? = null, @DimenRes bottom: Int? = null) =
        view.setMargins(start, top, end, bottom)

    fun setOptionalMargins(view: View, @DimenRes start: Int? = null, @DimenRes top: Int? = null, @DimenRes end: Int? = null, @DimenRes bottom: Int? = null) =
        view.setMargins(start, top, end, bottom)

    /**
     * Has no defaults, so all four sides must be passed; null leaves a side as it is.
     */
    fun updateMargins(view: View, @DimenRes start: Int?, @DimenRes top: Int?, @DimenRes end: Int?, @DimenRes bottom: Int?) =
        view.setMargins(start, top, end, bottom)

    fun setPadding(view: View, @DimenRes start: Int? = null, @DimenRes top: Int? = null, @DimenRes end: Int? = null, @DimenRes bottom: Int? = null) =
        view.setPaddings(start, top, end, bottom)

    fun setPaddings(view: View, @DimenRes start: Int?, @DimenRes top: Int?, @DimenRes end: Int?, @DimenRes bottom: Int?) =
        view.setPaddings(start, top, end, bottom)

    fun setOptionalPadding(view: View, @DimenRes start: Int? = null, @DimenRes top: Int? = null, @DimenRes end: Int? = null, @DimenRes bottom: Int? = null) =
        view.setPaddings(start, top, end, bottom)

    fun updatePadding(view: View, @DimenRes start: Int? = null, @DimenRes top: Int? = null, @DimenRes end: Int? = null, @DimenRes bottom: Int? = null) =
        view.setPaddings(start, top, end, bottom)

    fun updatePaddings(view: View, @DimenRes start: Int?, @DimenRes top: Int?, @DimenRes end: Int?, @DimenRes bottom: Int?) =
        view.setPaddings(start, top, end, bottom)

    fun setSize(view: View, @DimenRes width: Int? = null, @DimenRes height: Int? = null) = view.setSize(width, height)

    fun setIconSize(view: View, @DimenRes width: Int? = null, @DimenRes height: Int? = null) = view.setSize(width, height)

    fun updateSize(view: View, @DimenRes width: Int?, @DimenRes height: Int?) = view.setSize(width, height)

    fun setLayoutSize(view: View, @DimenRes width: Int? = null, @DimenRes height: Int? = null) = view.setSize(width, height)

    /**
     * Only the width changes; the height stays as it is.
     */
    fun setWidthDp(view: View, @DimenRes width: Int) = view.setSize(width = width)

    fun setMinWidth(view: View, @DimenRes minWidth: Int) = view.setMinWidthDimen(minWidth)

    /**
     * Sets only View.minimumHeight. Unlike setMinWidth, it does not also set a TextView's own
     * minimum.
     */
    fun setMinHeight(view: View, @DimenRes minHeight: Int) {
        view.minimumHeight = view.resources.stableDimension(minHeight).roundToInt()
    }

    fun setTextSize(view: TextView, @DimenRes textSize: Int) = view.setTextSizeDimen(textSize)

    fun setTextSizeRes(view: TextView, @DimenRes textSize: Int) = view.setTextSizeDimen(textSize)

    fun setTextSizeDp(view: TextView, @DimenRes textSize: Int) = view.setTextSizeDimen(textSize)

    /**
     * ColorStateList.valueOf gives one colour for every state, so pressed and disabled drawables
     * get the same tint.
     */
    fun tintCompoundDrawables(view: TextView, @ColorRes colorRes: Int) = view.setTint(colorRes)
}
