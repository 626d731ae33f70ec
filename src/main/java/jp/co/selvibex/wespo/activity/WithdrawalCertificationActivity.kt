/*
 * Collects the account password for withdrawal, sends it to the view model, and on a result clears
 * two home-navigation flags, updates the service-info notification channel and opens the
 * completion screen. onCreate sets the layout, then builds the view model observers before
 * initViews wires the listeners, because those listeners call into the lateinit view model. Typed
 * text goes to setPassword, passwordValid toggles the agree button, and an agree tap calls
 * submitPassword. Load states drive the progress indicator, and failures go first to
 * showCertificationError, falling back to the base class common handling.
 */
package jp.co.selvibex.wespo.activity

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import app.base.ScrollingToolbarActivity
import app.dialog.ServiceCenterCallDialog
import app.dialog.SimpleDialogFragment
import app.network.ApiResultFactory
import app.network.ApiStatus
import app.prefs.AppPrefs
import app.validation.ApiErrorResponse
import app.validation.ApiException as ValidationErrorResponse
import app.viewmodel.BaseViewModel
import app.viewmodel.WithdrawalCertificationViewModel

import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.ApiResponseBase
import jp.co.selvibex.wespo.view.ValidationEditText

class WithdrawalCertificationActivity : ScrollingToolbarActivity() {
    /**
     * Assigned in setupViewModel, which must run before any listener from initViews can fire.
     */
    private lateinit var withdrawalCertificationViewModel: WithdrawalCertificationViewModel

