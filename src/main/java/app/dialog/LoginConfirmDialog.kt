/*
 * Asks the user to confirm a login, showing an HTML-formatted warning, and reports only a confirm
 * press through an optional listener supplied by the caller. Cancel just dismisses without
 * notifying anyone, and back press or outside taps cannot close the dialog. The listener lives in
 * a plain field rather than in the arguments bundle, so it has to be set again if the fragment is
 * recreated.
 */
package app.dialog

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

class LoginConfirmDialog : BaseDialogFragment() {
    /**
     * Declared as a fun interface so callers can pass a lambda to setListener.
     */
    fun interface OnConfirmListener {
        fun onConfirm()
    }

    private var listener: OnConfirmListener? = null

    companion object {
        fun newInstance(): LoginConfirmDialog {
            val fragment = LoginConfirmDialog()
            return fragment
        }
    }

    fun setListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_confirm_wespo_login, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false

        view.findViewById<TextView>(ViewIds.warningText).let {
            // The string resource is parsed as HTML so any markup in it renders as styling instead
            // of showing up as text.
            it.text = Html.fromHtml(getString(R.string.warning_dummy_id_vanishing_point_warning), Html.FROM_HTML_MODE_LEGACY)
        }

        view.findViewById<TextView>(ViewIds.confirmButton).let {
            it.setOnClickListener(::onConfirmClick)
        }

        view.findViewById<TextView>(ViewIds.cancelButton).let {
            it.setOnClickListener(::onCancelClick)
        }
    }

    private fun onConfirmClick(view: View) {
        // A null listener is allowed: the dialog still dismisses, just without a callback.
        listener?.onConfirm()
        dismiss()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }
}
