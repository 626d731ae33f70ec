/*
 * Shows a warning bar that prompts for registration or birthday entry according to the user's
 * membership type, and forwards the action tap to a listener. setUserStatus picks one of two
 * prompts or hides the bar. Each prompt fills the icon, message and action text and rebinds the
 * action's click handler. The bar starts hidden after inflation, and taps do nothing until a
 * listener is set.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import app.analytics.MembershipType

class RegisterWaringBarView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private fun showBirthdayPrompt() {
        visibility = View.VISIBLE
        findViewCached<ImageView>(ViewIds.warningBarIcon)!!.setImageResource(R.drawable.ic_warning_bar_birthday)
        findViewCached<TextView>(ViewIds.warningBarMessage)!!.apply {
            text = context.getString(R.string.home_register_waring_bar_not_available_point)
        }
        findViewCached<TextView>(ViewIds.warningBarAction)!!.apply {
            text = context.getString(R.string.home_register_waring_bar_register_birthday)
            // Re-bound on every call so that the action matches whichever prompt was shown last.
            setOnClickListener { onRegisterBirthdayClick() }
        }
    }

    private fun onRegisterBirthdayClick() {
        // With no listener set, the tap is ignored.
        listener?.onBirthdayRegisterClick()
    }

    private fun showRegisterPrompt() {
        visibility = View.VISIBLE
        findViewCached<ImageView>(ViewIds.warningBarIcon)!!.setImageResource(R.drawable.ic_warning_bar_register)
        findViewCached<TextView>(ViewIds.warningBarMessage)!!.apply {
            text = context.getString(R.string.home_register_waring_bar_not_register_wester)
        }
        findViewCached<TextView>(ViewIds.warningBarAction)!!.apply {
            text = context.getString(R.string.home_register_waring_bar_register)
            setOnClickListener { onRegisterClick() }
        }
    }

    private fun onRegisterClick() {
        listener?.onRegisterClick()
    }

    private fun hide() {
        visibility = View.GONE
        // Removes the handler left by the last prompt, so the hidden bar no longer forwards taps.
        findViewCached<TextView>(ViewIds.warningBarAction)!!.setOnClickListener(null)
    }

    fun setUserStatus(status: MembershipType) {
        // All three Wespo types and both DummyId types show the registration prompt, only
        // WesterUnregisteredBirthday shows the birthday prompt, and Wester hides the bar. Any
        // other type leaves the bar exactly as it was.
        when (status) {
            MembershipType.WespoUnregisteredPersonal,
            MembershipType.WespoUnregisteredBirthday,
            MembershipType.Wespo -> showRegisterPrompt()

            MembershipType.WesterUnregisteredBirthday -> showBirthdayPrompt()

            MembershipType.Wester -> hide()

            MembershipType.DummyId -> showRegisterPrompt()
            MembershipType.DummyIdRegisteredBirthday -> showRegisterPrompt()

            else -> { }
        }
    }

    /**
     * Filled by findViewCached on first lookup of each id; null results are not stored.
     */
    private val viewCache = mutableMapOf<Int, View>()

    fun <T : View?> findViewCached(@IdRes id: Int): T? =
        (viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }) as? T

    interface RegisterWaringBarListener {
        fun onRegisterClick()
        fun onBirthdayRegisterClick()
    }

    private var listener: RegisterWaringBarListener? = null

    fun setOnRegisterWaringBarListener(listener: RegisterWaringBarListener?) {
        this.listener = listener
    }

    init {
        inflate(context, R.layout.view_register_waring_bar, this)
        // Hidden until setUserStatus chooses a prompt.
        visibility = View.GONE
    }
}
