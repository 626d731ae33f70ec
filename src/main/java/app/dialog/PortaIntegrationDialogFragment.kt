/*
 * Shows a non-cancelable dialog with a title, an optional integration message, an optional HTML
 * message with tappable links, and one button that closes it. newInstance stores the five texts as
 * arguments, and bindViews fills the views from them. When kgCd is given, the button starts
 * disabled and is enabled only while the agree checkbox is checked. Without kgCd, the checkbox is
 * hidden and the button works at once.
 */
package app.dialog

import app.analytics.FragmentArgumentDelegate
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

class PortaIntegrationDialogFragment : BaseDialogFragment() {

    companion object Factory {
        /**
         * Each argument is keyed by the name of its matching property. titleText and buttonText
         * are non-null, while a null message hides its section.
         */
        fun newInstance(kgCd: String?, titleText: String, integrationMessageText: String?, dialogMessageText: String?, buttonText: String): PortaIntegrationDialogFragment {
            return PortaIntegrationDialogFragment().apply {
                arguments = Bundle().apply {
                    this.putString(PortaIntegrationDialogFragment::kgCd.name, kgCd)
                    this.putString(PortaIntegrationDialogFragment::titleText.name, titleText)
                    this.putString(PortaIntegrationDialogFragment::integrationMessageText.name, integrationMessageText)
                    this.putString(PortaIntegrationDialogFragment::dialogMessageText.name, dialogMessageText)
                    this.putString(PortaIntegrationDialogFragment::buttonText.name, buttonText)
                }
            }
        }
    }

    private val kgCd by FragmentArgumentDelegate<String?>()
    private val titleText by FragmentArgumentDelegate<String>()
    private val integrationMessageText by FragmentArgumentDelegate<String?>()
    private val dialogMessageText by FragmentArgumentDelegate<String?>()
    private val buttonText by FragmentArgumentDelegate<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_porta_integration, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses and outside touches are ignored, so the button is the dialog's own way to
        // close.
        isCancelable = false

        bindViews()
    }

    private fun bindViews() {
        // Only whether kgCd is null matters here; its value is never read.
        kgCd?.let {
            requireView().findViewById<CheckBox>(ViewIds.agree_checkbox).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.dialog_button).isEnabled = false
        } ?: run {
            requireView().findViewById<CheckBox>(ViewIds.agree_checkbox).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.dialog_button).isEnabled = true
        }
        requireView().findViewById<TextView>(ViewIds.dialog_title).text = titleText
        requireView().findViewById<TextView>(ViewIds.dialog_button).text = buttonText

        // A null integration message hides its whole surrounding layout, not just the text.
        integrationMessageText?.let {
            val view = requireView().findViewById<TextView>(ViewIds.integration_message)
            view.setHtmlText(it)
        } ?: run {
            requireView().findViewById<ConstraintLayout>(ViewIds.integration_message_layout).visibility = View.GONE
        }

        dialogMessageText?.let {
            val view = requireView().findViewById<TextView>(ViewIds.dialog_message)
            view.setHtmlText(it)
            // LinkMovementMethod makes links in the HTML text respond to taps; without it they
            // would show but not open.
            requireView().findViewById<TextView>(ViewIds.dialog_message).movementMethod = LinkMovementMethod.getInstance()
        } ?: run {
            requireView().findViewById<TextView>(ViewIds.dialog_message).visibility = View.GONE
        }

        requireView().findViewById<CheckBox>(ViewIds.agree_checkbox).setOnCheckedChangeListener(this::onAgreeChanged)
        requireView().findViewById<TextView>(ViewIds.dialog_button)
            .setOnClickListener(this::onButtonClicked)
    }

    /**
     * FROM_HTML_MODE_LEGACY parses the string as HTML, so tags such as b or a render as styling
     * and links rather than as literal text.
     */
    private fun TextView.setHtmlText(string: String) {
        text = Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY)
    }

    private fun onAgreeChanged(button: CompoundButton, isChecked: Boolean) {
        // Unchecking disables the button again, so it stays usable only while the box is checked.
        requireView().findViewById<TextView>(ViewIds.dialog_button).isEnabled = isChecked
    }

    private fun onButtonClicked(view: View) {
        // The button only closes the dialog; no result or callback is sent.
        dismiss()
    }
}
