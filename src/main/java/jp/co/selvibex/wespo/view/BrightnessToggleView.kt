/*
 * An image toggle that flips its checked state on each click and then reports the new state to one
 * registered listener, flagged as a user action.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import jp.co.selvibex.wespo.R

class BrightnessToggleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : CheckableImageView(context, attrs, defStyleAttr) {

    /**
     * The byUser flag lets callers tell click-driven changes from others; the click handler here
     * always passes true.
     */
    interface ToggleListener {
        fun onToggled(isChecked: Boolean, byUser: Boolean)
    }

    private var listener: ToggleListener? = null
    private val viewCache = mutableMapOf<Int, View>()

    init {
        setImageResource(R.drawable.indicator_brightness_override)

        // toggle runs before the callback, so the listener receives the state after the change.
        setOnClickListener {
            toggle()
            listener?.onToggled(isChecked, true)
        }
    }

    /**
     * Only one listener is kept, and each call replaces the previous one.
     */
    fun setListener(listener: ToggleListener) {
        this.listener = listener
    }
}
