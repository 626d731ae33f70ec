/*
 * A ViewPager whose touch swiping stays off until setPagingEnable(true) is called. Both touch
 * hooks defer to ViewPager only while pagingEnabled is true; page changes made in code do not go
 * through this flag.
 */
package jp.co.selvibex.wespo.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * スワイプ制御可能なViewPager.
 */
class CustomViewPager : ViewPager {

    /**
     * Defaults to false, so swiping is disabled when the view is created.
     */
    private var pagingEnabled = false

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     * @param attrs 属性セット
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return if (pagingEnabled) {
            super.onInterceptTouchEvent(event)
        } else {
            // Returning false never intercepts, so touches keep flowing to the page's children.
            false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (pagingEnabled) {
            super.onTouchEvent(event)
        } else {
            // Returning false reports that the event was not consumed.
            false
        }
    }

    /**
     * 横スクロールの切り替えを設定します.
     *
     * @param enable スクロール可否：（true：スクロール可能、false：スクロール不可）
     */
    fun setPagingEnable(enable: Boolean) {
        pagingEnabled = enable
    }
}
