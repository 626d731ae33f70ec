/*
 * Shows the layout as a show animation begins so it is visible while animating. It sets GONE only
 * after a hide animation finishes, so the fade-out can be seen.
 */
package jp.co.selvibex.wespo.fragment

import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout

/**
 * レイアウトの表示/非表示アニメーションのリスナー。
 * 終了時に表示状態を最終確定し、アニメーション中フラグをクリアする。
 */
class VisibilityAnimationListener(
    private val visible: Boolean,
    private val layout: LinearLayout,
    private val fragment: HomeFragment
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {
        if (visible) {
            layout.visibility = View.VISIBLE
        }
    }

    override fun onAnimationEnd(animation: Animation?) {
        // This runs for both directions, so the animating flag is cleared after a show animation
        // as well.
        fragment.setLayoutAnimating(false)
        if (!visible) {
            layout.visibility = View.GONE
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
