/*
 * Shows a reward screen for a point count that start passes in, and plays the lavBanzai animation
 * once before fading the reward layout in. When the animation ends normally, the fade uses the
 * default duration; when it is cancelled, the fade runs in 100 ms. Every call to finish, including
 * the close button, returns the points to the caller as an OK result under "rewardPointKey" and
 * slides the screen out at the bottom.
 */
package jp.co.selvibex.wespo.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.analytics.ActivityExtraDelegate
import jp.co.selvibex.wespo.R
import kotlinx.android.synthetic.main.activity_reward.*

class RewardActivity : BaseActivity() {
    // Read from the launch extras; start stores it under "rewardPoint", the same name as this
    // property.
    private val rewardPoint: Int by ActivityExtraDelegate()
    // onResume runs on every return to the foreground, so this flag makes the animation start only
    // once per instance.
    private var animationStarted = false

    private fun initViews() {
        lavBanzai.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // nop.
            }

            override fun onAnimationEnd(animation: Animator) {
                playFadeIn()
            }

            override fun onAnimationCancel(animation: Animator) {
                playFadeIn {
                    it.duration = 100
                }
            }

            override fun onAnimationRepeat(animation: Animator) {
                // nop.
            }

            // Animates layoutReward's alpha from its current value to 1.0; configure can change
            // the animator, such as its duration, before it starts.
            fun playFadeIn(configure: ((ObjectAnimator) -> Unit)? = null) {
                val fadeIn = ObjectAnimator.ofFloat(layoutReward, "alpha", 1.0f)
                if (configure != null) {
                    configure(fadeIn)
                }
                fadeIn.start()
            }
        })
        viewPointReward.point = rewardPoint
        textViewClose.setOnClickListener {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        if (!animationStarted) {
            animationStarted = true
            lavBanzai.playAnimation()
        }
    }

    override fun finish() {
        val resultIntent = Intent()
        resultIntent.putExtra("rewardPointKey", rewardPoint)
        setResult(Activity.RESULT_OK, resultIntent)
        super.finish()
        overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_slide_out_bottom)
    }

    companion object {
        fun start(activity: Activity?, rewardPoint: Int, requestCode: Int) {
            activity?.run {
                val intent = Intent(this, RewardActivity::class.java)
                intent.putExtra("rewardPoint", rewardPoint)
                startActivityForResult(intent, requestCode)
            }
        }
    }
}
