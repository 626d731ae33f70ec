/*
 * Shows the last dialog of a reward exchange. It fills a title and image from the exchange detail
 * held in the shared RewardViewModel and offers two buttons; each one pushes a page onto that view
 * model and closes the dialog. onViewCreated works in a fixed order: it makes the dialog
 * non-cancelable, fetches the view model, corrects sizes for a non-stable display density, binds
 * the detail, and only then clears the stored detail. The view model must be fetched before
 * binding, and the detail must be read before it is cleared.
 */
package app.reward

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.AnalyticsLogger
import app.dialog.BaseDialogFragment
import app.util.ViewUtils
import app.viewmodel.RewardViewModel
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.activity.RewardRootActivity

/**
 * Non-cancelable dialog that closes only when one of its two buttons calls dismiss.
 */
class VelveVoCompletedFragment : BaseDialogFragment() {

    companion object {

        /**
         * Takes and sets no arguments, because everything shown is read from the view model once
         * the view exists.
         */
        fun newInstance(): VelveVoCompletedFragment {

            return VelveVoCompletedFragment()
        }
    }

    /**
     * Assigned in initViewModel during onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rewardViewModel: RewardViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.dialog_reward_exchange_completed, container, false)
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        setCancelable(false)

        initViewModel()

        applyLayoutDimens()

        bindDetail()

        // Runs after bindDetail has copied the name and image into the views, so what is on screen
        // stays. A later rebind of this fragment would find no detail and show an empty name.
        rewardViewModel.clearExchangeRewardDetail()
    }

    private fun initViewModel() {

        rewardViewModel = RewardViewModel.FACTORY.create(requireActivity())
    }

    private fun applyLayoutDimens() {

        // Corrections run only when the current density differs from the device's stable density,
        // as when the user has changed the display size setting; otherwise the layout's own
        // dimensions stay.
        if (resources.displayMetrics.densityDpi == DisplayMetrics.DENSITY_DEVICE_STABLE) {

            // densityDpi == densityDpiDeviceStable なら、補正無し

            return
        }

        with(requireView().findViewById<ConstraintLayout>(ViewIds.dialogContainer)) {

            ViewUtils.updateMargins(
                this,
                R.dimen.margin_32dp, null, R.dimen.margin_32dp, null
            )
            ViewUtils.setPaddings(
                this,
                R.dimen.padding_16dp, R.dimen.padding_16dp, R.dimen.padding_16dp, R.dimen.padding_16dp
            )
        }
        with(requireView().findViewById<TextView>(ViewIds.completedTitle)) {

            ViewUtils.setTextSize(this, R.dimen.font_size_17dp)
        }
        with(requireView().findViewById<ImageView>(ViewIds.completedRewardImage)) {

            ViewUtils.updateMargins(
                this,
                R.dimen.margin_46dp, R.dimen.margin_16dp, R.dimen.margin_46dp, null
            )
        }
        with(requireView().findViewById<TextView>(ViewIds.retainedButton)) {

            ViewUtils.updateMargins(
                this,
                null, R.dimen.margin_20dp, null, null
            )
            ViewUtils.updatePaddings(
                this,
                R.dimen.min_horizontal_padding_button, null, R.dimen.min_horizontal_padding_button, null
            )
            ViewUtils.setTextSize(this, R.dimen.font_size_16dp)
            ViewUtils.updateSize(this, null, R.dimen.height_large_button)
        }
        with(requireView().findViewById<TextView>(ViewIds.continueExchangeButton)) {

            ViewUtils.updateMargins(
                this,
                null, R.dimen.margin_20dp, null, null
            )
            ViewUtils.updatePaddings(
                this,
                R.dimen.min_horizontal_padding_button, null, R.dimen.min_horizontal_padding_button, null
            )
            ViewUtils.setTextSize(this, R.dimen.font_size_14dp)
            ViewUtils.updateSize(this, null, R.dimen.height_large_button)
        }
    }

    private fun bindDetail() {

        with(rewardViewModel.exchangeRewardDetail.value) {

            // A missing detail gives an empty name, so the title format still gets an argument.
            val rewardName = this?.rewardName ?: ""
            val imagePath = this?.imagePath ?: ""

            requireView().findViewById<TextView>(ViewIds.completedTitle).let { view ->

                view.text = getString(R.string.reward_exchange_complete_title_format, rewardName)
            }

            // Picasso rejects an empty path string, so an empty or missing path is passed as null
            // instead.
            Picasso.get().load(if (imagePath.isEmpty()) null else imagePath).into(requireView().findViewById<ImageView>(ViewIds.completedRewardImage))

            requireView().findViewById<TextView>(ViewIds.retainedButton).setOnClickListener { onRetainClick(it) }
            requireView().findViewById<TextView>(ViewIds.continueExchangeButton).setOnClickListener { onExchangeClick(it) }
        }
    }

    private fun onRetainClick(view: View) {

        // The two handlers differ only in the event logged and the PageType pushed; each logs,
        // asks the view model for the page, then dismisses.
        AnalyticsLogger.trackExchangeRewardToListTap()

        rewardViewModel.pushPage(RewardRootActivity.PageType.Retained)

        dismiss()
    }

    private fun onExchangeClick(view: View) {

        AnalyticsLogger.trackExchangeRewardToContinueTap()

        rewardViewModel.pushPage(RewardRootActivity.PageType.Exchange)

        dismiss()
    }
}
