/*
 * Shows a non-cancelable maintenance notice whose message depends on an offline flag from
 * OfflineViewModel. On attach it takes its listener from the parent fragment if that implements
 * OnMaintenanceListener, and otherwise from the host context. Once the view exists it fills the
 * optional title, starts observing the flag and requests the local card list. Each flag value
 * swaps the message text, and a true value also reveals the button that asks the listener for an
 * offline barcode. A caller-supplied message, when given, replaces either built-in message.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.analytics.FragmentArgumentDelegate
import app.viewmodel.OfflineViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

class MaintenanceDialog : BaseDialogFragment() {
    interface OnMaintenanceListener {
        fun onOfflineBarcodeRequested()
    }

    private val title: String? by FragmentArgumentDelegate<String>()
    private val message: String? by FragmentArgumentDelegate<String>()

    private var listener: OnMaintenanceListener? = null

    companion object {
        fun newInstance(title: String? = null, message: String? = null): MaintenanceDialog {
            val fragment = MaintenanceDialog()
            val b = Bundle()
            b.putString("title", title)
            b.putString("message", message)
            fragment.arguments = b
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The parent fragment takes priority. The early return keeps the activity from replacing
        // it when both implement the interface.
        parentFragment?.let {
            if (it is OnMaintenanceListener) {
                listener = it
                return
            }
        }

        if (context is OnMaintenanceListener) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_maintenance, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a title argument, the title view keeps whatever text the layout gives it.
        title?.let {
            view.findViewById<TextView>(ViewIds.titleText).text = it
        }

        observeMaintenanceState()
        isCancelable = false

        view.findViewById<TextView>(ViewIds.maintenanceButton).setOnClickListener(::onOkClick)
    }

    private fun observeMaintenanceState() {
        // The fragment itself is the lifecycle owner, not the view's, so a value can arrive while
        // the view is gone; updateMessage therefore looks up every view with view?.
        OfflineViewModel.forFragment(this).let { vm ->
            vm.offlineFlag.observe(this@MaintenanceDialog) { updateMessage(it) }
            vm.getLocalCardList()
        }
    }

    private fun updateMessage(showBarcode: Boolean) {
        if (showBarcode) {
            view?.findViewById<TextView>(ViewIds.messageText)?.text = message ?: Html.fromHtml(getString(R.string.maintenance_dialog_barcode_message), Html.FROM_HTML_MODE_LEGACY)
            view?.findViewById<TextView>(ViewIds.maintenanceButton)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(ViewIds.messageText)?.text = message ?: Html.fromHtml(getString(R.string.maintenance_dialog_main_message), Html.FROM_HTML_MODE_LEGACY)
        }
    }

    private fun onOkClick(view: View) {
        // The dialog stays open after the click, and nothing happens if onAttach found no
        // listener.
        listener?.onOfflineBarcodeRequested()
    }
}
