/*
 * Shows a dialog with a title, a message, business hours and a list of contacts, and opens the
 * phone dialer for a tapped contact. newInstance stores every setting in the fragment arguments,
 * and the delegated properties read them back when the view is built. onViewCreated fills the
 * views, registers the dialog as the contact adapter's listener and wires the action button. A tap
 * on a contact reaches onContactClick, and a tap on the action button goes to onPositiveClicked.
 */
package app.dialog

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ContactAdapter
import app.adapter.SubContactAdapter
import app.analytics.BundleProperty
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.activity.BaseActivity
import jp.co.selvibex.wespo.model.data.ApiResponseBase

class DialCallDialog : BaseDialogFragment(), SubContactAdapter.OnContactClickListener {

    companion object Factory {

        /**
         * A code of -1 means no positive-click callback is sent, because onPositiveClicked only
         * notifies the listener for any other value.
         */
        fun newInstance(
            code: Int = -1,
            tels: List<ApiResponseBase.Contact>?,
            title: String? = null,
            message: String? = null,
            positiveLabel: String? = null,
            isCloseable: Boolean = true
        ): DialCallDialog {
            return DialCallDialog().apply {
                arguments = Bundle().apply {
                    putInt("requestCode", code)
                    // The list is copied and cast to ArrayList so putSerializable accepts it. A
                    // null list stays null through the nullable cast, and the contact section is
                    // then left unfilled.
                    putSerializable("contacts", tels?.toMutableList() as ArrayList<ApiResponseBase.Contact>?)
                    putString("title", title)
                    putString("msg", message)
                    putString("positiveLabel", positiveLabel)
                    putBoolean("isCloseable", isCloseable)
                }
            }
        }
    }

    private val requestCode: Int by BundleProperty<Int>()
    private val contacts: List<ApiResponseBase.Contact>? by BundleProperty<List<ApiResponseBase.Contact>>()
    private val title: String? by BundleProperty<String>()
    private val msg: String? by BundleProperty<String>()
    private val positiveLabel: String? by BundleProperty<String>()
    private val isCloseable: Boolean by BundleProperty<Boolean>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_dial_call_ce_multi, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // consumeTouch always returns true, so touches on the dialog body end there and are not
        // handled by anything behind it.
        requireView().findViewById<LinearLayout>(ViewIds.dialogLayout).setOnTouchListener { view: View, event: MotionEvent ->
            consumeTouch(view, event)
        }

        // The business hours come from the first contact only. An empty list gives null text and
        // an empty RecyclerView.
        contacts?.let { contacts ->
            requireView().findViewById<TextView>(ViewIds.businessTimeText).text = contacts.firstOrNull()?.businessTime
            requireView().findViewById<RecyclerView>(ViewIds.contactRecyclerView).run {
                // The dialog is passed to the adapter as its listener so that taps on contact rows
                // call onContactClick.
                this.adapter = ContactAdapter(contacts).apply {
                    setListener(this@DialCallDialog)
                }
            }
        }

        requireView().findViewById<TextView>(ViewIds.titleText).text = title
        requireView().findViewById<TextView>(ViewIds.messageText).text = msg
        // A null or empty label keeps the button text from the layout.
        if (!positiveLabel.isNullOrEmpty()) requireView().findViewById<TextView>(ViewIds.actionButton).text = positiveLabel

        requireView().findViewById<TextView>(ViewIds.actionButton).setOnClickListener { view: View ->
            onPositiveClicked(view)
        }
    }

    private fun consumeTouch(view: View, event: MotionEvent): Boolean {
        return true
    }

    private fun onPositiveClicked(view: View) {
        if (requestCode != -1) actionListener?.onPositiveClick(requestCode)
        // When isCloseable is false, the dialog stays open after the callback is sent.
        if (isCloseable) dismiss()
    }

    // region SubContactAdapter.OnContactClickListener

    override fun onContactClick(telNo: String) {
        // Hyphens are removed before building the URI, so "03-1234-5678" becomes "tel:0312345678".
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        // If no app can handle it, a negative snackbar is shown instead, but only when the host
        // activity is a BaseActivity.
        try {
            startActivity(Intent(
                Intent.ACTION_DIAL,
                Uri.parse("tel:${telNo.replace("-", "")}")
            ))
        }
        catch (e: ActivityNotFoundException) {
            (activity as? BaseActivity)?.showSnackbar(
                BaseActivity.Companion.SnackbarState.Negative,
                getString(R.string.card_usage_restriction_app_not_found)
            )
        }
    }

    // endregion SubContactAdapter.OnContactClickListener
}
