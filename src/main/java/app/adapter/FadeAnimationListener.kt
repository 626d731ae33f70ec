/*
 * Switches a category row's selected background to VISIBLE as a fade-in starts and to INVISIBLE
 * once a fade-out ends. The view is shown for the whole fade-in and is left hidden, not merely
 * transparent, afterwards.
 */
package app.adapter

import android.view.View
import android.view.animation.Animation
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.view.DynamicBackgroundView

class FadeAnimationListener(
    private val visible: Boolean,
    private val view: View
) : Animation.AnimationListener {

    override fun onAnimationEnd(animation: Animation?) {
        if (!visible){
            view.findViewById<DynamicBackgroundView>(ViewIds.categorySelectedBackground).visibility = View.INVISIBLE
        }
    }

    /**
     * Repeats need no visibility change.
     */
    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationStart(animation: Animation?) {
        if (visible){
            view.findViewById<DynamicBackgroundView>(ViewIds.categorySelectedBackground).visibility = View.VISIBLE
        }
    }
}
