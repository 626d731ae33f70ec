/*
 * Shows a one-time announcement about points integration that only the confirm button can close.
 * The message is a string resource parsed as legacy HTML so its markup shows as styled text.
 */
package app.dialog

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.analytics.AnalyticsLogger
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

class WesterPointDialog : BaseDialogFragment() {

    companion object Factory {

        fun newInstance(): WesterPointDialog {
            return WesterPointDialog()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_wester_point_integrated, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses and outside taps are ignored, so the user must tap confirm, which also logs
        // the tap.
        isCancelable = false

        setupViews()
    }

    private fun setupViews() {
        requireView().findViewById<TextView>(ViewIds.dialogMessageText).text = getString(R.string.wester_point_integration_dialog_message).run {
            // FROM_HTML_MODE_LEGACY separates block elements with blank lines.
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
        }

        requireView().findViewById<TextView>(ViewIds.confirmButton).setOnClickListener { view: View ->
            onConfirmClicked(view)
        }
    }

    private fun onConfirmClicked(view: View) {
        AnalyticsLogger.trackPointIntegrateAnnounceTap()
        dismiss()
    }
}
