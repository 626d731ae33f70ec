/*
 * Shows a non-cancelable notice whose single action button asks the shared coupon list view model
 * to emit a reset event and then closes the dialog. The view model is looked up in onViewCreated
 * before the button listener is bound, so it is set before any click can reach it.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.viewmodel.CouponListViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

class CouponStoreNumberDialog : BaseDialogFragment() {
    private lateinit var couponViewModel: CouponListViewModel

    companion object {
        fun newInstance(): CouponStoreNumberDialog {
            val fragment = CouponStoreNumberDialog()
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_coupon_store_number_disagreement, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back press and outside taps cannot close it, so the user has to press the action button,
        // which emits the reset before dismissing.
        isCancelable = false

        // Must run before bindListeners, because onStoreNumberConfirmed reads the lateinit field
        // and would throw if it were still unset.
        initCouponViewModel()
        bindListeners()
    }

    private fun bindListeners() {
        view?.findViewById<TextView>(ViewIds.actionButton)?.setOnClickListener(::onStoreNumberConfirmed)
    }

    private fun onStoreNumberConfirmed(view: View) {
        couponViewModel.emitResetEvent()
        dismiss()
    }

    private fun initCouponViewModel() {
        couponViewModel = CouponListViewModel.getInstance(requireActivity())
    }
}
