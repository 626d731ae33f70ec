/*
 * Shows a non-cancelable offline notice whose message depends on a flag from OfflineViewModel.
 * When the flag is true, it shows the barcode message and reveals the barcode button. onAttach
 * picks the listener that the barcode button calls, and onViewCreated starts observing the flag,
 * then asks the view model for the local card list.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import app.viewmodel.OfflineViewModel

class OfflineDialogFragment : BaseDialogFragment() {
    companion object Factory {
        fun newInstance(): OfflineDialogFragment {
            return OfflineDialogFragment()
        }
    }

    /**
     * Set in onAttach from the parent fragment first, then from the host context. It stays null if
     * neither implements the interface, and then the barcode button does nothing.
     */
    private var listener: MaintenanceDialog.OnMaintenanceListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_offline, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeConnection()

        // Back presses and outside touches no longer close the dialog, which leaves the close
        // button as its own way to close.
        isCancelable = false

        requireView().findViewById<TextView>(ViewIds.barcode_button).setOnClickListener(this::onBarcodeClicked)
        requireView().findViewById<TextView>(ViewIds.close_button).setOnClickListener(this::onCloseClicked)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val fragment = parentFragment
        if (fragment is MaintenanceDialog.OnMaintenanceListener) {
            listener = fragment
        } else if (context is MaintenanceDialog.OnMaintenanceListener) {
            listener = context
        }
    }

    private fun observeConnection() {
        val vm = OfflineViewModel.forFragment(this)
        // Each new value of offlineFlag redraws the message.
        vm.offlineFlag.observe(this, Observer { showStatusMessage(it) })
        vm.getLocalCardList()
    }

    private fun showStatusMessage(showBarcode: Boolean) {
        if (showBarcode) {
            requireView().findViewById<TextView>(ViewIds.dialog_message).text = Html.fromHtml(getString(R.string.offline_dialog_barcode_message), Html.FROM_HTML_MODE_LEGACY)
            requireView().findViewById<TextView>(ViewIds.barcode_button).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(ViewIds.dialog_message).text = Html.fromHtml(getString(R.string.offline_dialog_message), Html.FROM_HTML_MODE_LEGACY)
        }
    }

    private fun onBarcodeClicked(view: View) {
        listener?.onOfflineBarcodeRequested()
    }

    private fun onCloseClicked(view: View) {
        this@OfflineDialogFragment.dismiss()
    }

}