    private fun initViews() {
        setupFooter()
        setToolbarNavIcon(R.drawable.asset_ic_close)
        setToolbarTitleRes(R.string.withdrawal_title)

        getValidationEditTextPassword().addTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            // Every edit pushes the whole current text, so the view model always holds the latest
            // password for its validity check.
            override fun afterTextChanged(p0: Editable?) {
                withdrawalCertificationViewModel.setPassword(getValidationEditTextPassword().text.toString())
            }
        })

        // Passes the edit text itself rather than its string to the view model.
        getTextViewAgree().setOnClickListener { withdrawalCertificationViewModel.submitPassword(getValidationEditTextPassword()) }

        // The FAQ row hands a web page to whatever app handles ACTION_VIEW, leaving this screen on
        // the back stack.
        findViewById<ConstraintLayout>(ViewIds.faqLayout).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/faq/"))
            startActivity(intent)
        }
    }

    private fun setupFooter() {
        // Inflates the footer layout into footerArea as its parent, so the agree button and footer
        // views become findable from this activity.
        LayoutInflater.from(this).inflate(R.layout.footer_withdrawal_certification, findViewById<ConstraintLayout>(ViewIds.footerArea))

        val footerConstraintLayout = findViewById<ConstraintLayout>(ViewIds.footerArea)
        footerConstraintLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.baseWhite))
        // Elevation comes from a dimension resource, so the footer is drawn above the scrolling
        // content.
        footerConstraintLayout.elevation = footerConstraintLayout.resources.getDimension(R.dimen.elevation_floating_bottom_area_for_top)
        // 何もしないタップリスナを登録する
        getLayoutFooterConstraintLayout().setOnClickListener { }
    }

    private fun setupViewModel() {
        withdrawalCertificationViewModel = WithdrawalCertificationViewModel.fromActivity(this).apply {
            // The agree button is enabled only while passwordValid last emitted true.
            passwordValid.observe(this@WithdrawalCertificationActivity) { enable -> getTextViewAgree().isEnabled = enable }
            // Any emission of result is treated as a completed withdrawal.
            result.observe(this@WithdrawalCertificationActivity) {
                val settings = AppPrefs

                // フラグをリセット
                settings.setReachesHomeAfterInitialCardRegistration(false)
                settings.setReachesLoginHome(false)

                // サービス情報通知を停止する
                createServiceNotificationChannel()

                // The completion screen starts with CLEAR_TASK and NEW_TASK, so this activity and
                // the rest of the back stack are removed; the transition override applies to that
                // start.
                WithdrawalCompleteActivity.start(this@WithdrawalCertificationActivity)
                overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
            }

            observeLoadStateInActivity(this@WithdrawalCertificationActivity) { state -> handleViewState(state) }
        }
    }

    /**
     * Each branch yields Unit. Loading shows progress, Success hides it, and Idle does nothing.
     */
    private fun handleViewState(state: BaseViewModel.LoadState) = when (state) {
        BaseViewModel.LoadState.Idle -> Unit
        BaseViewModel.LoadState.Loading -> showLoading()
        BaseViewModel.LoadState.Success -> hideProgress()
        is BaseViewModel.LoadState.LoadFailure -> {
            // Both error types try the dialog statuses first. Only a validation error with
            // Status200Code2102 is shown inline on the password field; anything else reaches
            // handleCommonError.
            when (val cause = state.cause) {
                is ApiErrorResponse -> if (!showCertificationError(cause.status, cause.resultInfo?.contacts)) handleCommonError(cause) else Unit
                is ValidationErrorResponse -> {
                    // バリデーションエラーに紐づくエラーレスポンスは独自の表示を行う
                    if (!showCertificationError(cause.status, cause.resultInfo?.contacts)) {
                        if (cause.status == ApiStatus.Status200Code2102) {
                            getValidationEditTextPassword().error = getString(R.string.withdrawal_certification_server_validation_error)
                        } else {
                            handleCommonError(cause)
                        }
                    }
                }
                else -> handleCommonError(cause)
            }
            // Progress is hidden after every failure path, including when a dialog was shown.
            hideProgress()
        }
    }

    /**
     * Registers the service-info channel at IMPORTANCE_MIN with lights and vibration off, then
     * cancels the notification posted under the channel's tag string and id Int.MAX_VALUE.
     */
    private fun createServiceNotificationChannel() {
        val channelId = getString(R.string.service_info_notification_channel_id)
        val channelName = getString(R.string.service_info_notification_channel_name)
        val tag = getString(R.string.service_info_notification_channel_tag)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val mChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN)
        mChannel.setShowBadge(true)
        mChannel.enableLights(false)
        mChannel.enableVibration(false)
        notificationManager.createNotificationChannel(mChannel)

        // 通知をキャンセルする
        notificationManager.cancel(tag, Int.MAX_VALUE)
    }

    /**
     * APIステータスに応じたエラーを表示する
     *
     * @param apiStatus ステータス
     * @param contacts 連絡先情報
     * @return このメソッックによりエラーの表示を行ったか
     */
    private fun showCertificationError(apiStatus: ApiStatus, contacts: List<ApiResponseBase.Contact>?): Boolean {
        // Returning true tells handleViewState that a dialog was shown here, so common handling is
        // skipped. For example, Status200Code20 shows the password-mismatch dialog and returns
        // true, while an unlisted status returns false.
        when (apiStatus) {
            ApiStatus.Status200Code139 -> {
                val dialogFragment = SimpleDialogFragment.newInstance(
                        ApiResultFactory.codeOf(apiStatus),
                        getString(R.string.withdrawal_certification_error_required_jwest_title),
                        getString(R.string.withdrawal_certification_error_required_jwest_message)
                )
                // Not cancelable, so the dialog can only be closed through its buttons.
                dialogFragment.isCancelable = false
                dialogFragment.show(supportFragmentManager, "SimpleDialogFragment")
                return true
            }
            ApiStatus.Status200Code140, ApiStatus.Status200Code20 -> {
                val dialogFragment = SimpleDialogFragment.newInstance(
                        ApiResultFactory.codeOf(apiStatus),
                        getString(R.string.withdrawal_certification_error_password_mismatch_title),
                        getString(R.string.withdrawal_certification_error_password_mismatch_message)
                )
                dialogFragment.isCancelable = false
                dialogFragment.show(supportFragmentManager, "SimpleDialogFragment")
                return true
            }
            ApiStatus.Status200Code141 -> {
                // Passes only the first contact, or null when contacts is null or empty.
                val dialogFragment = ServiceCenterCallDialog.newInstance(
                        ApiResultFactory.codeOf(apiStatus),
                        getString(R.string.withdrawal_certification_error_failed_withdrawal_title),
                        getString(R.string.withdrawal_certification_error_failed_withdrawal_message),
                        contacts?.firstOrNull(),
                        false
                )
                dialogFragment.show(supportFragmentManager, "FullScreenDialogBaseFragment")
                return true
            }
            else -> return false
        }
    }

    /**
     * Plays the rightward slide when the screen closes, reversing the leftward slide used when it
     * opened.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right)
    }

    /**
     * A negative click carrying the code of Status200Code4001 is swallowed here; every other code
     * gets the base handling.
     */
    override fun onNegativeClick(code: Int) {
        // このステータスのコードの場合は基底の処理を行わない
        if (code != ApiResultFactory.codeOf(ApiStatus.Status200Code4001)) {
            super.onNegativeClick(code)
        }
    }

    private fun getValidationEditTextPassword(): ValidationEditText = findViewById(ViewIds.passwordInput)

    private fun getLayoutFooterConstraintLayout(): ConstraintLayout = findViewById(ViewIds.footerConstraintLayout)

    private fun getTextViewAgree(): TextView = findViewById(ViewIds.agreeTextView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawal_certification)
        setupViewModel()
        initViews()
    }

    /**
     * start does nothing when activity is null.
     */
    companion object Launcher {
        fun start(activity: Activity?) {
            activity?.startActivity(Intent(activity, WithdrawalCertificationActivity::class.java))
        }
    }
}
