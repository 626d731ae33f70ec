/*
 * Collects an e-mail address, offers a login page in a custom tab and an ID explanation link, and
 * asks the view model to send a one-time password to the address. onCreate gets the view model in
 * observeViewModel before setupViews attaches listeners, because every listener and the text
 * watcher call into viewModel. Typed text goes through the watcher into the view model. The view
 * model publishes button enablement, URLs to open, the submitted address and a load state. The
 * observers turn these into enabled buttons, opened pages, navigation to
 * InputOnetimePasswordActivity, or inline errors and dialogs.
 */
package jp.co.selvibex.wespo.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import app.analytics.ActivityExtraDelegate
import app.analytics.AnalyticsLogger
import app.base.ScrollingToolbarActivity
import app.decoration.LinkClickMovementMethod
import app.dialog.SimpleDialogFragment
import app.network.ApiResultFactory
import app.network.ApiStatus
import app.validation.ApiErrorResponse
import app.validation.ApiException as ApiResultException
import app.validation.ErrorType
import app.viewmodel.BaseViewModel
import app.viewmodel.InputMailAddressViewModel
import jp.co.selvibex.wespo.R
import kotlinx.android.synthetic.main.activity_input_mail_address.*
import kotlinx.android.synthetic.main.footer_input_mail_address.*

/**
 * メールアドレス入力画面
 */
class InputMailAddressActivity : ScrollingToolbarActivity() {

    companion object {
        /**
         * InputMailAddressActivityを起動する。
         * @param context Context
         * @param mailAddress メールアドレス
         */
        fun start(context: Context?, mailAddress: String?) {
            // With a null context nothing is started. The address, which may itself be null, is
            // stored under the "mailAddress" key, the same name as the mailAddress property that
            // reads it back.
            if (context != null) {
                val intent = Intent(context, InputMailAddressActivity::class.java)
                        .apply { putExtra("mailAddress", mailAddress) }
                context.startActivity(intent)
            }
        }
    }

    /** 画面引数：メールアドレス */
    private val mailAddress: String? by ActivityExtraDelegate()

    /** 画面のViewModel */
    private lateinit var viewModel: InputMailAddressViewModel

    override fun finish() {
        // Y軸方向スライドアニメーションで終了
        super.finish()
        // This is called after super.finish so that the bottom slide replaces the default exit
        // transition.
        overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_slide_out_bottom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 画面設定
        setContentView(R.layout.activity_input_mail_address)
        // This must run before setupViews, because the listeners and text watcher installed there
        // use the lateinit viewModel, which observeViewModel assigns.
        observeViewModel()
        setupViews()

        // 画面引数からメールアドレスの初期値を設定する
        mailAddress?.also {
            // This runs after setupViews, so the text watcher is already attached and this initial
            // value reaches viewModel.setMailAddress the same way typed input does.
            mailAddressInput.setText(it)
        }
    }

    override fun onPositiveClick(requestCode: Int) {
        when (requestCode) {
            // When a positive dialog button has a request code equal to
            // InputMailAddressViewModel.getPasswordLength(), the login page is requested; every
            // other request code goes to the base activity.
            InputMailAddressViewModel.getPasswordLength() -> viewModel.getWesterLoginPage()
            else -> super.onPositiveClick(requestCode)
        }
    }

    // ============================================================
    // region View Helpers
    // ============================================================

    /** Viewの初期化をする */
    private fun setupViews() {
        // fooret layout
        LayoutInflater.from(this).inflate(R.layout.footer_input_mail_address, footerContainer)
        footerContainer.apply {
            setBackgroundColor(ContextCompat.getColor(this@InputMailAddressActivity, R.color.baseWhite))
            elevation = resources.getDimension(R.dimen.elevation_floating_bottom_area_for_top)
        }
        // Footer taps reach onFooterClicked, whose body is empty.
        footerRoot.setOnClickListener(this::onFooterClicked)

        // ツールバー
        setToolbarNavIcon(R.drawable.ic_clear)
        setToolbarTitleRes(R.string.input_mail_address_title)

        // メールアドレス入力
        mailAddressInput.addTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /* unused */ }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { /* unused */ }

