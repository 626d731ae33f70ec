/*
 * Asks the user to confirm using or applying a retained reward. It reads the reward detail and
 * store code from the view model, then chooses the title, the button text and which number views
 * to show. onViewCreated makes the dialog non-cancelable, creates the view model, applies
 * dimension tweaks and then binds, so the tweaks are in place before bindDetail changes
 * visibility. If no detail is present, the dialog dismisses itself at once. Confirming disables
 * the button, closes the dialog and then asks the view model to start the use request; cancelling
 * only closes.
 */
package app.reward

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.GachaAction
import app.dialog.BaseDialogFragment
import app.util.setAllPaddingDimens
import app.util.setMargins
import app.util.setMinWidthDimen
import app.util.setPaddingDimens
import app.util.setSize
import app.util.setTextSizeDimen
import app.viewmodel.RewardViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.view.RewardNumberView
import jp.co.selvibex.wespo.view.StoreNumberView

class RetainedRewardUseConfirmDialog : BaseDialogFragment() {

    /**
     * Assigned in initViewModel; bindDetail and both button listeners read it, so initViewModel
     * must run first.
     */
    private lateinit var rewardViewModel: RewardViewModel

    companion object {
        /**
         * Takes no arguments; everything the dialog shows comes from the view model.
         */
        fun newInstance() = RetainedRewardUseConfirmDialog()
    }

    private fun initViewModel() {
        rewardViewModel =
            RewardViewModel.FACTORY.create(requireActivity())
    }

    // Adjusts the layout dimensions unless the screen uses the stable device density
    private fun applyDimens() {
        if (resources.displayMetrics.densityDpi == DisplayMetrics.DENSITY_DEVICE_STABLE) {
            return
        }
        view?.findViewById<ConstraintLayout>(ViewIds.dialogContainer)?.apply {
            setMargins(marginStart = R.dimen.margin_32dp, marginEnd = R.dimen.margin_32dp)
            setAllPaddingDimens(
                paddingStart = R.dimen.padding_16dp,
                paddingTop = R.dimen.padding_16dp,
                paddingEnd = R.dimen.padding_16dp,
                paddingBottom = R.dimen.padding_16dp
            )
        }
        view?.findViewById<TextView>(ViewIds.useConfirmTitle)?.apply {
            setTextSizeDimen(R.dimen.font_size_17dp)
        }
        view?.findViewById<ConstraintLayout>(ViewIds.useConfirmContent)?.apply {
            setMargins(marginTop = R.dimen.margin_16dp)
        }
        view?.findViewById<TextView>(ViewIds.useConfirmMessage)?.apply {
            setMargins(marginBottom = R.dimen.margin_12dp)
            setTextSizeDimen(R.dimen.font_size_14dp)
        }
        view?.findViewById<TextView>(ViewIds.useConfirmNumberMessage)?.apply {
            setMargins(marginTop = R.dimen.margin_12dp)
            setTextSizeDimen(R.dimen.font_size_14dp)
        }
        view?.findViewById<LinearLayout>(ViewIds.rewardNumberContainer)?.apply {
            setSize(height = R.dimen.height_reward_use_confirm_number_container)
            setMargins(marginTop = R.dimen.margin_12dp)
        }
        view?.findViewById<RewardNumberView>(ViewIds.rewardNumberView)?.apply {
            setSize(height = R.dimen.height_reward_use_confirm_reward_number)
        }
        view?.findViewById<TextView>(ViewIds.useConfirmCaption)?.apply {
            setMargins(marginTop = R.dimen.margin_8dp)
            setTextSizeDimen(R.dimen.font_size_12dp)
        }
        view?.findViewById<StoreNumberView>(ViewIds.storeNumberView)?.apply {
            setMargins(marginTop = R.dimen.margin_12dp)
        }
        view?.findViewById<TextView>(ViewIds.useConfirmButton)?.apply {
            setMargins(marginTop = R.dimen.margin_18dp)
            setSize(height = R.dimen.height_small_button)
            setMinWidthDimen(R.dimen.min_width_small_button)
            setPaddingDimens(
                paddingStart = R.dimen.min_horizontal_padding_button,
                paddingEnd = R.dimen.min_horizontal_padding_button
            )
            setTextSizeDimen(R.dimen.font_size_14dp)
        }
        view?.findViewById<TextView>(ViewIds.useConfirmCancelButton)?.apply {
            setMargins(marginEnd = R.dimen.margin_12dp)
            setSize(height = R.dimen.height_small_button)
            setMinWidthDimen(R.dimen.min_width_small_button)
            setPaddingDimens(
                paddingStart = R.dimen.min_horizontal_padding_button,
                paddingEnd = R.dimen.min_horizontal_padding_button
            )
            setTextSizeDimen(R.dimen.font_size_14dp)
        }
    }

