/*
 * Custom ConstraintLayout that inflates view_add_reward_balloon, shows a coin amount in its
 * RewardPointView and plays a show-then-hide animation on the balloon_layout child. Callers set
 * the amount with setAddCoin, may register one AnimationEndListener, then call
 * playRewardAnimation. The listener is told once the balloon has been hidden again.
 */
package jp.co.selvibex.wespo.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

class AddRewardBalloonView
constructor(context: Context, attrs: AttributeSet?, defStyle: Int) :
    ConstraintLayout(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    interface AnimationEndListener {
        fun onAnimationEnd()
    }

    // Only one listener is kept; a later set replaces it, and it is read when the animation ends.
    private var animationEndListener: AnimationEndListener? = null

    init {
        inflate(context, R.layout.view_add_reward_balloon, this)
    }

    companion object

    fun setAddCoin(coin: Int) {
        (findViewById<View>(ViewIds.add_coin_amount) as RewardPointView).setPoint(coin)
    }

    fun setAnimationEndListener(l: AnimationEndListener) {
        animationEndListener = l
    }

    fun playRewardAnimation() {
        // Distance in pixels the balloon drops while appearing and climbs back while fading.
        val moveY = resources
            .getDimensionPixelSize(R.dimen.height_my_page_add_reward_coin_start).toFloat()

        val start = ObjectAnimator.ofFloat(findViewById<LinearLayout>(ViewIds.balloon_layout), "alpha", 0.0f, 1.0f).apply {
            duration = 300
        }
        val moveFromTop = ObjectAnimator.ofFloat(findViewById<LinearLayout>(ViewIds.balloon_layout), "translationY", 0.0f, moveY)
            .apply {
                duration = 300
            }
        val end = ObjectAnimator.ofFloat(findViewById<LinearLayout>(ViewIds.balloon_layout), "alpha", 1.0f, 0.0f).apply {
            duration = 300
            startDelay = 2000
        }
        val moveToTop =
            ObjectAnimator.ofFloat(findViewById<LinearLayout>(ViewIds.balloon_layout), "translationY", moveY, 0.0f).apply {
                duration = 300
                startDelay = 2000
            }
        // All four animators start at once. The 2000 ms startDelay on end and moveToTop makes the
        // balloon fade in and drop during 0–300 ms, stay, then fade out and rise during 2000–2300
        // ms.
        val animatorSet = AnimatorSet().apply {
            playTogether(start, moveFromTop)
            playTogether(end, moveToTop)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    // Set to GONE after the fade so the hidden balloon takes no space or touches,
                    // then the caller is notified.
                    findViewById<View>(ViewIds.balloon_layout).visibility = View.GONE
                    animationEndListener?.onAnimationEnd()
                }

                override fun onAnimationStart(animator: Animator) {
                    // Made visible at start, since an earlier run leaves it GONE.
                    findViewById<View>(ViewIds.balloon_layout).visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })
        }
        animatorSet.start()
    }
}
