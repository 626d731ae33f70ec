/*
 * An open AppCompatImageView that implements Checkable, which BrightnessToggleView extends. While
 * it is checked, state_checked is part of its drawable state, so state-list images follow the
 * flag. Changes go through setChecked, which refreshes the drawable state only when the value
 * actually differs.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView

open class CheckableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), Checkable {

    private var checked = false
    /**
     * The single state that is merged into the drawable state while checked.
     */
    private val checkedStateSet = intArrayOf(android.R.attr.state_checked)

    private val viewCache = mutableMapOf<Int, View>()

    override fun isChecked(): Boolean = checked

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Reserves one extra slot for state_checked before merging.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            mergeDrawableStates(drawableState, checkedStateSet)
        }
        return drawableState
    }

    override fun setChecked(checked: Boolean) {
        // An unchanged value leaves the drawable state alone.
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    /**
     * Inverts the flag through setChecked, so the refresh rule still applies.
     */
    override fun toggle() {
        setChecked(!isChecked)
    }
}
