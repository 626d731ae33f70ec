/*
 * Asks the user what to do next after a withdrawal. Each of its two buttons closes the dialog and
 * then asks the RewardViewModel of the host activity either to refresh or to start a new QR read.
 */
package app.reward

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.dialog.BaseDialogFragment
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import app.viewmodel.RewardViewModel

class WithdrawalConfirmDialog : BaseDialogFragment() {

    private lateinit var rewardViewModel: RewardViewModel

    private fun initViewModel() {
        rewardViewModel = RewardViewModel.create(requireActivity())
    }

    companion object {
        fun newInstance() = WithdrawalConfirmDialog()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_loot_box_qr_withdrawal_confirm, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        bindButtons()
    }

    /**
     * Dismiss runs before the view-model call in both handlers, so the dialog is already closing
     * when the refresh or QR read starts.
     */
    private fun bindButtons() {
        requireView().findViewById<TextView>(ViewIds.lootBoxQrWithdrawalRefreshButton).setOnClickListener {
            dismiss()
            rewardViewModel.triggerRefresh()
        }

        requireView().findViewById<TextView>(ViewIds.lootBoxQrWithdrawalReadButton).setOnClickListener {
            dismiss()
            rewardViewModel.triggerQrRead()
        }
    }
}
