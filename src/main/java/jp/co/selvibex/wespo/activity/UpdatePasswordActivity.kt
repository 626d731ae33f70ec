/*
 * Lets the user change their password using three fields: current password, new password and
 * confirmation. The new and confirmation values are checked locally before
 * UpdatePasswordViewModel.updatePassword is called. The outcome goes back to the caller as an
 * activity result with a snackbar message and state. The activity is itself the TextWatcher for
 * all three fields and enables the footer button only while every field is filled. A submit can
 * come from that button or from a dialog's positive click whose actionId matches
 * UpdatePasswordViewModel.requestCode(). A non-null access token signals success. Load failures
 * either map server input errors onto the fields or go to handleCommonError, and showGenericError
 * closes the screen with a negative result.
 */
package jp.co.selvibex.wespo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.base.ScrollingToolbarActivity
import app.validation.ApiErrorResponse
import app.validation.ErrorType
import app.validation.InputError
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.activity.BaseActivity.Companion.SnackbarState
import jp.co.selvibex.wespo.view.ValidationEditText
import app.validation.FieldCoordinator
import app.validation.LabelRule
import app.validation.PasswordRuleSet
import app.validation.ValidateManager
import app.validation.ValidationRuleList
import app.viewmodel.BaseViewModel
import app.viewmodel.UpdatePasswordViewModel

class UpdatePasswordActivity : ScrollingToolbarActivity(), TextWatcher {
    companion object {
        fun start(activity: Activity?, requestCode: Int) {
            // The safe call means a null activity launches nothing. No extras are passed.
            activity?.startActivityForResult(Intent(activity, UpdatePasswordActivity::class.java), requestCode)
        }
    }