            override fun afterTextChanged(s: Editable?) {
                // Every edit, including the setText from the screen argument, sends the current
                // text to the view model, or null if the Editable is null.
                viewModel.setMailAddress(s?.toString()) // メールアドレス設定
            }
        })

        // ログイン画面を開くボタン
        buttonLoginWester.setOnClickListener {
            AnalyticsLogger.trackMailAddressLoginTap()
            // The view model only resolves the URL; the page is opened later by the
            // westerLoginUriLive observer.
            viewModel.getWesterLoginPage()
        }

        // ラベルのリンク
        labelDescription.apply {
            text = Html.fromHtml(getString(R.string.input_mail_address_wester_description, "https://points.example/"),
                    Html.FROM_HTML_MODE_LEGACY)
            movementMethod = LinkClickMovementMethod().apply {
                // Both listener arguments are ignored. Whichever link is tapped, the URL comes
                // from getWhatWesterIdPage and is opened by the whatWesterIdPageLive observer.
                setOnLinkClickListener { _, _ ->
                    AnalyticsLogger.trackMailAddressExplanationTap()
                    viewModel.getWhatWesterIdPage()
                }
            }
        }

        // ワンタイムパスワード送信ボタン
        buttonSendOnetimePassword.setOnClickListener {
            AnalyticsLogger.trackMailAddressSendTap()
            // The input view itself is passed. The outcome comes back through
            // submittedMailAddressLive or a LoadFailure state, not as a return value.
            viewModel.validateMailAddress(mailAddressInput)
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
        // The observers below are bound to this activity's lifecycle, so LiveData stops delivering
        // to them once the activity is destroyed.
        viewModel = InputMailAddressViewModel.obtain(this)

        // 「次の画面へ」の有効性
        viewModel.mailValidLive.observe(this) {
            buttonSendOnetimePassword.isEnabled = it
        }

        // ログイン画面を表示
        viewModel.westerLoginUriLive.observe(this) {
            openCustomTab(it)
        }

        // ID説明ページのURLが取得できた
        viewModel.whatWesterIdPageLive.observe(this) {
            // A null or empty URL is ignored, so no blank page is opened.
            if (!it.isNullOrEmpty()) {
                openUrl(it)
            }
        }

        // 認証用ワンタイムパスワード送信完了
        viewModel.submittedMailAddressLive.observe(this) { address ->
            // ワンタイムパスワード入力画面へ進む
            InputOnetimePasswordActivity.start(this, address)
            // This is placed after startActivity so the next screen slides in from the side
            // instead of using the default transition.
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
                hideProgress()
                val error = state.cause
                when (error) {
                    is ApiErrorResponse -> {
                        // With an empty error list this returns from handleViewState after the
                        // progress is hidden, and the field gets no error message. Only the first
                        // error is checked: RequiredReason shows the required message, and any
                        // other type shows the address message.
                        val inputError = error.errors.firstOrNull() ?: return
                        if (inputError.type == ErrorType.RequiredReason) {
                            // 必須入力にエラーの場合
                            mailAddressInput.error = getString(R.string.validation_error_required)
                        } else {
                            // その他のAPIエラーの場合
                            mailAddressInput.error = getString(R.string.validation_error_email_address)
                        }
                    }
                    is ApiResultException -> {
                        when (error.status) {
                            // This status gets its own dialog, whose code comes from
                            // ApiResultFactory.codeOf; other statuses, and causes that are not API
                            // types, fall back to handleCommonError.
                            ApiStatus.Status200Code104 -> {
                                // すでに登録済みのメールアドレス
                                SimpleDialogFragment.newInstance(
                                        code = ApiResultFactory.codeOf(error.status),
                                        title = getString(R.string.email_address_non_unique_dialog_title),
                                        message = getString(R.string.email_address_non_unique_dialog_message)
                                ).show(supportFragmentManager, "FullScreenDialogBaseFragment")
                            }
                            else -> {
                                // 汎用処理
                                handleCommonError(error)
                            }
                        }
                    }
                    else -> {
                        // 汎用処理
                        handleCommonError(error)
                    }
                }
            }
            else -> { /* do nothing */ }
        }
    }

    // endregion
}
