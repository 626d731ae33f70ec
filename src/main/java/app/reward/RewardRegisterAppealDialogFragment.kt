/*
 * Shows a dialog that invites the user to register and reacts to its two buttons. Once the view
 * exists, the dialog takes a RewardViewModel for the hosting activity. It then adjusts sizes and
 * binds the message and click listeners, and finally calls resetExchangeDialog on the view model.
 * The register button dismisses the dialog and calls markDummyUser on the view model, while the
 * close button only dismisses it. The view model is the only state kept between these steps, so
 * initViewModel must run before any step that touches it.
 */
package app.reward

import android.os.Bundle
import android.text.Html
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.dialog.BaseDialogFragment
import app.util.ViewUtils
import app.viewmodel.RewardViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

/**
 *  * ユーザー登録勧誘を表示するダイアログ
 *  */
class RewardRegisterAppealDialogFragment : BaseDialogFragment() {

    private lateinit var rewardViewModel: RewardViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_reward_user_register_appeal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // rewardViewModel is lateinit, so calling it before this line, as resetExchangeDialog or a
        // click would, throws UninitializedPropertyAccessException.
        initViewModel()

        applyDimensions()

        bindViews()

        rewardViewModel.resetExchangeDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearViews()
    }

    override fun clearViews() {
        // views are looked up directly, so there is no cache to clear
    }

    /**
     * [RewardViewModel]を初期化
     */
    private fun initViewModel() {
        // requireActivity throws IllegalStateException if the fragment is not attached to an
        // activity.
        requireActivity().let {
            rewardViewModel = RewardViewModel.FACTORY.create(it)
        }
    }

    /**
     * 動的なサイズ設定
     */
    private fun applyDimensions() {

        // When the current density equals the device's stable density, the inflated layout sizes
        // are kept. Only when the density differs, for example after the user changes the display
        // size, are margins, padding, minimum widths and text sizes re-applied from dimen
        // resources.
        if (resources.displayMetrics.densityDpi == DisplayMetrics.DENSITY_DEVICE_STABLE) {
            return
        }

        requireView().findViewById<ConstraintLayout>(ViewIds.appealContainer).let { container ->
            ViewUtils.setMargins(container, start = R.dimen.margin_32dp, end = R.dimen.margin_32dp)
            ViewUtils.setPadding(container, R.dimen.padding_16dp, R.dimen.padding_16dp, R.dimen.padding_16dp, R.dimen.padding_16dp)
        }

        // メッセージ
        requireView().findViewById<TextView>(ViewIds.appealMessage).let { messageTV ->
            ViewUtils.setTextSize(messageTV, R.dimen.font_size_17dp)
        }

        // 登録
        requireView().findViewById<TextView>(ViewIds.appealRegister).let { registerTV ->
            ViewUtils.setMargins(registerTV, top = R.dimen.margin_34dp)
            ViewUtils.setMinWidth(registerTV, R.dimen.min_width_small_button)
            ViewUtils.updatePadding(registerTV, start = R.dimen.min_horizontal_padding_button, end = R.dimen.min_horizontal_padding_button)
            ViewUtils.setTextSize(registerTV, R.dimen.font_size_14dp)
        }

        // 閉じる
        requireView().findViewById<TextView>(ViewIds.appealClose).let { closeTV ->
            ViewUtils.setMargins(closeTV, end = R.dimen.margin_12dp)
            ViewUtils.setMinWidth(closeTV, R.dimen.min_width_small_button)
            ViewUtils.updatePadding(closeTV, start = R.dimen.min_horizontal_padding_button, end = R.dimen.min_horizontal_padding_button)
            ViewUtils.setTextSize(closeTV, R.dimen.font_size_14dp)
        }

    }

    private fun bindViews() {

        // メッセージ
        requireView().findViewById<TextView>(ViewIds.appealMessage).let { messageTV ->
            messageTV.text = Html.fromHtml(getString(R.string.reward_exchange_register_appeal_message), Html.FROM_HTML_MODE_LEGACY)
        }

        // 登録
        requireView().findViewById<TextView>(ViewIds.appealRegister).let { registerTV ->
            registerTV.setOnClickListener {
                handleRegisterClick(it)
            }
        }

        // 閉じる
        requireView().findViewById<TextView>(ViewIds.appealClose).let { closeTV ->
            closeTV.setOnClickListener {
                handleDismissClick(it)
            }
        }

    }

    // region click

    private fun handleRegisterClick(view: View) {
        // 閉じる
        dismiss()
        // dismiss() does not clear rewardViewModel, so this call still runs on the same click
        // after the dialog starts closing.
        rewardViewModel.markDummyUser()
    }

    private fun handleDismissClick(view: View) {
        dismiss()
    }

    //endregion

    companion object {
        // ユーザー登録を促す
        fun newInstance() = RewardRegisterAppealDialogFragment()
    }

}
