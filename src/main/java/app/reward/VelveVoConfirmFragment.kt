/*
 * Shows the confirmation dialog for exchanging a reward. It fills the title, image, current and
 * remaining coin counts and notice text from the RewardViewModel, then either starts the exchange
 * or backs out. onViewCreated fetches the view model, corrects sizes for a non-stable display
 * density, wires the buttons and binds the data. If no exchange detail is held, it clears the
 * exchange temp key and closes at once, which is the same cleanup the cancel button does. The
 * available coins come from the exchange list and the price from the detail; their difference
 * drives both the second coin row and where the triangle marker is anchored.
 */
package app.reward

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.DeadlineDesignation
import app.analytics.GachaMethod
import app.dialog.BaseDialogFragment
import util.DateUtils
import app.util.ViewUtils
import app.viewmodel.RewardViewModel
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.ExchangeRewardDetail
import jp.co.selvibex.wespo.view.RewardPointView

class VelveVoConfirmFragment : BaseDialogFragment() {

    companion object {

        fun newInstance(): VelveVoConfirmFragment {

            return VelveVoConfirmFragment()
        }
    }

    /**
     * Assigned in initViewModel at the start of onViewCreated, and every later step reads it.
     */
    private lateinit var rewardViewModel: RewardViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Set before the view exists, so back presses and outside taps never close this dialog; it
        // ends only through dismiss.
        setCancelable(false)

        return inflater.inflate(R.layout.dialog_reward_exchange_confirm, container, false)
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        initViewModel()

        applyLayoutDimens()

        bindClickListeners()

