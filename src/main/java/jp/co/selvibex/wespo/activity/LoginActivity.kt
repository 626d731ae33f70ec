/*
 * Runs the mail-address-and-password login screen and then steers the user to the next screen
 * through a chain of LiveData observers on LoginViewModel, all registered in onCreate. The login
 * button is enabled only while both fields hold text; a tap reads the fields and calls login. Each
 * observer reacts to one stage of progress: a received message requests the daily login bonus,
 * home info leads to push-token registration or the root screen, and the confirmed state leads
 * either to fetching reward info and registered user info or to mail-address input. Load-state
 * changes drive the progress indicator, field errors and error dialogs.
 */
package jp.co.selvibex.wespo.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.analytics.AnalyticsLogger
import app.base.ScrollingToolbarActivity
import app.dialog.DialCallDialogFragment
import app.dialog.SimpleDialogFragment
import app.network.ApiResultFactory
import app.network.ApiStatus
import app.prefs.AppPrefs
import app.validation.ApiErrorResponse
import app.validation.ApiException
import app.validation.ErrorType
import app.validation.InputError
import app.viewmodel.BaseViewModel
import app.viewmodel.LoginViewModel
import com.google.firebase.messaging.FirebaseMessaging
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.ApiResponseBase
import jp.co.selvibex.wespo.view.ValidationEditText

