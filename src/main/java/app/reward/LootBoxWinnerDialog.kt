/*
 * Shows a non-cancelable winner dialog for a loot box. newInstance packs an optional rank and a
 * locker number string into the fragment arguments. onViewCreated turns the rank into a
 * LootBoxRarity, binds its message and Lottie animation, builds the locker number row and starts
 * the animation. The view model is created before binding because the overridden dismiss reads it,
 * and every close through dismiss asks the view model to retry the exchange before the dialog goes
 * away.
 */
package app.reward

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.FragmentArgumentDelegate
import app.analytics.LootBoxRarity
import app.dialog.BaseDialogFragment
import app.util.setMargins
import app.util.setMinWidthDimen
import app.util.setPaddingDimens
import app.util.setSize
import app.util.setTextSizeDimen
import app.viewmodel.RewardViewModel
import com.airbnb.lottie.LottieAnimationView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

class LootBoxWinnerDialog : BaseDialogFragment() {

    /**
     * Declared nullable because newInstance writes no rank entry when the rank is null; the value
     * goes straight to LootBoxRarity.fromCode.
     */
    private val rank: Int? by FragmentArgumentDelegate()
    /**
     * Non-null String: newInstance always writes this key and turns a null locker number into an
     * empty string, which leaves the locker row with no children.
     */
    private val lockerNo by FragmentArgumentDelegate<String>()
    /**
     * lateinit, so initViewModel must assign it before dismiss or any other reader runs.
     */
    private lateinit var rewardViewModel: RewardViewModel

    companion object {
        private const val ARG_RANK = "rank"
        private const val ARG_LOCKER_NO = "lockerNo"

        fun newInstance(
            rank: Int?,
            lockerNo: String?,
        ) = LootBoxWinnerDialog().apply {
            // The keys are spelled like the delegated properties rank and lockerNo. For rank 2 and
            // locker "A12" the bundle holds rank=2 and lockerNo="A12"; for a null rank it holds
            // only lockerNo.
            arguments = Bundle().apply {
                rank?.also { putInt(ARG_RANK, it) }
                putString(ARG_LOCKER_NO, lockerNo ?: "")
            }
        }
    }

    // Adjusts the layout dimensions unless the screen uses the stable device density
    private fun applyDimens() {
        if (resources.displayMetrics.densityDpi == DisplayMetrics.DENSITY_DEVICE_STABLE) {
            return
        }
        view?.findViewById<ConstraintLayout>(ViewIds.dialogContainer)?.apply {
            setMargins(marginStart = R.dimen.margin_32dp, marginEnd = R.dimen.margin_32dp)
        }
        view?.findViewById<ImageView>(ViewIds.lootBoxWinnerTitleImage)?.apply {
            setSize(height = R.dimen.height_reward_loot_box_winner_title_image)
        }
        view?.findViewById<TextView>(ViewIds.lootBoxWinnerMessage)?.apply {
            setMargins(marginTop = R.dimen.margin_8dp)
            setTextSizeDimen(R.dimen.font_size_17dp)
        }
        view?.findViewById<LinearLayout>(ViewIds.lockerNumberContainer)?.apply {
            setMargins(marginTop = R.dimen.margin_8dp)
            setPaddingDimens(paddingTop = R.dimen.padding_9dp, paddingBottom = R.dimen.padding_9dp)
            setSize(height = R.dimen.height_reward_loot_box_locker_number)
        }
        view?.findViewById<ImageView>(ViewIds.lootBoxAnnounceImage)?.apply {
            setMargins(marginTop = R.dimen.margin_16dp)
            setSize(height = R.dimen.height_reward_loot_box_announce_image)
        }
        view?.findViewById<TextView>(ViewIds.lootBoxWinnerCloseButton)?.apply {
            setMargins(marginTop = R.dimen.margin_32dp)
            setMinWidthDimen(R.dimen.min_width_large_button)
            setPaddingDimens(
                paddingStart = R.dimen.min_horizontal_padding_button,
                paddingEnd = R.dimen.min_horizontal_padding_button
            )
            setTextSizeDimen(R.dimen.font_size_16dp)
            setSize(height = R.dimen.height_large_button)
        }
    }

