/*
 * A password show/hide toggle: each click calls toggle() and passes the resulting isChecked to the
 * ToggleListener given to setListener. After clearListener, clicks only change the checked state.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import jp.co.selvibex.wespo.R

class PasswordToggleView : CheckableImageView {

    interface ToggleListener {
        fun onToggled(visibility: Boolean)
    }

    /**
     * Delegates with defStyle 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        setImageResource(R.drawable.indicator_password_visible)
        setOnClickListener { view: View ->
            // チェック状態をトグルして利用側の処理を実行
            toggle()
            // With no listener set, the click only toggles.
            listener?.onToggled(isChecked)
        }
    }

    /**
     * Viewのキャッシュ.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    private var listener: ToggleListener? = null

    fun setListener(listener: ToggleListener) {
        this.listener = listener
    }

    fun clearListener() {
        listener = null
    }
}
