/*
 * Gives every Animator.AnimatorListener callback an empty default body, so implementers override
 * only the events they need.
 */
package app.analytics

import android.animation.Animator

internal interface DefaultAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) = Unit
    override fun onAnimationEnd(animation: Animator) = Unit
    override fun onAnimationCancel(animation: Animator) = Unit
    override fun onAnimationRepeat(animation: Animator) = Unit
}