    private fun initViewModel() {
        rewardViewModel =
            RewardViewModel.FACTORY.create(requireActivity())
    }

    private fun bindState(
        rarity: LootBoxRarity
    ) {
        // Runs before the locker row is rebuilt, so the container's size and padding are set
        // before its children are added.
        applyDimens()
        // The message and the animation both come from the same rarity, so they always match the
        // one rank resolved in onViewCreated.
        view?.findViewById<TextView>(ViewIds.lootBoxWinnerMessage)?.setText(rarity.messageRes)
        view?.findViewById<LottieAnimationView>(ViewIds.lootBoxWinnerAnimation)?.apply {
            setAnimation(rarity.animationRes)
            // Rewinds to the first frame so that playAnimation in onViewCreated starts from the
            // beginning.
            progress = 0F
        }
        view?.findViewById<TextView>(ViewIds.lootBoxWinnerCloseButton)?.apply {
            setOnClickListener {
                // This goes through the overridden dismiss, so closing also triggers the exchange
                // retry.
                dismiss()
            }
        }
        populateLockerNumber()
    }

    // Shows each digit of the locker number as an image and any other character as text
    private fun populateLockerNumber() {
        view?.findViewById<LinearLayout>(ViewIds.lockerNumberContainer)?.apply {
            // Clearing first keeps a repeated bind from stacking a second copy of the number.
            removeAllViews()
        }
        // Each character becomes one child, in order. For "A12" the row gets a TextView with "A",
        // then the images for 1 and 2.
        lockerNo.forEach { char ->
            val resId = digitToImageRes(char.toString())
            if (resId != null) {
                view?.findViewById<LinearLayout>(ViewIds.lockerNumberContainer)?.apply {
                    addView(
                        ImageView(requireContext()).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            setImageResource(resId)
                        }
                    )
                }
            } else {
                view?.findViewById<LinearLayout>(ViewIds.lockerNumberContainer)?.apply {
                    addView(
                        TextView(requireContext()).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            gravity = Gravity.CENTER_VERTICAL
                            text = char.toString()
                            // The text size comes from the locker number height dimension rather
                            // than from a font size dimension.
                            setTextSizeDimen(R.dimen.height_reward_loot_box_locker_failed_number)
                        }
                    )
                }
            }
        }
    }

    /**
     * Maps a one-character string to its digit drawable. Only the ASCII digits 0 to 9 match, so
     * letters, symbols and other digit forms return null and are drawn as text.
     */
    private fun digitToImageRes(char: String): Int? {
        return when (char) {
            "0" -> R.drawable.wespo_receipt_purchases_number_0
            "1" -> R.drawable.wespo_receipt_purchases_number_1
            "2" -> R.drawable.wespo_receipt_purchases_number_2
            "3" -> R.drawable.wespo_receipt_purchases_number_3
            "4" -> R.drawable.wespo_receipt_purchases_number_4
            "5" -> R.drawable.wespo_receipt_purchases_number_5
            "6" -> R.drawable.wespo_receipt_purchases_number_6
            "7" -> R.drawable.wespo_receipt_purchases_number_7
            "8" -> R.drawable.wespo_receipt_purchases_number_8
            "9" -> R.drawable.wespo_receipt_purchases_number_9
            else -> null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.dialog_loot_box_winner, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Back press and outside taps do not close the dialog, so it closes only through its close
        // button, which calls the overridden dismiss.
        isCancelable = false
        // Must come before bindState, whose close listener leads to dismiss, which reads
        // rewardViewModel.
        initViewModel()
        val rarity = LootBoxRarity.fromCode(rank)
        bindState(rarity)
        // Starts only after bindState has set the animation and rewound it to frame zero.
        view.findViewById<LottieAnimationView>(ViewIds.lootBoxWinnerAnimation).playAnimation()
    }

    override fun dismiss() {
        // Runs before super.dismiss for every caller of dismiss on this dialog.
        rewardViewModel.triggerExchangeRetry()
        super.dismiss()
    }
}
