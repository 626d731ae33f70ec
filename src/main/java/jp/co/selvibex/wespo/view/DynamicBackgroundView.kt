/*
 * Draws a view background from a BackgroundSpec that holds either a drawable resource or a fill
 * colour and a border colour. Specs come from the companion factories for fixed drawables or from
 * colour strings. setBackgroundResource turns a colour spec into a rounded, stroked
 * GradientDrawable sized from dimension resources.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication
import androidx.core.graphics.toColorInt

class DynamicBackgroundView @JvmOverloads constructor(
        context: Context, set: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : View(context, set, defStyleAttr) {

    class BackgroundSpec {
        companion object {
            fun createGradation() = BackgroundSpec(R.drawable.bg_gradation)
            fun createHashTagInactive() = BackgroundSpec(R.drawable.bg_hash_tag_inactive)
            fun createCategoryInactive() = BackgroundSpec(R.drawable.bg_category_inactive)
        }

        /**
         * A non-null id wins and both colours are then ignored; null selects the colour path.
         */
        @DrawableRes var resourceId: Int?
        @ColorInt var startColor: Int
        @ColorInt var endColor: Int

        /**
         * Both colours default to R.color.transparent, read through the application context, so
         * WespoApplication.appContext must be set before a spec is built.
         */
        constructor(@DrawableRes resourceId: Int?) {
            this.resourceId = resourceId
            startColor = ContextCompat.getColor(WespoApplication.appContext, R.color.transparent)
            endColor = ContextCompat.getColor(WespoApplication.appContext, R.color.transparent)
        }

        /**
         * toColorInt throws IllegalArgumentException for a string it cannot parse. Without a
         * border colour the border equals the fill, e.g. ("#FF0000", null) gives a red fill with a
         * red stroke.
         */
        constructor(
                backgroundColorStr: String, borderColorStr: String?
        ) {
            resourceId = null
            startColor = backgroundColorStr.toColorInt()
            endColor = borderColorStr?.toColorInt() ?: startColor
        }

        /**
         * A non-null background string switches the spec to colours. A null one switches it to the
         * bg_category_inactive drawable and leaves the old colours untouched.
         */
        fun setColors(
                backgroundColorStr: String?, borderColorStr: String?
        ) = backgroundColorStr?.let {
            resourceId = null
            startColor = it.toColorInt()
            endColor = borderColorStr?.toColorInt() ?: startColor
        } ?: run {
            resourceId = R.drawable.bg_category_inactive
        }
    }

    /**
     * The radius is rounded down to pixels by getDimensionPixelOffset. getDimensionPixelSize gives
     * the stroke at least 1 pixel for any non-zero size.
     */
    private val radius = resources.getDimensionPixelOffset(R.dimen.radius_4dp)
    private val strokeWidth = resources.getDimensionPixelSize(R.dimen.stroke_width_1dp)

    /**
     * Overloads View.setBackgroundResource(Int) rather than overriding it. Exactly one branch
     * runs: a resource id is loaded as is, otherwise a new GradientDrawable is built on each call.
     */
    fun setBackgroundResource(backgroundResource: BackgroundSpec) {
        backgroundResource.resourceId?.let {
            background = resources.getDrawable(it, null)
        }

        // 背景色
        if (backgroundResource.resourceId == null) {
            val drawable = GradientDrawable()
            drawable.setColor(backgroundResource.startColor)
            drawable.setStroke(strokeWidth, backgroundResource.endColor)
            drawable.cornerRadius = radius.toFloat()
            background = drawable
        }

    }

}
