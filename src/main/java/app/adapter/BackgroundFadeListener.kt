/*
 * Ties the visibility of a row's DynamicBackground view to an alpha fade run on it, with show
 * choosing the direction that the adapter's animateBackground passes in.
 */
package app.adapter

import android.view.View
import android.view.animation.Animation
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.view.DynamicBackgroundView

internal class BackgroundFadeListener(private val show: Boolean, private val view: View) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        // Hiding waits for the end so the fade-out can be seen; showing happens at start so the
        // fade-in can be seen.
        if (!show) {
            view.findViewById<DynamicBackgroundView>(ViewIds.DynamicBackground).visibility = View.INVISIBLE
        }
    }

    override fun onAnimationStart(animation: Animation?) {
        if (show) {
            view.findViewById<DynamicBackgroundView>(ViewIds.DynamicBackground).visibility = View.VISIBLE
        }
    }
}