    private fun bindDetail() {
        // Reads the current value once; nothing here observes later changes.
        val detail = rewardViewModel.retainedRewardDetail.value
        // Without a detail there is nothing to confirm, so the dialog closes before any text or
        // listener is set.
        if (detail == null) {
            dismiss()
            return
        }
        val storeCode = rewardViewModel.storeCode.value
        // Only Use and Apply set the title, button and message texts. Any other action keeps
        // whatever text the layout supplies, while the visibility logic below still runs.
        when (GachaAction.fromCode(detail.rewardType)) {
            GachaAction.Use -> {
                view?.findViewById<TextView>(ViewIds.useConfirmTitle)?.apply {
                    text = getString(R.string.reward_retained_use_confirm_title_use)
                }
                view?.findViewById<TextView>(ViewIds.useConfirmButton)?.apply {
                    text = getString(R.string.reward_retained_use_confirm_do_use)
                }
                // The same message goes to both message views because only one of them is visible,
                // depending on whether a number is shown.
                val message = getString(R.string.reward_retained_use_confirm_message_use)
                view?.findViewById<TextView>(ViewIds.useConfirmMessage)?.apply {
                    text = message
                }
                view?.findViewById<TextView>(ViewIds.useConfirmNumberMessage)?.apply {
                    text = message
                }
            }

            GachaAction.Apply -> {
                view?.findViewById<TextView>(ViewIds.useConfirmTitle)?.apply {
                    text = getString(R.string.reward_retained_use_confirm_title_apply)
                }
                view?.findViewById<TextView>(ViewIds.useConfirmButton)?.apply {
                    text = getString(R.string.reward_retained_use_confirm_do_apply)
                }
                val message = getString(R.string.reward_retained_use_confirm_message_apply)
                view?.findViewById<TextView>(ViewIds.useConfirmMessage)?.apply {
                    text = message
                }
                view?.findViewById<TextView>(ViewIds.useConfirmNumberMessage)?.apply {
                    text = message
                }
            }

            else -> {}
        }

        // Either number switches to the number layout, and isNotEmpty() == true treats a null
        // store code as empty. With storeCode null and rewardNumber "123", the number layout and
        // reward number container show, while the store number view keeps its layout visibility.
        // With storeCode "S1" and an empty rewardNumber, only the store number view is made
        // visible inside it.
        if ((storeCode?.isNotEmpty() == true || detail.rewardNumber.isNotEmpty())) {
            view?.findViewById<TextView>(ViewIds.useConfirmMessage)?.apply {
                visibility = View.GONE
            }
            view?.findViewById<LinearLayout>(ViewIds.useConfirmNumberLayout)?.apply {
                visibility = View.VISIBLE
            }
            if (detail.rewardNumber.isNotEmpty()) {
                view?.findViewById<LinearLayout>(ViewIds.rewardNumberContainer)?.apply {
                    visibility = View.VISIBLE
                }
                view?.findViewById<RewardNumberView>(ViewIds.rewardNumberView)?.apply {
                    setRewardNumber(detail.rewardNumber)
                }
            }
            if (storeCode?.isNotEmpty() == true) {
                view?.findViewById<StoreNumberView>(ViewIds.storeNumberView)?.apply {
                    visibility = View.VISIBLE
                    setStoreNumber(storeCode)
                }
            }
        } else {
            // With neither number present, the plain message is shown on its own.
            view?.findViewById<LinearLayout>(ViewIds.useConfirmNumberLayout)?.apply {
                visibility = View.GONE
            }
            view?.findViewById<TextView>(ViewIds.useConfirmMessage)?.apply {
                visibility = View.VISIBLE
            }
        }

        view?.findViewById<TextView>(ViewIds.useConfirmButton)?.apply {
            setOnClickListener {
                // Disabling the button first keeps a fast second tap from sending the use request
                // twice.
                view?.findViewById<TextView>(ViewIds.useConfirmButton)?.apply {
                    isEnabled = false
                }
                // Dismissal comes before the request, and the request itself is handed to the view
                // model.
                dismiss()
                rewardViewModel.requestRetainedRewardUse()
            }
        }
        view?.findViewById<TextView>(ViewIds.useConfirmCancelButton)?.apply {
            setOnClickListener {
                // Cancel closes the dialog without calling the view model.
                dismiss()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.dialog_retained_reward_use_confirm, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Back press and outside taps do not close the dialog, leaving the two buttons or a
        // missing detail as the only ways out.
        isCancelable = false
        initViewModel()
        // Dimensions are applied first so that bindDetail works on views that are already sized.
        applyDimens()
        bindDetail()
    }
}
