/*
 * Tells the user that using a retained reward failed, picking the title and message from the
 * failure code passed in the arguments. newInstance stores a CouponError code, and failureType
 * turns it back into a CouponError on first use. onViewCreated creates the view model before
 * binding because the close listener resets the store code through it.
 */
package app.reward

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.analytics.CouponError
import app.analytics.FragmentArgumentDelegate
import app.dialog.BaseDialogFragment
import app.viewmodel.RewardViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

class RetainedRewardUseFailedDialog : BaseDialogFragment() {

    private val dialogTypeValue by FragmentArgumentDelegate<Int>()

    private lateinit var rewardViewModel: RewardViewModel

    /**
     * Lazy, so it is computed on its first use in bindFailureText, after the arguments are set. A
     * code that fromCode cannot resolve maps to InvalidReward and shows the invalid-reward texts.
     */
    private val failureType by lazy {
        CouponError.fromCode(dialogTypeValue) ?: CouponError.InvalidReward
    }

    companion object {
        private const val ARG_DIALOG_TYPE = "dialogTypeValue"

        fun newInstance(
            type: CouponError,
        ) = RetainedRewardUseFailedDialog().apply {
            arguments = Bundle().apply {
                // Only the numeric code is stored; failureType turns it back into a CouponError
                // when the dialog binds.
                putInt(ARG_DIALOG_TYPE, type.code)
            }
        }
    }

    private fun bindFailureText() {
        // Only InvalidStoreCode and InvalidReward set texts; other CouponError values keep the
        // layout's own text.
        when (failureType) {
            CouponError.InvalidStoreCode -> {
                view?.findViewById<TextView>(ViewIds.useFailedTitle)?.apply {
                    text = getString(R.string.reward_retained_use_failed_by_store_code_title)
                }
                view?.findViewById<TextView>(ViewIds.useFailedMessage)?.apply {
                    text = getString(R.string.reward_retained_use_failed_by_store_code_message)
                }
            }

            CouponError.InvalidReward -> {
                view?.findViewById<TextView>(ViewIds.useFailedTitle)?.apply {
                    text = getString(R.string.reward_retained_use_failed_by_invalid_title)
                }
                view?.findViewById<TextView>(ViewIds.useFailedMessage)?.apply {
                    text = getString(R.string.reward_retained_use_failed_by_invalid_message)
                }
            }

            else -> {
            }
        }

        view?.findViewById<TextView>(ViewIds.useFailedCloseButton)?.apply {
            setOnClickListener {
                // The store code is cleared before closing, on every press of the close button.
                rewardViewModel.resetStoreCode()
                dismiss()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.dialog_retained_reward_use_failed, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Not cancelable, so the close button, and with it the store code reset, is the only way
        // out.
        isCancelable = false
        // Must be assigned before bindFailureText, whose close listener reads it.
        rewardViewModel =
            RewardViewModel.FACTORY.create(requireActivity())
        bindFailureText()
    }
}
