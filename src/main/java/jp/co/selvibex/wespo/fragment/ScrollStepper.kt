/*
 * Each run counts the shared scroll value down by a fixed step, so target must be below the start.
 * The last update always passes target itself, never the overshoot.
 */
package jp.co.selvibex.wespo.fragment

import kotlin.jvm.internal.Ref

/**
 * スクロールアニメーションをステップ実行する Runnable。
 * 各ステップ後に [HomeFragment.updateScroll] を呼び、目標位置に達するまで 1ms 後に自身を再スケジュールする。
 */
class ScrollStepper(
    private val scrollRef: Ref.IntRef,
    private val target: Int,
    private val fragment: HomeFragment
) : Runnable {

    override fun run() {
        // For example, going from 100 to target 0 gives 40, then -20, which is clamped to 0 and
        // stops the reposting.
        val step = if (target == 0) 60 else 30
        scrollRef.element -= step
        if (scrollRef.element <= target) {
            fragment.updateScroll(target)
            return
        }
        fragment.updateScroll(scrollRef.element)
        fragment.mainHandler.postDelayed(this, 1)
    }
}
