/*
 * A ConstraintLayout that implements Checkable by holding a checked flag and adding state_checked
 * to its drawable state while it is set. Because of this, state-list drawables on the layout can
 * react to the flag. setChecked refreshes the drawable state only when the value changes, and
 * toggle goes through setChecked.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.constraintlayout.widget.ConstraintLayout

class CheckableConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Checkable {

    private var checked = false
    /**
     * The single state that is merged in while checked.
     */
    private val checkedStateSet = intArrayOf(android.R.attr.state_checked)

    private val viewCache = mutableMapOf<Int, View>()

    override fun isChecked(): Boolean = checked

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Asks for one extra slot so mergeDrawableStates has room to add state_checked.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            mergeDrawableStates(drawableState, checkedStateSet)
        }
        return drawableState
    }

    override fun setChecked(checked: Boolean) {
        // Skips the refresh when the value is unchanged, which avoids needless drawable updates.
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    override fun toggle() {
        setChecked(!isChecked)
    }
}