@Suppress("DEPRECATION")
class LoginActivity :
        ScrollingToolbarActivity(),
        TextWatcher {

    companion object {
        /**
         * A null context makes this a no-op, so callers need no check of their own.
         */
        fun start(context: Context?) {
            if (context != null) {
                context.startActivity(Intent(context, LoginActivity::class.java))
            }
        }

        /**
         * With CLEAR_TOP plus SINGLE_TOP, if a LoginActivity is already in the task, the
         * activities above it are removed and that instance gets the intent instead of a new one
         * being created.
         */
        fun startNewTask(context: Context?) {
            if (context != null) {
                val intent = Intent(context, LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Assigned in onCreate before setupViews, whose click listeners read it.
     */
    private lateinit var loginViewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        loginViewModel = LoginViewModel.getInstance(this)

        setupViews()

        // Null messages are ignored; a non-null one marks the app data ready before the daily
        // login bonus is requested.
        loginViewModel.observeMessages(this) {
            if (it != null) {
                WespoApplication.setDataReady(true)
                loginViewModel.requestDailyLoginBonus()
            }
        }
        loginViewModel
            .homeInfo
            .observe(this) {
                // The token is fetched only when both the app setting and the system notification
                // permission allow it. On success, navigation waits for pushTokenEvents; a failed
                // fetch goes straight to the root screen so login still completes.
                if (AppPrefs.isPushEnabled && NotificationManagerCompat.from(this)
                        .areNotificationsEnabled()
                ) {
                    FirebaseMessaging.getInstance().token.addOnSuccessListener { token: String? ->
                        loginViewModel.registerPushToken(token)
                    }.addOnFailureListener {
                        navigateToRoot()
                    }
                }
                else {
                    navigateToRoot()
                }
            }

        loginViewModel
            .pushTokenEvents
            .observe(this) {
                navigateToRoot()
            }

        loginViewModel
            .confirmedState
            .observe(this) {
                // The pair holds a flag and a string, and reward info is fetched only when the
                // flag is true and the string is non-empty. Otherwise the user is sent to
                // mail-address input, with an empty string turned into null. For example, (true,
                // "") opens InputMailAddressActivity with null.
                if (it.first && it.second?.isNotEmpty() == true) {
                    loginViewModel.fetchRegisterRewardInfo()
                }
                else {
                    InputMailAddressActivity.start(this, if (it.second.isNullOrEmpty()) null else it.second)
                    overridePendingTransition(
                            R.anim.activity_slide_in_top,
                            R.anim.activity_slide_out_top
                    )
                }
            }

        loginViewModel
            .registerRewardInfo
            .observe(this) {
                // Reward info arriving triggers the user-info fetch, so both are in place by the
                // time registeredUserInfo fires below.
                loginViewModel.fetchRegisteredUserInfo()
            }

        loginViewModel
            .registeredUserInfo
            .observe(this) {
                AnalyticsLogger.trackAccountRegisterTransition(AnalyticsLogger.ScreenName.Login)
                // Reward info is read from the LiveData's current value at this moment, not passed
                // through this observer.
                RegisterUserInfoActivity.start(
                        this,
                        false,
                        it,
                        loginViewModel.registerRewardInfo.value
                )
                overridePendingTransition(
                        R.anim.activity_slide_in_left,
                        R.anim.activity_slide_out_left
                )
            }
        loginViewModel.observeLoadStateInActivity(this) { it?.let { handleLoginState(it) } }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1001 is the request code used when ResetPasswordActivity is launched in setupViews. A
        // missing message becomes an empty string, and a missing or wrongly typed state falls back
        // to Negative.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK && data != null) {
                val snackbarMessage = data.getStringExtra("extra_snackbar_msg") ?: ""
                // API 33 and later use the typed getSerializableExtra; older versions use the
                // untyped call with a safe cast.
                val snackbarState = if (Build.VERSION.SDK_INT >= 33) {
                    data.getSerializableExtra("extra_snackbar_state", BaseActivity.Companion.SnackbarState::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    data.getSerializableExtra("extra_snackbar_state") as? BaseActivity.Companion.SnackbarState
                } ?: BaseActivity.Companion.SnackbarState.Negative

                showSnackbar(snackbarState, snackbarMessage)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Both fields register this activity as their watcher, so every edit in either one
     * re-evaluates the button. For example, mail "a" with an empty password leaves it disabled.
     */
    override fun afterTextChanged(s: Editable?) {
        // メールアドレス、パスワードに入力があるか
        this.findViewById<TextView>(R.id.button_login_login).isEnabled =
                this.findViewById<ValidationEditText>(R.id.edit_text_login_mail_address).text.toString().isNotEmpty()
                        && this.findViewById<ValidationEditText>(R.id.edit_text_login_password).text.toString().isNotEmpty()
    }

    override fun onPositiveClick(dialogId: Int) {
        // A positive click on a dialog whose id equals getVersionCode() submits the login again
        // with the current field text. One equal to getVersionLimit() requests SNS account
        // registration, and any other id goes to the base handling.
        if (dialogId == LoginViewModel.getVersionCode()) {
            submitLogin()
        }
        else if (dialogId == LoginViewModel.getVersionLimit()) {
            loginViewModel.requestSnsAccountRegistration()
        }
        else {
            super.onPositiveClick(dialogId)
        }
    }

    override fun onNegativeClick(dialogId: Int) {
        // アカウント無効ダイアログのネガティブボタンは処理しない
        if (dialogId != ApiResultFactory.codeOf(ApiStatus.Status200Code4001)) {
            super.onNegativeClick(dialogId)
        }
    }

    /**
     * Text is read at the moment of submission. The button-enable rule is the only client-side
     * check, and the dialog retry path in onPositiveClick skips even that.
     */
    private fun submitLogin() {
        val mailAddress = this.findViewById<ValidationEditText>(R.id.edit_text_login_mail_address).text.toString()
        val password = this.findViewById<ValidationEditText>(R.id.edit_text_login_password).text.toString()

        loginViewModel.login(mailAddress, password)
    }

    /**
     * Object states are matched by identity and failures by type. Null and Idle match no action.
     * Progress is hidden after any failure, whichever dialog or field error was shown.
     */
    private fun handleLoginState(state: BaseViewModel.LoadState?) {
        when {
            state === BaseViewModel.LoadState.Loading -> {
                showLoading()
            }
            state === BaseViewModel.LoadState.Success -> {
                hideProgress()
            }
            state is BaseViewModel.LoadState.LoadFailure -> {
                val cause = state.cause
                // Field-level errors go to showValidationErrors. An ApiException shows the
                // account-invalid dialog only for its one status; everything else falls to the
                // common handler.
                if (cause is ApiErrorResponse) {
                    showValidationErrors(cause.status, cause.errors)
                }
                else if (cause is ApiException) {
                    if (!showInvalidAccountDialog(
                            cause.status,
                            cause.resultInfo?.contacts
                        )
                    ) {
                        handleCommonError(state.cause)
                    }
                }
                else {
                    handleCommonError(state.cause)
                }
                hideProgress()
            }
            state === BaseViewModel.LoadState.Idle -> {
            }
        }
    }

    override fun finish() {
        super.finish()
        // The right-slide exit mirrors the left-slide transition used when moving forward from
        // this screen.
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right)
    }

    /**
     * Nickname errors are reported on the mail-address field. When several errors target the same
     * field, the last one's text wins.
     */
    private fun showValidationErrors(status: ApiStatus, errors: List<InputError>) {
        for (error in errors) {
            if (error is InputError.NicknameError) {
                // A required error shows the required message; any other nickname error shows the
                // alphanumeric length message filled with the nickname maximum length resource.
                if (error.type == ErrorType.RequiredReason) {
                    this.findViewById<ValidationEditText>(R.id.edit_text_login_mail_address).error = getString(R.string.validation_error_required)
                }
                else {
                    this.findViewById<ValidationEditText>(R.id.edit_text_login_mail_address).error = getString(R.string.validation_error_half_width_alphanumeric_max_length, resources.getInteger(R.integer.validation_max_length_nickname).toString())
                }
            }
            else if (error is InputError.NicknameAndMailAddressError) {
                this.findViewById<ValidationEditText>(R.id.edit_text_login_mail_address).error = getString(R.string.validation_error_half_width_alphanumeric_max_length, resources.getInteger(R.integer.validation_max_length_email_address_60).toString())
            }
            else if (error is InputError.PasswordError) {
                if (error.type == ErrorType.RequiredReason) {
                    this.findViewById<ValidationEditText>(R.id.edit_text_login_password).error = getString(R.string.validation_error_required)
                }
                else {
                    // A non-required password error opens a dialog instead of marking the field.
                    // Its id is the status code, so its positive click reaches onPositiveClick.
                    val dialog = SimpleDialogFragment.newInstance(
                            ApiResultFactory.codeOf(status),
                            getString(R.string.password_mismatch_dialog_title),
                            getString(R.string.password_mismatch_dialog_message)
                    )
                    dialog.show(supportFragmentManager, "FullScreenDialogBaseFragment")
                }
            }
        }
    }

    private fun setupViews() {
        // The footer is inflated first so its container exists before the rest of the screen is
        // set up.
        setupFooter()
        this.findViewById<ValidationEditText>(R.id.edit_text_login_mail_address).addTextWatcher(this)
        this.findViewById<ValidationEditText>(R.id.edit_text_login_password).addTextWatcher(this)

        setToolbarNavIcon(R.drawable.ic_back)
        setToolbarTitleRes(R.string.login)

        this.findViewById<TextView>(R.id.button_login_login).setOnClickListener {
            submitLogin()
        }
        this.findViewById<TextView>(R.id.link_text_login_send_nickname).setOnClickListener {
            SendNicknameActivity.start(this@LoginActivity)
            overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
        }
        this.findViewById<TextView>(R.id.link_text_login_forget_password).setOnClickListener {
            val intent = Intent(this@LoginActivity, ResetPasswordActivity::class.java)
            // Launched for a result so that onActivityResult can show the snackbar that this
            // screen returns.
            startActivityForResult(intent, 1001)
            overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
        }
        this.findViewById<TextView>(R.id.link_text_login_register_sns_account).setOnClickListener {
            loginViewModel.requestSnsAccountRegistration()
        }
    }

    private fun setupFooter() {
        // Passing the container as root attaches the footer layout to it directly.
        LayoutInflater.from(this).inflate(
                R.layout.footer_login,
                findViewById(R.id.container_login_bottom_navigation_items)
        )
        val bottomNavigationItemsContainer =
                findViewById<ConstraintLayout>(R.id.container_login_bottom_navigation_items)
        bottomNavigationItemsContainer.setBackgroundColor(
                ContextCompat.getColor(this, R.color.baseWhite)
        )
        bottomNavigationItemsContainer.elevation =
                bottomNavigationItemsContainer.resources.getDimension(R.dimen.elevation_floating_bottom_area_for_top)

        val containerServices = findViewById<ConstraintLayout>(R.id.container_login_services)
        // Setting even an empty listener makes the container clickable, so taps on it are consumed
        // there.
        containerServices.setOnClickListener {
        }
    }

    /**
     * Card status sync is started before the root screen opens. This activity is not finished
     * here.
     */
    private fun navigateToRoot() {
        AnalyticsLogger.syncCardStatusAsync()
        RootActivity.start(this)
        overridePendingTransition(
                R.anim.activity_slide_in_left,
                R.anim.activity_slide_out_left
        )
    }

    /**
     * Returns true only when it handled the status by showing a dialog, which tells
     * handleLoginState to skip the common error handling.
     */
    private fun showInvalidAccountDialog(
            status: ApiStatus,
            contacts: List<ApiResponseBase.Contact>?
    ): Boolean {
        //            CONTACT ログイン画面でエラーが起きた場合は、ダイヤルインダイアログを表示する
        if (status == ApiStatus.Status200Code4001) {
            // Only the first contact and its first sub-contact are used. With a null or empty
            // list, the name and business time are null and the phone number is an empty string.
            val contact = if (contacts == null) null else contacts.firstOrNull()
            val subContact = contact?.subContacts?.firstOrNull()

            DialCallDialogFragment.newInstance(
                    ApiResultFactory.codeOf(status),
                    contact?.name,
                    subContact?.tel ?: "",
                    contact?.businessTime,
                    getString(R.string.account_invalid_dialog_title),
                    getString(R.string.account_invalid_dialog_message),
                    getString(R.string.contact),
                    getString(R.string.close),
                    false,
                    true
            ).show(supportFragmentManager, "FullScreenDialogBaseFragment")

            return true
        }
        return false
    }
}
