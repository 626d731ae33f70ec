/*
 * Shows a red account-status notice whose message depends on membership type, and reports taps on
 * its account-settings link together with the current status. setStatus stores the status and
 * re-runs updateView. updateView either fills the container, message and link and makes the view
 * visible, or hides it. Initialisation inflates the layout, wires the link once and renders the
 * default Wester status, which hides the view.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import app.analytics.MembershipType

class RegistrationStatusView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Resolved on first use and then reused for both the container background and the link text
     * colour.
     */
    private val redColor by lazy {
        ContextCompat.getColor(context, R.color.red_secondary)
    }

    private fun updateView() {
        // The three unregistered branches differ only in the message string.
        // DummyIdRegisteredBirthday, Wester and Wespo hide the view without touching its texts.
        when (status) {
            MembershipType.DummyId -> {
                findViewCached<ConstraintLayout>(ViewIds.statusContainer)!!.setBackgroundColor(redColor)
                findViewCached<TextView>(ViewIds.statusMessage)!!.apply {
                    text = context.getString(R.string.account_info_unregistered_error_message)
                }
                findViewCached<TextView>(ViewIds.settingAccountLink)!!.apply {
                    setTextColor(redColor)
                    text = context.getString(R.string.account_info_setting_account)
                }
                visibility = View.VISIBLE
            }
            MembershipType.WesterUnregisteredBirthday -> {
                findViewCached<ConstraintLayout>(ViewIds.statusContainer)!!.setBackgroundColor(redColor)
                findViewCached<TextView>(ViewIds.statusMessage)!!.apply {
                    text = context.getString(R.string.account_info_wester_unregistered_error_message)
                }
                findViewCached<TextView>(ViewIds.settingAccountLink)!!.apply {
                    setTextColor(redColor)
                    text = context.getString(R.string.account_info_setting_account)
                }
                visibility = View.VISIBLE
            }
            MembershipType.WespoUnregisteredPersonal,
            MembershipType.WespoUnregisteredBirthday -> {
                findViewCached<ConstraintLayout>(ViewIds.statusContainer)!!.setBackgroundColor(redColor)
                findViewCached<TextView>(ViewIds.statusMessage)!!.apply {
                    text = context.getString(R.string.account_info_wespo_unregistered_error_message)
                }
                findViewCached<TextView>(ViewIds.settingAccountLink)!!.apply {
                    setTextColor(redColor)
                    text = context.getString(R.string.account_info_setting_account)
                }
                visibility = View.VISIBLE
            }
            MembershipType.DummyIdRegisteredBirthday -> {
                visibility = View.GONE
            }
            MembershipType.Wester -> {
                visibility = View.GONE
            }
            MembershipType.Wespo -> {
                visibility = View.GONE
            }
        }
    }

    private fun onSettingAccountClick() {
        // Reads status at tap time, so the listener receives the value from the latest setStatus
        // rather than the one in effect when the link was wired.
        listener?.onSettingAccountClick(status)
    }

    /**
     * Must stay declared above init. Property initialisers and init blocks run in source order,
     * and init already calls findViewCached, so this map has to be created before that call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    fun <T : View?> findViewCached(@IdRes id: Int): T? =
        (viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }) as? T

    private var listener: RegistrationListener? = null

    fun setOnRegistrationListener(listener: RegistrationListener?) {
        this.listener = listener
    }

    /**
     * Declared as a fun interface, so callers can pass a Kotlin lambda.
     */
    fun interface RegistrationListener {
        fun onSettingAccountClick(status: MembershipType)
    }

    /**
     * Also declared above init for the same ordering reason, since the updateView call in init
     * reads it.
     */
    private var status: MembershipType = MembershipType.Wester

    fun setStatus(status: MembershipType) {
        this.status = status
        updateView()
    }

    init {
        inflate(context, R.layout.view_registration_status, this)
        // Wired once here. The handler survives later setStatus calls because updateView never
        // resets it.
        findViewCached<TextView>(ViewIds.settingAccountLink)!!.setOnClickListener { onSettingAccountClick() }
        updateView()
    }
}
