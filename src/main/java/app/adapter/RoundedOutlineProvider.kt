/*
 * Gives a view a rounded-rectangle outline over its full bounds with a 4 dp corner radius and
 * turns on clipping to it, so the content is drawn with rounded corners.
 */
package app.adapter

import android.graphics.Outline
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider

class RoundedOutlineProvider: ViewOutlineProvider() {

    override fun getOutline(view: View?, outline: Outline?) {
        view?.let {
            // Converts 4 dp to pixels for the current screen density; at density 2 this gives 8
            // px.
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                4f,
                view.resources.displayMetrics
            ).let { radius ->
                outline?.setRoundRect(
                    0,
                    0,
                    view.width,
                    view.height,
                    radius
                )
            }
            view.clipToOutline = true
        }
    }
}
