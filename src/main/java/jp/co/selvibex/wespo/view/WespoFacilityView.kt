/*
 * Inflates the facility layout into this ConstraintLayout. When its first boolean styled attribute
 * is true, it widens the left and right margins of fl9 and txHint to the 12dp margin dimension. An
 * empty listener consumes taps on fl9, and setOnFacilityClickListener accepts a listener without
 * storing it.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.StyleableAttrs
import kotlinx.android.synthetic.main.view_wespo_facility.view.*

/**
 * 指定駅の設置設備表示用Viewクラス
 */
class WespoFacilityView: ConstraintLayout {

    /**
     * コンストラクタ
     */
    constructor(context: Context, attributeSet: AttributeSet?): this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int): super(context, attributeSet, defStyleAttr) {

        View.inflate(context, R.layout.view_wespo_facility, this)

        val typedArray = context.obtainStyledAttributes(attributeSet, StyleableAttrs.WespoFacilityView, defStyleAttr, 0)

        // The flag is read first and the array is recycled at once; a missing attribute means
        // false, and the layout's margins stay.
        typedArray.getBoolean(0, false).also {
            typedArray.recycle()

            if (it) {
                val margin = resources.getDimensionPixelOffset(R.dimen.margin_12dp)
                // マージンの変更
                fl9.run {
                    (layoutParams as ViewGroup.MarginLayoutParams).apply {
                        // Only left and right change; top and bottom keep their current values.
                        setMargins(margin, topMargin, margin, bottomMargin)
                        // Reassigning layoutParams makes the view request a new layout with the
                        // changed margins.
                        layoutParams = this
                    }
                }

                txHint.run {
                    (layoutParams as ViewGroup.MarginLayoutParams).apply {
                        setMargins(margin, topMargin, margin, bottomMargin)
                        layoutParams = this
                    }
                }

            }
        }

        // 設備追加ボタン（タップ時の処理はなし）
        fl9.setOnClickListener {
        }

    }

    /**
     * 設備追加ボタンのタップ時のイベントハンドラ
     */
    interface OnFacilityClickListener

    /**
     * 設備追加ボタンのタップ時のリスナーを受け取る（保持はしない）。
     */
    fun setOnFacilityClickListener(l: OnFacilityClickListener?) {
    }
}