        with(rewardViewModel.exchangeRewardList.value) {

            // A missing list counts as zero coins, so the dialog still opens; with a price of 300
            // it then shows 0 and a remainder of -300.
            val availableCoinAmount = this?.availableCoinAmount ?: 0

            // The inner with shadows this, so from here on this is the detail and not the list.
            with(rewardViewModel.exchangeRewardDetail.value) {

                // Without a detail there is nothing to show, so the pending exchange key is
                // dropped and the dialog closes.
                if (this != null) {

                    bindDetail(this, availableCoinAmount)

                } else {

                    rewardViewModel.clearExchangeTempKey()

                    dismiss()
                }
            }
        }
    }

    private fun initViewModel() {

        rewardViewModel = RewardViewModel.FACTORY.create(requireActivity())
    }

    private fun applyLayoutDimens() {

        // Corrections run only when the current density differs from the device's stable density;
        // otherwise the layout's own dimensions stay.
        if (resources.displayMetrics.densityDpi == DisplayMetrics.DENSITY_DEVICE_STABLE) {

            // densityDpi == densityDpiDeviceStable なら、補正無し

            return
        }

        with(requireView().findViewById<ConstraintLayout>(ViewIds.dialogContainer)) {

            ViewUtils.updateMargins(
                this,
                R.dimen.margin_32dp, null, R.dimen.margin_32dp, null
            )
        }

        with(requireView().findViewById<ScrollView>(ViewIds.confirmScroll)) {

            ViewUtils.updateSize(this, null, R.dimen.height_reward_exchange_confirm_scroll)
        }

        with(requireView().findViewById<ConstraintLayout>(ViewIds.confirmContent)) {

            ViewUtils.setPaddings(
                this,
                R.dimen.padding_16dp, R.dimen.padding_16dp, R.dimen.padding_16dp, R.dimen.padding_16dp
            )
        }

        with(requireView().findViewById<TextView>(ViewIds.confirmTitle)) {

            ViewUtils.setTextSize(this, R.dimen.font_size_17dp)
        }

        with(requireView().findViewById<ImageView>(ViewIds.confirmRewardImage)) {

            ViewUtils.updateMargins(
                this,
                R.dimen.margin_46dp, R.dimen.margin_16dp, R.dimen.margin_46dp, null
            )
        }

        with(requireView().findViewById<ConstraintLayout>(ViewIds.coinsLayout)) {

            ViewUtils.updateMargins(
                this,
                null, R.dimen.margin_20dp, null, null
            )
            ViewUtils.setPaddings(
                this,
                R.dimen.padding_20dp, R.dimen.padding_12dp, R.dimen.padding_20dp, R.dimen.padding_12dp
            )
        }

        with(requireView().findViewById<TextView>(ViewIds.coinsLabel)) {

            ViewUtils.setTextSize(this, R.dimen.font_size_12dp)
        }

        with(requireView().findViewById<ImageView>(ViewIds.coinsIcon)) {

            ViewUtils.setSize(
                this,
                R.dimen.width_reward_exchange_confirm_icon,
                R.dimen.height_reward_exchange_confirm_icon
            )
        }

        // The height uses the icon's height dimen, so the number and the coin icon share one row
        // height.
        with(requireView().findViewById<RewardPointView>(ViewIds.coinsValue)) {

            ViewUtils.updateSize(this, null, R.dimen.height_reward_exchange_confirm_icon)
            ViewUtils.updateMargins(this, R.dimen.margin_4dp, null, null, null)
        }

        with(requireView().findViewById<ImageView>(ViewIds.triangle)) {

            ViewUtils.setSize(
                this,
                R.dimen.width_reward_exchange_confirm_triangle,
                R.dimen.height_reward_exchange_confirm_triangle
            )
            ViewUtils.updateMargins(this, null, R.dimen.margin_6dp, null, null)
        }

        with(requireView().findViewById<TextView>(ViewIds.coinsAfterLabel)) {

            ViewUtils.setTextSize(this, R.dimen.font_size_12dp)
        }

        with(requireView().findViewById<LinearLayout>(ViewIds.coinsAfterRow)) {

            ViewUtils.updateMargins(this, null, R.dimen.margin_4dp, null, null)
        }

        with(requireView().findViewById<ImageView>(ViewIds.coinsAfterIcon)) {

            ViewUtils.setSize(
                this,
                R.dimen.width_reward_exchange_confirm_icon,
                R.dimen.height_reward_exchange_confirm_icon
            )
        }

        // Sized like coinsValue, so the two coin rows match.
        with(requireView().findViewById<RewardPointView>(ViewIds.coinsAfterValue)) {

            ViewUtils.updateSize(this, null, R.dimen.height_reward_exchange_confirm_icon)
            ViewUtils.updateMargins(this, R.dimen.margin_4dp, null, null, null)
        }

        with(requireView().findViewById<LinearLayout>(ViewIds.noticeContainer)) {

            ViewUtils.updateMargins(this, null, R.dimen.margin_12dp, null, null)
        }

        with(requireView().findViewById<TextView>(ViewIds.expirationAt)) {

            ViewUtils.updateMargins(this, null, null, null, R.dimen.margin_8dp)
            ViewUtils.setTextSize(this, R.dimen.font_size_12dp)
        }

        with(requireView().findViewById<TextView>(ViewIds.notice)) {

            ViewUtils.setTextSize(this, R.dimen.font_size_12dp)
        }

        with(requireView().findViewById<View>(ViewIds.shadow)) {

            ViewUtils.updateSize(this, null, R.dimen.height_reward_exchange_confirm_shadow)
        }

        with(requireView().findViewById<TextView>(ViewIds.exchangeButton)) {

            ViewUtils.updateMargins(
                this,
                null, R.dimen.margin_18dp, R.dimen.margin_16dp, R.dimen.margin_16dp
            )
            ViewUtils.setMinWidth(this, R.dimen.min_width_small_button)
            ViewUtils.updatePaddings(
                this,
                R.dimen.min_horizontal_padding_button, null, R.dimen.min_horizontal_padding_button, null
            )
            ViewUtils.setTextSize(this, R.dimen.font_size_14dp)
        }

        with(requireView().findViewById<TextView>(ViewIds.cancelButton)) {

            ViewUtils.updateMargins(this, null, null, R.dimen.margin_12dp, null)
            ViewUtils.setMinWidth(this, R.dimen.min_width_small_button)
            ViewUtils.updatePaddings(
                this,
                R.dimen.min_horizontal_padding_button, null, R.dimen.min_horizontal_padding_button, null
            )
            ViewUtils.setTextSize(this, R.dimen.font_size_14dp)
        }
    }

    /**
     * Needs a non-null detail, so onViewCreated calls it only after its null check.
     */
    private fun bindDetail(detail: ExchangeRewardDetail, availableCoinAmount: Int) {

        requireView().findViewById<TextView>(ViewIds.confirmTitle).let { view ->

            view.text = getString(R.string.reward_exchange_confirm_title_format, detail.rewardName)
        }

        Picasso.get().load(detail.imagePath).into(requireView().findViewById<ImageView>(ViewIds.confirmRewardImage))

        // The same cap is passed to both coin rows.
        val coinAmountMax: Int? = 9999

        requireView().findViewById<RewardPointView>(ViewIds.coinsValue).setPoint(availableCoinAmount, coinAmountMax)

        // There is no clamping, so spending more than is available gives a negative remainder. For
        // example, 500 available and a price of 800 give -300, which is passed to setPoint as it
        // is.
        val afterCoinAmount = availableCoinAmount - detail.coinAmount

        requireView().findViewById<RewardPointView>(ViewIds.coinsAfterValue).setPoint(afterCoinAmount, coinAmountMax)

        // anchor the triangle to one of the two coin rows
        with(
            requireView().findViewById<ImageView>(ViewIds.triangle)
                .layoutParams as? ConstraintLayout.LayoutParams
        ) {

            // If the triangle's params are not ConstraintLayout params, the safe cast yields null
            // and the anchor stays as laid out.
            this?.let { params ->

                val id = when (availableCoinAmount >= afterCoinAmount) {

                    // Picks the current-coins row whenever the remainder does not exceed the
                    // balance, which means whenever the price is zero or more. For example, 1200
                    // available and a price of 300 give 900, so coinsRow is used; only a negative
                    // price moves the triangle to coinsAfterRow.
                    true -> {
                        requireView().findViewById<LinearLayout>(ViewIds.coinsRow).id
                    }

                    false -> {
                        requireView().findViewById<LinearLayout>(ViewIds.coinsAfterRow).id
                    }
                }

                params.startToStart = id
                params.endToEnd = id

                // Assigning the params back goes through setLayoutParams, which requests a new
                // layout so the changed constraints take effect.
                requireView().findViewById<ImageView>(ViewIds.triangle).layoutParams = params
            }
        }

        // Lines are collected in display order and joined with newlines below. The deadline type
        // decides the first lines, and the apply-type check may add one more at the end.
        val noticeLines = ArrayList<String>().apply {

            when (DeadlineDesignation.fromCode(detail.expirationType)) {

                // The date text is set and shown only when parseYearMonthDay returns a value; if
                // it returns null, the expirationAt view keeps whatever visibility it already had.
                DeadlineDesignation.DateDesignation -> {

                    add(getString(R.string.reward_exchange_confirm_notice))

                    DateUtils.parseYearMonthDay(
                        detail.afterExchangeExpirationAt
                    )?.also { pair ->

                        pair.let { (year, month, day) ->

                            requireView().findViewById<TextView>(ViewIds.expirationAt).let { view ->

                                view.text = getString(
                                    R.string.reward_exchange_confirm_expiration_at_format,
                                    year,
                                    month,
                                    day
                                )
                                view.visibility = View.VISIBLE
                            }
                        }
                    }
                }

                // The period line, filled with expirationDays, comes before the general notice;
                // the date is handled the same way as for DateDesignation.
                DeadlineDesignation.PeriodDesignation -> {

                    add(getString(R.string.reward_exchange_confirm_notice_period, detail.expirationDays))
                    add(getString(R.string.reward_exchange_confirm_notice))

                    DateUtils.parseYearMonthDay(
                        detail.afterExchangeExpirationAt
                    )?.also { pair ->

                        pair.let { (year, month, day) ->

                            requireView().findViewById<TextView>(ViewIds.expirationAt).let { view ->

                                view.text = getString(
                                    R.string.reward_exchange_confirm_expiration_at_format,
                                    year,
                                    month,
                                    day
                                )
                                view.visibility = View.VISIBLE
                            }
                        }
                    }
                }

                // With no deadline, the date row is hidden instead of filled.
                DeadlineDesignation.NoDeadline -> {

                    add(getString(R.string.reward_exchange_confirm_notice))

                    requireView().findViewById<TextView>(ViewIds.expirationAt).let { view ->

                        view.visibility = View.GONE
                    }
                }

                else -> {
                    // other types add no notice
                }
            }

            // Checked after the deadline branch, so this line always comes last, and it is the
            // only line when the deadline type added none.
            if (GachaMethod.fromCode(detail.rewardType) == GachaMethod.Apply) {

                add(getString(R.string.reward_exchange_confirm_notice_exchange_not_apply))
            }
        }

        // An empty list gives empty notice text.
        requireView().findViewById<TextView>(ViewIds.notice).let { view ->

            view.text = noticeLines.joinToString(separator = "\n")
        }
    }

    /**
     * Wired before the detail check, so the listeners are set whether or not a detail exists.
     */
    private fun bindClickListeners() {

        requireView().findViewById<TextView>(ViewIds.exchangeButton).setOnClickListener { onConfirmClick(it) }
        requireView().findViewById<TextView>(ViewIds.cancelButton).setOnClickListener { onCancelClick(it) }
    }

    private fun onConfirmClick(view: View) {

        // Disabled first, so a second tap cannot reach onConfirmClick again and send a second
        // exchange request.
        requireView().findViewById<TextView>(ViewIds.exchangeButton).isEnabled = false

        dismiss()

        // Called after dismiss; it uses only the view model field, which stays assigned after the
        // dialog closes.
        rewardViewModel.requestExchangeReward()
    }

    private fun onCancelClick(view: View) {

        // Same cleanup as the missing-detail path in onViewCreated: the pending key is cleared
        // before the dialog closes, and no exchange is requested.
        rewardViewModel.clearExchangeTempKey()

        dismiss()
    }
}
