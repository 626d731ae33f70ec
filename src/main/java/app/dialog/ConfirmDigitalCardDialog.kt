/*
 * Shows a non-cancelable confirmation dialog for a digital card and reports the user's choice to a
 * ConfirmCardListener before closing. The card name comes from the fragment arguments. newInstance
 * packs the arguments. onCreateView inflates the layout and registers a one-shot layout listener
 * that pads the scroll area. onViewCreated then calls bindContent, which resizes views when the
 * display density differs from the device's stable density and fills in the texts and button
 * handlers. The listener is supplied through setConfirmListener and lives only in a field, not in
 * the arguments.
 */
package app.dialog

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.FragmentArgumentDelegate
import app.util.ViewUtils
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

class ConfirmDigitalCardDialog : BaseDialogFragment() {

    /**
     * These delegates back the requestCode and cardName properties; newInstance stores the values
     * in the arguments Bundle under the keys "requestCode" and "cardName".
     */
    private val requestCodeDelegate = FragmentArgumentDelegate<Int>()
    private val cardNameDelegate = FragmentArgumentDelegate<String>()
    private val requestCode by  requestCodeDelegate
    private val cardName by cardNameDelegate

    @Suppress("UNUSED_PARAMETER")
    private fun onCancelClicked(view: View) {
        // A null listener only skips the callback; the dialog still dismisses, so this button
        // always closes it.
        confirmListener?.onCancelled()
        dismiss()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onConfirmClicked(view: View) {
        // Same order as cancel: the listener hears the choice before dismiss runs.
        confirmListener?.onConfirmed()
        dismiss()
    }

    /**
     * Returns the argument-backed card name that fills the placeholder in both the title and
     * message strings.
     */
    private fun getCardName2(): String {
        return cardName
    }

    interface ConfirmCardListener {
        fun onConfirmed()
        fun onCancelled()
    }
    /**
     * Not kept in the arguments, so it is null until setConfirmListener is called; both button
     * handlers tolerate null.
     */
    private var confirmListener: ConfirmCardListener? = null

    /**
     * Overrides margins, paddings, text sizes and button sizes with dimen resource IDs, but only
     * when the current density differs from the device's stable density, for example after the
     * user changes the display size. At the stable density the layout's own values stay untouched.
     */
    private fun applyDimens() {
        if (resources.displayMetrics.densityDpi == DisplayMetrics.DENSITY_DEVICE_STABLE) return

        ViewUtils.setMargins(
            requireView().findViewById(ViewIds.dialogContent),
            R.dimen.margin_32dp,
            R.dimen.margin_32dp,
            R.dimen.margin_32dp,
            R.dimen.margin_32dp
        )
        ViewUtils.setTextSize(
            requireView().findViewById(ViewIds.confirmCardTitle),
            R.dimen.font_size_17dp
        )
        ViewUtils.setTextSize(
            requireView().findViewById<TextView>(ViewIds.confirmCardMessage).apply {
                ViewUtils.setOptionalMargins(
                    this,
                    top = R.dimen.margin_16dp
                )
            },
            R.dimen.font_size_14dp
        )
        requireView().findViewById<ConstraintLayout>(ViewIds.cardInfoContainer).apply {
            ViewUtils.setOptionalMargins(
                this,
                top = R.dimen.margin_12dp
            )
            ViewUtils.setPadding(
                this,
                R.dimen.padding_16dp,
                R.dimen.padding_16dp,
                R.dimen.padding_16dp,
                R.dimen.padding_16dp
            )
        }
        ViewUtils.setTextSize(
            requireView().findViewById(ViewIds.cardInfoTitle),
            R.dimen.font_size_14dp
        )
        ViewUtils.setTextSize(
            requireView().findViewById<TextView>(ViewIds.cardInfoDescription).apply {
                ViewUtils.setOptionalMargins(
                    this,
                    top = R.dimen.margin_12dp
                )
            },
            R.dimen.font_size_12dp
        )
        // The main and sub buttons get identical small-button sizing; only the sub button also
        // gets an end margin.
        requireView().findViewById<TextView>(ViewIds.mainButton).apply {
            ViewUtils.setOptionalMargins(
                this,
                top = R.dimen.margin_20dp
            )
            ViewUtils.setMinWidth(
                this,
                R.dimen.min_width_small_button
            )
            ViewUtils.setOptionalPadding(
                this,
                start = R.dimen.min_horizontal_padding_button,
                end = R.dimen.min_horizontal_padding_button
            )
            ViewUtils.setTextSize(
                this,
                R.dimen.font_size_14dp
            )
            ViewUtils.setSize(
                this,
                height = R.dimen.height_small_button
            )
        }
        requireView().findViewById<TextView>(ViewIds.subButton).apply {
            ViewUtils.setOptionalMargins(
                this,
                end = R.dimen.margin_12dp,
                top = R.dimen.margin_20dp
            )
            ViewUtils.setMinWidth(
                this,
                R.dimen.min_width_small_button
            )
            ViewUtils.setOptionalPadding(
                this,
                start = R.dimen.min_horizontal_padding_button,
                end = R.dimen.min_horizontal_padding_button
            )
            ViewUtils.setTextSize(
                this,
                R.dimen.font_size_14dp
            )
            ViewUtils.setSize(
                this,
                height = R.dimen.height_small_button
            )
        }
    }

    /**
     * Every step uses requireView, so this must run after the view exists; applyDimens goes first
     * so sizes are settled before texts are set.
     */
    private fun bindContent() {
        applyDimens()
        requireView().findViewById<TextView>(ViewIds.confirmCardTitle).apply {
            text = getString(
                R.string.confirm_digital_card_title, getCardName2()
            )
        }
        requireView().findViewById<TextView>(ViewIds.confirmCardMessage).apply {
            text = getString(
                R.string.confirm_digital_card_conf_message, getCardName2()
            )
        }
        // The main button reports cancellation and the sub button reports confirmation; both close
        // the dialog.
        requireView().findViewById<TextView>(ViewIds.mainButton).apply {
            setOnClickListener(::onCancelClicked)
        }
        requireView().findViewById<TextView>(ViewIds.subButton).apply {
            setOnClickListener(::onConfirmClicked)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val dialogView = inflater.inflate(
            R.layout.dialog_confirm_digital_card, container, false
        )
        // If the inflated layout has no button_container, no padding listener is registered.
        dialogView.findViewById<View>(R.id.button_container)?.let { buttonContainer ->
            buttonContainer.viewTreeObserver.addOnGlobalLayoutListener(
                PaddingLayoutListener(buttonContainer, dialogView)
            )
        }
        return dialogView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses and outside touches no longer close the dialog, so only the two buttons
        // dismiss it.
        isCancelable = false
        bindContent()
    }

    fun setConfirmListener(confirmListener: ConfirmCardListener?) {
        this.confirmListener = confirmListener
    }

    // ボタン領域の高さ分、スクロール領域の下に余白を確保する
    private class PaddingLayoutListener(
        private val buttonContainer: View,
        private val root: View
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Waits for the first pass in which the button container has a non-zero size, then removes
         * itself so the padding is applied once. Only the bottom padding changes: a 144 px tall
         * container sets the scroll container's bottom padding to 144 px, replacing the layout's
         * value. Without scroll_container nothing changes. While the container stays zero-sized,
         * the listener stays registered.
         */
        override fun onGlobalLayout() {
            if (buttonContainer.measuredWidth > 0 && buttonContainer.measuredHeight > 0) {
                buttonContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val scrollContainer: ViewGroup? = root.findViewById(R.id.scroll_container)
                if (scrollContainer != null) {
                    scrollContainer.setPadding(
                        scrollContainer.paddingLeft,
                        scrollContainer.paddingTop,
                        scrollContainer.paddingRight,
                        buttonContainer.measuredHeight
                    )
                }
            }
        }
    }


    companion object {
        /**
         * requestCode defaults to -1; both values go into the arguments Bundle, so they are
         * restored when the fragment is recreated.
         */
        fun newInstance(
            requestCode: Int = -1,
            cardName: String
        ): ConfirmDigitalCardDialog = ConfirmDigitalCardDialog().apply {
            arguments = Bundle().apply {
                putInt(
                    "requestCode",
                    requestCode
                )
                putString(
                    "cardName",
                    cardName
                )
            }
        }
    }
}