    private lateinit var updatePasswordViewModel: UpdatePasswordViewModel
    private lateinit var validateManager: ValidateManager
    private lateinit var newPasswordCoordinator: FieldCoordinator
    private lateinit var newPasswordConfirmCoordinator: FieldCoordinator
    /**
     * newPasswordHandler checks the new password. confirmPasswordHandler starts empty and gets its
     * LabelRule only in setupCoordinators, so that call must come before any validation.
     */
    private var newPasswordHandler = PasswordRuleSet()
    private var confirmPasswordHandler = ValidationRuleList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_password)

        updatePasswordViewModel = UpdatePasswordViewModel.create(this)
        validateManager = ValidateManager()

        // setupViews inflates the footer that holds passwordUpdateButton, which afterTextChanged
        // and the click listener look up. Coordinators are created afterwards, but that is fine
        // because the watchers touch only the button.
        setupViews()
        setupCoordinators()

        // パスワード更新完了
        updatePasswordViewModel.observeAccessToken(this) {
            // Null emissions are ignored. Any non-null token finishes with the success result.
            if (it == null) return@observeAccessToken
            finishActivity()
        }

        // LoadState
        updatePasswordViewModel.observeLoadStateInActivity(this) {
            if (it == null) return@observeLoadStateInActivity
            handleViewState(it)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { /* NOP */ }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /* NOP */ }

    override fun afterTextChanged(s: Editable?) {
        // Each edit in any of the three fields re-checks all of them, so clearing one field
        // disables the button again.
        findViewById<TextView>(ViewIds.passwordUpdateButton).isEnabled = isFormFilled()
    }

    override fun onPositiveClick(actionId: Int) {
        when (actionId) {
            // A dialog's positive action with the view model's request code resubmits the current
            // field values. Every other action id goes to the base class.
            UpdatePasswordViewModel.requestCode() -> submitForm()
            else -> super.onPositiveClick(actionId)
        }
    }

    /**
     * Overrides the base hook to set a RESULT_OK result with a Negative snackbar state and then
     * close the screen.
     */
    override fun showGenericError(cause: Throwable) {
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("extra_snackbar_msg", getString(R.string.snackbar_msg_update_error_password))
            putExtra("extra_snackbar_state", SnackbarState.Negative)
        })
        finish()
    }

    private fun setupViews() {
        // フッター
        setupFooter()

        // ツールバー
        setToolbarNavIcon(2131230986)

        // ツールバータイトル
        setToolbarTitleRes(R.string.update_password_title)

        // テキスト入力フィールド
        findViewById<ValidationEditText>(ViewIds.currentPasswordInput).addTextWatcher(this)
        findViewById<ValidationEditText>(ViewIds.newPasswordInput).addTextWatcher(this)
        findViewById<ValidationEditText>(ViewIds.newPasswordConfirmInput).addTextWatcher(this)
    }

    private fun setupFooter() {
        // Passing floatingBottomArea as the root attaches the footer to it. After this,
        // passwordUpdateButton can be found with findViewById.
        LayoutInflater.from(this).inflate(R.layout.footer_update_password, findViewById(ViewIds.floatingBottomArea))

        // 登録ボタン
        findViewById<TextView>(ViewIds.passwordUpdateButton).setOnClickListener {
            submitForm()
        }

        // フッター領域
        findViewById<ConstraintLayout>(ViewIds.floatingBottomArea).apply {
            setBackgroundColor(ContextCompat.getColor(this@UpdatePasswordActivity, R.color.baseWhite))
            elevation = resources.getDimension(R.dimen.elevation_floating_bottom_area_for_top)
        }

        // タップを吸収する
        findViewById<ConstraintLayout>(ViewIds.clickGuardLayout).setOnClickListener { }
    }

    private fun setupCoordinators() {
        newPasswordCoordinator = FieldCoordinator(findViewById(ViewIds.newPasswordInput))
        newPasswordConfirmCoordinator = FieldCoordinator(findViewById(ViewIds.newPasswordConfirmInput))
        // The rule's message comes from update_password_error. It is added once, because
        // setupCoordinators runs only from onCreate.
        confirmPasswordHandler.add(LabelRule(getString(R.string.update_password_error)))
    }

    private fun isFormFilled(): Boolean {
        return when {
            // toString() never returns null, so isNullOrEmpty acts as isEmpty here. Text made only
            // of spaces counts as filled.
            findViewById<ValidationEditText>(ViewIds.currentPasswordInput).text.toString().isNullOrEmpty() -> false
            findViewById<ValidationEditText>(ViewIds.newPasswordInput).text.toString().isNullOrEmpty() -> false
            findViewById<ValidationEditText>(ViewIds.newPasswordConfirmInput).text.toString().isNullOrEmpty() -> false
            else -> true
        }
    }

    private fun submitForm() {
        val currentPassword = findViewById<ValidationEditText>(ViewIds.currentPasswordInput).text.toString()
        val newPassword = findViewById<ValidationEditText>(ViewIds.newPasswordInput).text.toString()
        val confirmPassword = findViewById<ValidationEditText>(ViewIds.newPasswordConfirmInput).text.toString()

        // Only the new password and its confirmation are checked locally. The current password is
        // sent as typed, and errors about it come back as InputError.PasswordError.
        if (!validatePasswords(newPassword, confirmPassword)) {
            return
        }

        updatePasswordViewModel.updatePassword(currentPassword, newPassword, confirmPassword)
    }

    private fun validatePasswords(newPassword: String, confirmPassword: String): Boolean {
        newPasswordCoordinator.primaryValue = newPassword
        // Both validate calls run before result() is read, so a single submit checks both fields.
        validateManager.validate(newPasswordCoordinator, newPasswordHandler)

        // The confirmation coordinator gets the new password as primaryValue and the confirmation
        // as secondaryValue.
        newPasswordConfirmCoordinator.primaryValue = newPassword
        newPasswordConfirmCoordinator.secondaryValue = confirmPassword
        validateManager.validate(newPasswordConfirmCoordinator, confirmPasswordHandler)

        val result = validateManager.result()
        // The first element of the result pair decides whether updatePassword is called.
        return result.first
    }

    private fun handleViewState(state: BaseViewModel.LoadState) {
        when (state) {
            BaseViewModel.LoadState.Idle -> { /* NOP */ }
            BaseViewModel.LoadState.Loading -> showLoading()
            BaseViewModel.LoadState.Success -> hideProgress()
            is BaseViewModel.LoadState.LoadFailure -> {
                // An ApiErrorResponse puts per-field messages on the inputs. Any other cause goes
                // to handleCommonError. The progress is hidden in both cases.
                when (val cause = state.cause) {
                    is ApiErrorResponse -> showValidationErrors(cause.errors)
                    else -> handleCommonError(cause)
                }
                hideProgress()
            }
        }
    }

    private fun finishActivity() {
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("extra_snackbar_msg", getString(R.string.snackbar_msg_update_password))
            putExtra("extra_snackbar_state", SnackbarState.Positive)
        })
        finish()
    }

    private fun showValidationErrors(errors: List<InputError>) {
        errors.forEach {
            // For NewPasswordError, a required error goes on the new field, a confirm mismatch
            // goes on the confirmation field using the label_password text, and any other type
            // gets the generic password message on the new field. For PasswordError, a required
            // error goes on the current field, and any other type gets the mismatch message there.
            // Other error kinds are ignored. If two errors target the same field, the later one
            // overwrites the earlier.
            when (it) {
                is InputError.NewPasswordError -> {
                    when (it.type) {
                        is ErrorType.RequiredReason -> findViewById<ValidationEditText>(ViewIds.newPasswordInput).error = resources.getString(R.string.validation_error_required)
                        is ErrorType.ConfirmMismatchReason -> findViewById<ValidationEditText>(ViewIds.newPasswordConfirmInput).error = String.format(resources.getString(R.string.validation_error_confirm), resources.getString(R.string.label_password))
                        else -> findViewById<ValidationEditText>(ViewIds.newPasswordInput).error = resources.getString(R.string.validation_error_password)
                    }
                }
                is InputError.PasswordError -> {
                    when (it.type) {
                        is ErrorType.RequiredReason -> findViewById<ValidationEditText>(ViewIds.currentPasswordInput).error = resources.getString(R.string.validation_error_required)
                        else -> findViewById<ValidationEditText>(ViewIds.currentPasswordInput).error = resources.getString(R.string.validation_error_password_mismatch)
                    }
                }
                else -> { /* NOP */ }
            }
        }
    }
}
