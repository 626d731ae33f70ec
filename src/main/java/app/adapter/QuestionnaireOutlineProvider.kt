/*
 * Rounds a view's corners by 4dp, converted to pixels with the screen density (a density of 2
 * gives 8px), and clips the view's content to that outline; a null view is ignored.
 */
package app.adapter

import android.graphics.Outline
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider

class QuestionnaireOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        view?.let {
            val radius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4f, view.resources.displayMetrics
            )

            outline?.setRoundRect(0, 0, view.width, view.height, radius)
            view.clipToOutline = true
        }
    }
}
