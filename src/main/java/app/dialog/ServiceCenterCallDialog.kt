/*
 * Shows a non-cancelable service-center dialog built entirely from fragment arguments: a title, a
 * message, a contact's name, first phone number and business hours, plus a request code and a
 * contactable flag. newInstance packs these into a Bundle whose keys match the delegated property
 * names, and populateViews copies them into the layout once the view exists. When a phone number
 * is present it is bracketed, colored and tappable to open the dialer. The action button either
 * opens the contact web page from AppPrefs or closes the dialog, reporting the request code to
 * actionListener unless the code is -1.
 */
package app.dialog

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.analytics.FragmentArgumentDelegate
import app.prefs.AppPrefs
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.activity.BaseActivity
import jp.co.selvibex.wespo.model.data.ApiResponseBase

class ServiceCenterCallDialog : BaseDialogFragment() {
    private val requestCode by FragmentArgumentDelegate<Int>()
    private val title by FragmentArgumentDelegate<String>()
    private val message by FragmentArgumentDelegate<String>()
    private val contact: ApiResponseBase.Contact? by FragmentArgumentDelegate<ApiResponseBase.Contact>()
    private val isContactable by FragmentArgumentDelegate<Boolean>()

    companion object {
        // The contact is stored with putSerializable, so ApiResponseBase.Contact has to implement
        // Serializable.
        fun newInstance(code: Int, title: String?, message: String?, tel: ApiResponseBase.Contact?, isContactable: Boolean = false, finishWhenDismiss: Boolean = false): ServiceCenterCallDialog {
            val fragment = ServiceCenterCallDialog()
            val b = Bundle()
            b.putInt("requestCode", code)
            b.putString("title", title)
            b.putString("message", message)
            b.putSerializable("contact", tel)
            b.putBoolean("isContactable", isContactable)
            b.putBoolean("finishWhenDismiss", finishWhenDismiss)
            fragment.arguments = b
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_wester_service_center_call, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false

        populateViews()
    }

    private fun populateViews() {
        view?.findViewById<TextView>(ViewIds.titleText)?.text = title
        view?.findViewById<TextView>(ViewIds.messageText)?.text = message

        view?.findViewById<TextView>(ViewIds.contactNameText)?.let {
            // A null contact sets the text to null, leaving the name view empty.
            it.text = contact?.let { it.name }
        }
        view?.findViewById<TextView>(ViewIds.telText)?.apply {
            // Only the first sub-contact's number is used. With no contact, no sub-contacts or a
            // null tel, the phone view keeps its layout text and gets no click listener.
            contact?.subContacts?.let { subContacts ->
                subContacts.firstOrNull()?.let { subContact ->
                    subContact.tel?.let { tel ->
                        val prefix = getString(R.string.left_bracket)
                        val postfix = getString(R.string.right_bracket)

                        val telStr = "$prefix$tel$postfix"
                        val ss = SpannableStringBuilder(telStr).apply {
                            // Colors only the number between the brackets. If both bracket strings
                            // were one character and tel were "03-1234-5678", telStr would be 14
                            // characters long and the span would cover indices 1 to 13.
                            setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.sub)), prefix.length, telStr.length - postfix.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        text = ss

                        // Passes the bracketed text rather than the bare tel; dialPhoneNumber
                        // removes only hyphens before building the tel: URI.
                        setOnClickListener { dialPhoneNumber(telStr, it) }
                    }
                }
            }
        }

        view?.findViewById<TextView>(ViewIds.businessTimeText)?.let {
            it.text = contact?.businessTime
        }

        view?.findViewById<TextView>(ViewIds.actionButton)?.run {
            if (isContactable) {
                text = getString(R.string.contact)
                setOnClickListener(::openContactPage)
            } else {
                text = getString(R.string.close)
                setOnClickListener(::closeDialog)
            }
        }
    }

    /**
     * 전화 걸기
     */
    private fun dialPhoneNumber(phoneNumberStr: String, view: View) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
            // Stripping hyphens turns "03-1234-5678" into "0312345678".
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumberStr.replace("-", "")))
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val act = activity
            if (act is BaseActivity) {
                act.showSnackbar(BaseActivity.Companion.SnackbarState.Negative, getString(R.string.card_usage_restriction_app_not_found))
            }
        }
    }

    private fun openContactPage(view: View) {
        // The dialog stays open here; only closeDialog dismisses it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(AppPrefs.wespoContactUrl))
        startActivity(intent)
    }

    private fun closeDialog(view: View) {
        // A request code of -1 means there is no caller to notify, so the dialog only dismisses.
        // Otherwise the positive callback runs before dismiss.
        if (requestCode != -1) {
            actionListener?.onPositiveClick(requestCode)
        }
        dismiss()
    }
}
