/*
 * Shows a warning for a QR read result, taking the result from a RewardViewModel built from the
 * host activity. The status of that result picks the title, message and back-button texts for
 * out-of-stock, expired and unknown cases. The waiting and unlocking statuses close the dialog at
 * once, and any other status keeps the layout's own texts. Every dismiss, including this automatic
 * one, first calls triggerExchangeRequest on the view model. For that reason initViewModel has to
 * run before bindWarningTexts and before any dismiss.
 */
package app.reward

import app.analytics.ProductStatus
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.dialog.BaseDialogFragment
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import app.viewmodel.RewardViewModel

class LootBoxQrWarningDialog : BaseDialogFragment() {


    private lateinit var rewardViewModel: RewardViewModel

    companion object {
        fun newInstance() = LootBoxQrWarningDialog()
    }

    private fun initViewModel() {
        rewardViewModel = RewardViewModel.create(requireActivity())
    }

    private fun bindWarningTexts() {
        val qrResult = rewardViewModel.qrReadResult.value
        when (ProductStatus.fromCode(qrResult?.status)) {
            // Returning right after dismiss skips the back-button listener, since the dialog is
            // already closing.
            ProductStatus.WaitToReading, ProductStatus.WaitToUnlocking, ProductStatus.Unlocking -> {
                dismiss()
                return
            }
            ProductStatus.OutOfStock -> {
                requireView().findViewById<TextView>(ViewIds.lootBoxQrWarningTitle).text =
                    getString(R.string.reward_loot_box_out_of_stack_waring_title)
                requireView().findViewById<TextView>(ViewIds.lootBoxQrWarningMessage).text =
                    getString(R.string.reward_loot_box_out_of_stack_waring_message)
                requireView().findViewById<TextView>(ViewIds.lootBoxQrWarningBackButton).text =
                    getString(R.string.reward_loot_box_qr_warning_back_to_detail)
            }
            ProductStatus.Expired -> {
                requireView().findViewById<TextView>(ViewIds.lootBoxQrWarningTitle).text =
                    getString(R.string.reward_loot_box_qr_expired_waring_title)
                requireView().findViewById<TextView>(ViewIds.lootBoxQrWarningMessage).text =
                    getString(R.string.reward_loot_box_qr_expired_waring_message)
                requireView().findViewById<TextView>(ViewIds.lootBoxQrWarningBackButton).text =
                    getString(R.string.reward_loot_box_qr_warning_back_to_detail)
            }
            ProductStatus.Unknown -> {
                requireView().findViewById<TextView>(ViewIds.lootBoxQrWarningTitle).text =
                    getString(R.string.reward_loot_box_qr_unknown_waring_title)
                requireView().findViewById<TextView>(ViewIds.lootBoxQrWarningMessage).text =
                    getString(R.string.reward_loot_box_qr_unknown_waring_message)
                requireView().findViewById<TextView>(ViewIds.lootBoxQrWarningBackButton).text =
                    getString(R.string.reward_loot_box_qr_warning_back_to_detail)
            }
            else -> {
            }
        }
        requireView().findViewById<TextView>(ViewIds.lootBoxQrWarningBackButton).setOnClickListener { dismiss() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_loot_box_qr_waring, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        bindWarningTexts()
    }

    /**
     * Overridden so that every close path, from the back button or from the automatic dismiss,
     * sends the exchange request before the dialog goes away.
     */
    override fun dismiss() {
        rewardViewModel.triggerExchangeRequest()
        super.dismiss()
    }
}
