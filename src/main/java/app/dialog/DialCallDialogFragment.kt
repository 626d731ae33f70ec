/*
 * Shows a phone-contact dialog with an optional contact name, the number inside bracket strings
 * with only the number colored, a reception time, a title, a message and two buttons. newInstance
 * packs every setting into the arguments Bundle, and onViewCreated fills the views from the
 * delegated properties. Tapping the number opens the dialer, and the buttons report requestCode to
 * actionListener. Closing is set per control: isCloseable covers the number and the positive
 * button, and isNegativeCloseable covers the negative one.
 */
package app.dialog

import app.analytics.BundleProperty
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.activity.BaseActivity

class DialCallDialogFragment : BaseDialogFragment() {

    companion object Factory {
        /**
         * Each value is stored under the name of its matching property, so renaming a property
         * changes its argument key. A requestCode of -1, the default, means neither button calls
         * actionListener, and telNo is the only argument with no default.
         */
        fun newInstance(requestCode: Int = -1, contactName: String? = null, telNo: String, receptionTimeStr: String? = null, title: String? = null, msg: String? = null, positiveLabel: String? = null, negativeLabel: String? = null, isCloseable: Boolean = true, isNegativeCloseable: Boolean = true): DialCallDialogFragment {
            return DialCallDialogFragment().apply {
                arguments = Bundle().apply {
                    this.putInt(DialCallDialogFragment::requestCode.name, requestCode)
                    this.putString(DialCallDialogFragment::contactName.name, contactName)
                    this.putString(DialCallDialogFragment::telNo.name, telNo)
                    this.putString(DialCallDialogFragment::receptionTimeStr.name, receptionTimeStr)
                    this.putString(DialCallDialogFragment::title.name, title)
                    this.putString(DialCallDialogFragment::msg.name, msg)
                    this.putString(DialCallDialogFragment::positiveLabel.name, positiveLabel)
                    this.putString(DialCallDialogFragment::negativeLabel.name, negativeLabel)
                    this.putBoolean(DialCallDialogFragment::isCloseable.name, isCloseable)
                    this.putBoolean(DialCallDialogFragment::isNegativeCloseable.name, isNegativeCloseable)
                }
            }
        }
    }

    private val requestCode by BundleProperty<Int>()
    private var contactName by BundleProperty<String?>()
    private var telNo by BundleProperty<String>()
    private var receptionTimeStr by BundleProperty<String?>()
    private var title by BundleProperty<String?>()
    private var msg by BundleProperty<String?>()
    private var positiveLabel by BundleProperty<String?>()
    private var negativeLabel by BundleProperty<String?>()
    private val isCloseable by BundleProperty<Boolean>()
    private val isNegativeCloseable by BundleProperty<Boolean>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_dial_call_simple, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout>(ViewIds.dialog_layout)
            .setOnTouchListener(this::consumeTouch)

        // When no contact name is given, the name row is set to GONE rather than left empty, so it
        // takes no space.
        contactName?.let {
            requireView().findViewById<TextView>(ViewIds.contact_name).apply {
                text = it
                visibility = View.VISIBLE
            }
        } ?: run {
            requireView().findViewById<TextView>(ViewIds.contact_name).visibility = View.GONE
        }
        requireView().findViewById<TextView>(ViewIds.tel_no).apply {
            val left = getString(R.string.left_bracket)
            val right = getString(R.string.right_bracket)
            val str = left + telNo + right
            val style = SpannableStringBuilder(str).apply {
                // Only the number between the brackets gets the sub color. With one-character
                // brackets and the number 03-1234, str has nine characters and the span runs from
                // index 1 to 8.
                setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.sub)), left.length, str.length - right.length, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            text = style
            setOnClickListener(this@DialCallDialogFragment::onPhoneClicked)
        }
        // These three are set even when null, which leaves the TextView empty.
        requireView().findViewById<TextView>(ViewIds.reception_time).text = receptionTimeStr
        requireView().findViewById<TextView>(ViewIds.title_text).text = title
        requireView().findViewById<TextView>(ViewIds.message_text).text = msg

        // A null or empty positiveLabel keeps the button text from the layout.
        positiveLabel?.let {
            if (it.isNotEmpty()) {
                requireView().findViewById<TextView>(ViewIds.positive_button).text = positiveLabel
            }
        }
        // The negative button is made visible here only when a non-empty label is given; otherwise
        // its visibility stays as the layout defines it.
        negativeLabel?.let {
            if (it.isNotEmpty()) {
                requireView().findViewById<TextView>(ViewIds.negative_button).apply {
                    text = negativeLabel
                    visibility = View.VISIBLE
                }
            }
        }
        requireView().findViewById<TextView>(ViewIds.positive_button).setOnClickListener(this::onPositiveClicked)
        requireView().findViewById<TextView>(ViewIds.negative_button).setOnClickListener(this::onNegativeClicked)
    }

    // Swallows touches on the content so they don't fall through to the dialog's background.
    private fun consumeTouch(view: View, event: MotionEvent): Boolean {
        return true
    }

    private fun onPhoneClicked(view: View) {
        // ACTION_DIAL opens the dialer with the number filled in but places no call. Hyphens are
        // removed first, so 03-1234-5678 becomes tel:0312345678.
        try {
            startActivity(
                Intent(android.content.Intent.ACTION_DIAL,
                Uri.parse("tel:${telNo.replace("-", "")}")))
        } catch (e: ActivityNotFoundException) {
            // If no app can handle the dial intent, a negative snackbar is shown, but only when
            // the host activity is a BaseActivity; any other host shows nothing.
            activity?.let {
                (it as? BaseActivity)?.let { a ->
                    a.showSnackbar(BaseActivity.Companion.SnackbarState.Negative, getString(R.string.card_usage_restriction_app_not_found))
                }
            }
        }
        // Runs whether or not the dialer opened, so a failed launch still closes a closeable
        // dialog.
        if (isCloseable) {
            dismiss()
        }
    }

    private fun onPositiveClicked(view: View) {
        // The callback also needs actionListener to be set, or nothing is reported.
        if (requestCode != -1) {
            actionListener?.onPositiveClick(requestCode)
        }
        if (isCloseable) {
            dismiss()
        }
    }

    private fun onNegativeClicked(view: View) {
        if (requestCode != -1) {
            actionListener?.onNegativeClick(requestCode)
        }
        // The negative button has its own close flag, so it can leave the dialog open while the
        // positive one closes it, or the reverse.
        if (isNegativeCloseable) {
            dismiss()
        }
    }
}
