/*
 * Shows the address passed from the e-mail screen, collects the one-time password and asks the
 * view model to authenticate it, then routes the result into account registration. The view model
 * is created with the address in observeViewModel, before setupViews installs listeners that call
 * it. A failed authentication opens a dialog. A success updates the access token when a user id
 * comes back, or goes straight to the user check. A bonusDone emission also triggers that check,
 * and registerResult starts RegisterUserInfoActivity.
 */
package jp.co.selvibex.wespo.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import app.analytics.ActivityExtraDelegate
import app.analytics.AnalyticsLogger
import app.api.AuthOnetimePasswordApi
import app.base.ScrollingToolbarActivity
import app.dialog.SimpleDialogFragment
import app.viewmodel.BaseViewModel
import app.viewmodel.InputOnetimePasswordViewModel
import jp.co.selvibex.wespo.R
import kotlinx.android.synthetic.main.activity_input_onetime_password.*
import kotlinx.android.synthetic.main.footer_input_onetime_password.*

/**
 * ワンタイムパスワード入力画面
 */
class InputOnetimePasswordActivity : ScrollingToolbarActivity() {

    companion object {
        /**
         * InputOnetimePasswordActivityを起動する。
         * @param context Context
         * @param mailAddress 認証に使うメールアドレス
         */
        fun start(context: Context?, mailAddress: String) {
            // Unlike the e-mail screen's start, the address here is non-null, which matches the
            // non-null mailAddress property that reads it back. A null context starts nothing.
            if (context != null) {
                val intent = Intent(context, InputOnetimePasswordActivity::class.java)
                        .apply { putExtra("mailAddress", mailAddress) }
                context.startActivity(intent)
            }
        }
    }

    /** 画面引数：メールアドレス */
    private val mailAddress: String by ActivityExtraDelegate()

    /** 画面のViewModel */
    private lateinit var viewModel: InputOnetimePasswordViewModel

    override fun finish() {
        // X軸方向スライドアニメーションで終了
        super.finish()
        // Sliding out to the right after super.finish reverses the left slide used when the e-mail
        // screen opened this one.
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 画面設定
        setContentView(R.layout.activity_input_onetime_password)
        observeViewModel()
        setupViews()

        // Focus is requested only after the layout and listeners are in place.
        inputOnetimePassword.requestFocus()
    }

    // ============================================================
    // region View Helpers
    // ============================================================

    /** Viewの初期化をする */
    private fun setupViews() {
        // fooret layout
        LayoutInflater.from(this).inflate(R.layout.footer_input_onetime_password, footerContainer)
        footerContainer.apply {
            setBackgroundColor(ContextCompat.getColor(this@InputOnetimePasswordActivity, R.color.baseWhite))
            elevation = resources.getDimension(R.dimen.elevation_floating_bottom_area_for_top)
        }
        // Footer taps reach onFooterClicked, whose body is empty.
        footerRoot.setOnClickListener(this::onFooterClicked)

        // ツールバー
        setToolbarNavIcon(R.drawable.ic_chevron_left)
        setToolbarTitleRes(R.string.input_onetime_password_title)

        // 入力されたメールアドレス
        labelMailAddress.text = mailAddress

        // ワンタイムパスワード入力
        inputOnetimePassword.addTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /* unused */ }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { /* unused */ }

            override fun afterTextChanged(s: Editable?) {
                // Each edit sends the current text to the view model, or null if the Editable is
                // null.
                viewModel.setPasswordInput(s?.toString()) // ワンタイムパスワード設定
            }
        })

        // ワンタイムパスワード認証ボタン
        buttonSubmit.setOnClickListener {
            AnalyticsLogger.trackMailAddressCertificationTap()
            // No return value is used; the outcome arrives through authResult and the load state.
            viewModel.authOneTimePassword()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onFooterClicked(v: View) {
    }

    // endregion

    // ============================================================
    // region ViewModel Helpers
    // ============================================================

    /**
     * ViewModelを監視する。
     */
    private fun observeViewModel() {
        // This must come before setupViews, whose watcher and button handler use this lateinit
        // field; the address is fixed when the view model is created.
        viewModel = InputOnetimePasswordViewModel.create(this, mailAddress)

        // 「ワンタイムパスワードを送信する」の有効性
        viewModel.submitEnabled.observe(this) {
            buttonSubmit.isEnabled = it
        }

        // ワンタイムパスワード認証API
        viewModel.authResult.observe(this) {
            // API失敗時
            if (it.first != AuthOnetimePasswordApi.AuthResult.OK) {
                // Any result other than OK shows the same failure dialog, and return@observe skips
                // the token and user-check steps.
                SimpleDialogFragment.newInstance(
                    title = getString(R.string.input_onetime_password_failed_dialog_title),
                    message = getString(R.string.input_onetime_password_failed_dialog_message)
                ).show(supportFragmentManager, "FullScreenDialogBaseFragment")
                return@observe
            }

            // ワンタイムパスワード認証成功時
            val userId = it.second
            // second is the user id and third the OAuth token. A null or empty id skips the token
            // update and goes directly to checkWesterUser.
            val oAuthToken = it.third

            // アクセストークンを更新する
            if (!userId.isNullOrEmpty()) {
                // ID管理連携ユーザとして紐づけ
                viewModel.updateAccessToken(userId, oAuthToken)
            } else {
                // ユーザ状態のチェックを行う
                viewModel.checkWesterUser()
            }
        }

        // ログインボーナス付与
        viewModel.bonusDone.observe(this) {
            // A bonusDone emission runs the same user check as the branch with no user id; the
            // emitted value is ignored.
            viewModel.checkWesterUser()
        }

        // アカウントの有効性チェック
        viewModel.registerResult.observe(this) { tripple ->
            val success = tripple.first
            val registerRewardInfo = tripple.second
            // start receives these in a different order from the triple: success, then third
            // (registeredUserInfo), then second (registerRewardInfo).
            val registeredUserInfo = tripple.third

            // This is logged once for each registerResult emission, before navigating.
            AnalyticsLogger.trackAccountRegisterTransition(AnalyticsLogger.ScreenName.InputOnetimePassword)

            // 次の画面へ
            RegisterUserInfoActivity.start(this, success, registeredUserInfo, registerRewardInfo)
            overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
        }

        // 処理中表示
        viewModel.observeLoadStateInActivity(this) { handleViewState(it) }
    }

    /**
     * 画面の読み込み状態から、画面の読み込み中やエラー表示などを切り替えたりする。
     */
    private fun handleViewState(state: BaseViewModel.LoadState) {
        when (state) {
            BaseViewModel.LoadState.Loading -> {
                showLoading()
            }
            BaseViewModel.LoadState.Success -> {
                hideProgress()
            }
            is BaseViewModel.LoadState.LoadFailure -> {
                // Every failure cause, whatever its type, goes straight to handleCommonError; this
                // screen shows no field-level errors.
                handleCommonError(state.cause)
            }
            else -> { /* do nothing */ }
        }
    }

    // endregion
}
