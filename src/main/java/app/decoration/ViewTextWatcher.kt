/*
 * Adapts a TextWatcher to a listener that also receives the view this watcher was built with, so
 * one TextChangeListener can serve several text fields and tell them apart. Each callback forwards
 * its arguments unchanged, with that view in front.
 */
package app.decoration

import android.text.Editable
import android.text.TextWatcher
import android.view.View

/**
 * The view is only passed along, never read, and nothing checks that it is the view the watcher is
 * attached to.
 */
class ViewTextWatcher(
    private val view: View,
    private val listener: TextChangeListener
) :
    TextWatcher {

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
        listener.onBeforeTextChanged(
            view,
            s,
            start,
            count,
            after
        )
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
        listener.onTextChanged(
            view,
            s,
            start,
            before,
            count
        )
    }

    override fun afterTextChanged(s: Editable?) {
        listener.onAfterTextChanged(
            view,
            s
        )
    }

    /**
     * The callbacks follow the TextWatcher order for each edit: before, during, then after. Only
     * the last one receives the Editable.
     */
    interface TextChangeListener {

        fun onBeforeTextChanged(
            view: View,
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        )

        fun onTextChanged(
            view: View,
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        )

        fun onAfterTextChanged(
            view: View,
            s: Editable?
        )
    }
}
