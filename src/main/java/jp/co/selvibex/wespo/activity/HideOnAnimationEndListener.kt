/*
 * Hides the activity's animationOverlay view once an Animation ends, so the overlay shows only
 * while the animation runs; the start and repeat callbacks do nothing.
 */
package jp.co.selvibex.wespo.activity

import android.view.View
import android.view.animation.Animation
import jp.co.selvibex.wespo.R

class HideOnAnimationEndListener(private val activity: RootActivity) : Animation.AnimationListener {

    override fun onAnimationRepeat(animation: Animation?) {
        // nop.
    }

    override fun onAnimationEnd(animation: Animation?) {
        activity.findViewById<View>(R.id.animationOverlay).visibility = View.GONE
    }

    override fun onAnimationStart(animation: Animation?) {
        // nop.
    }
}
