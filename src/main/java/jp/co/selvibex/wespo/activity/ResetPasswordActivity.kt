/*
 * Collects a member number, nickname, birthday and a new password entered twice, checks them
 * locally, and asks ResetPasswordViewModel to reset the password. Any text change re-checks
 * whether all five fields are non-empty, and that result enables or disables the submit button.
 * The birthday is set only through a date picker. The picked year, zero-based month and day are
 * kept in fields and saved across activity recreation. On submit, the form is packed into
 * ResetPasswordData and run through one shared ValidateManager before the view model is called.
 * The view model's observers then show progress, map server errors onto fields, or finish with
 * snackbar extras for the caller.
 */
package jp.co.selvibex.wespo.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.ScrollView
import android.widget.TextView
import app.base.ScrollingToolbarActivity
import app.validation.ApiErrorResponse
import app.validation.ErrorType
import app.validation.InputError
import app.validation.FieldCoordinator
import app.validation.FixedLengthNumericRule
import app.validation.LabelRule
import app.validation.PasswordRuleSet
import app.validation.ValidateManager
import app.validation.ValidationRuleList
import app.viewmodel.BaseViewModel.LoadState
import app.viewmodel.ResetPasswordViewModel
import java.util.Calendar
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.ResetPasswordData
import jp.co.selvibex.wespo.view.ValidationEditText

/**
 * The activity is itself the TextWatcher, so one afterTextChanged handles edits in all five
 * inputs.
 */
class ResetPasswordActivity : ScrollingToolbarActivity(), TextWatcher {

    /**
     * Assigned in onCreate. Reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var resetPasswordViewModel: ResetPasswordViewModel
    private lateinit var inputMethodManager: InputMethodManager
    /**
     * A single instance is shared by initValidators and every validateData call, and validateData
     * reads its outcome through result().
     */
    private lateinit var validateManager: ValidateManager

    /**
     * Each coordinator wraps one input view. They are created in initValidators, so validateData
     * must not run before onCreate has finished.
     */
    private lateinit var kaiinNoCoordinator: FieldCoordinator
    private lateinit var birthdayCoordinator: FieldCoordinator
    private lateinit var newPasswordCoordinator: FieldCoordinator
    private lateinit var newPasswordConfirmCoordinator: FieldCoordinator

    // 生年月日にはDatePickerを設定する
    private fun setupBirthdayField() {
        val viewBirthday = findViewById<ValidationEditText>(ViewIds.birthdayInput)
        // Focus and click both open the picker. The focus listener only fires when focus changes,
        // so tapping a field that already has focus needs the click listener.
        viewBirthday.setOnFocusChangeListener { v, hasFocus ->
            viewBirthday.updateFocusColor(v, hasFocus)

            if (hasFocus) {
                showBirthdayPicker()
            }
        }
        viewBirthday.setOnClickListener {
            showBirthdayPicker()
        }
    }

    /**
     * Values as the DatePickerDialog reports them: the month is zero-based (0 means January). A
     * year of 0 means nothing has been picked yet, and showBirthdayPicker replaces it with a
     * default.
     */
    private var selectedBirthdayYear = 0
    private var selectedBirthdayMonth = 0
    private var selectedBirthdayDay = 0

    /**
     * Called once from onCreate. The rule lists are fields filled here, so calling this again
     * would add each rule a second time. The nickname field gets no coordinator.
     */
    private fun initValidators() {
        // This uses validateManager, so onCreate must create the manager before calling this
        // method.
        kaiinNoCoordinator = FieldCoordinator(findViewById(ViewIds.kaiinNoInput))
        newPasswordCoordinator = FieldCoordinator(findViewById(ViewIds.newPasswordInput))
        newPasswordConfirmCoordinator = FieldCoordinator(findViewById(ViewIds.newPasswordConfirmInput))
        birthdayCoordinator = FieldCoordinator(findViewById(ViewIds.birthdayInput))
        // 会員No.は固定長の数字のみを許可
        kaiinNoRule.add(
            FixedLengthNumericRule(
                resources.getInteger(R.integer.validation_fixed_length_app_kaiin_no),
                resources.getInteger(R.integer.validation_fixed_length_app_kaiin_no).toString(),
                true
            )
        )
        // パスワード確認用の文字列検証
        passwordConfirmRule.add(LabelRule(resources.getString(R.string.label_password)))

        // 生年月日はルールなしで検証する
        validateManager.validate(birthdayCoordinator, null)
    }

    /**
     * Property initializers run at construction, so these lists already exist when initValidators
     * adds to them, even though they are declared below it.
     */
    private val kaiinNoRule = ValidationRuleList()
    private val passwordRule = PasswordRuleSet()
    private val passwordConfirmRule = ValidationRuleList()

    private fun setupViews() {
        setToolbarNavIcon(2131230986)
        setToolbarTitleRes(R.string.reset_password_title)
        setupBirthdayField()
        // Each field registers this activity, so the button state follows every edit.
        findViewById<ValidationEditText>(ViewIds.kaiinNoInput).addTextWatcher(this)
        findViewById<ValidationEditText>(ViewIds.nickNameReset).addTextWatcher(this)
        findViewById<ValidationEditText>(ViewIds.birthdayInput).addTextWatcher(this)
        findViewById<ValidationEditText>(ViewIds.newPasswordInput).addTextWatcher(this)
        findViewById<ValidationEditText>(ViewIds.newPasswordConfirmInput).addTextWatcher(this)
        findViewById<TextView>(ViewIds.btnResetPassword).setOnClickListener {
            submitResetPassword()
        }
        // タッチ時にキーボードを隠す
        findViewById<ScrollView>(ViewIds.rootResetPassword).setOnTouchListener { _, _ ->
            hideKeyboard()
            false
        }
    }

    /**
     * This only tests for emptiness, and whitespace counts as filled. Format rules are applied on
     * submit, not here. Example: four filled fields and an empty nickname give false.
     */
    private fun isFormFilled(): Boolean {
        return findViewById<ValidationEditText>(ViewIds.kaiinNoInput).text.toString().isNotEmpty() &&
                findViewById<ValidationEditText>(ViewIds.nickNameReset).text.toString().isNotEmpty() &&
                findViewById<ValidationEditText>(ViewIds.birthdayInput).text.toString().isNotEmpty() &&
                findViewById<ValidationEditText>(ViewIds.newPasswordInput).text.toString().isNotEmpty() &&
                findViewById<ValidationEditText>(ViewIds.newPasswordConfirmInput).text.toString().isNotEmpty()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)

        // Order matters: the manager must exist before initValidators, and the views must have
        // listeners before the observers can deliver results.
        resetPasswordViewModel = ResetPasswordViewModel.getViewModel(this)
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        validateManager = ValidateManager()

        setupViews()
        initValidators()
        observeNewPassword()
        observeLoadState()
    }

    private fun observeNewPassword() {
        // A null value is ignored. Any non-null value is treated as success.
        resetPasswordViewModel.observePasswordUpdated(this) {
            if (it == null) return@observePasswordUpdated

            // 成功のSnackBarを表示
            val intent = Intent()
            intent.putExtra(
                "extra_snackbar_msg",
                getString(R.string.snackbar_msg_update_password)
            )
            intent.putExtra(
                "extra_snackbar_state",
                BaseActivity.Companion.SnackbarState.Positive
            )
            // The caller receives RESULT_OK with a message and a Positive state to show in its own
            // snackbar.
            setResult(Activity.RESULT_OK, intent)

            finish()
        }
    }

    private fun observeLoadState() {
        resetPasswordViewModel.observeLoadStateInActivity(this) {
            // Null states are skipped, and every other state is passed to handleUiEffect.
            if (it == null) return@observeLoadStateInActivity

            handleUiEffect(it)
        }
    }

    /**
     * Success only hides the progress; leaving the screen on success is handled by the
     * password-updated observer. States not matched here are ignored.
     */
    private fun handleUiEffect(effect: LoadState) {
        when (effect) {
            LoadState.Loading -> {
                showLoading()
            }
            LoadState.Success -> {
                hideProgress()
            }
            is LoadState.LoadFailure -> {
                // API validation errors are shown on the fields so the user can correct them and
                // resubmit. Other causes go to the shared handler. In both branches, the progress
                // indicator is then hidden.
                when (effect.cause) {
                    is ApiErrorResponse -> showValidationErrors(effect.cause.errors)
                    // その他の場合
                    else ->
                        handleCommonError(effect.cause)
                }

                hideProgress()
            }
            else -> Unit
        }
    }

    // 失敗のSnackBarを表示
    override fun showGenericError(cause: Throwable) {
        // Failure also returns RESULT_OK. The caller tells the two outcomes apart by the Negative
        // snackbar state and the error message.
        val intent = Intent()
        intent.putExtra(
            "extra_snackbar_msg",
            getString(R.string.snackbar_msg_update_error_password)
        )
        intent.putExtra(
            "extra_snackbar_state",
            BaseActivity.Companion.SnackbarState.Negative
        )
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // A missing key falls back to 0, the value that means no birthday has been picked.
        selectedBirthdayYear = savedInstanceState.getInt(STATE_KEY_SELECTED_BIRTHDAY_YEAR, 0)
        selectedBirthdayMonth = savedInstanceState.getInt(STATE_KEY_SELECTED_BIRTHDAY_MONTH, 0)
        selectedBirthdayDay = savedInstanceState.getInt(STATE_KEY_SELECTED_BIRTHDAY_DAY, 0)
        super.onRestoreInstanceState(savedInstanceState)
    }

    // 入力した生年月日を画面回転などに対応
    override fun onSaveInstanceState(outState: Bundle) {
        // These keys match the ones read in onRestoreInstanceState.
        outState.putInt(STATE_KEY_SELECTED_BIRTHDAY_YEAR, selectedBirthdayYear)
        outState.putInt(STATE_KEY_SELECTED_BIRTHDAY_MONTH, selectedBirthdayMonth)
        outState.putInt(STATE_KEY_SELECTED_BIRTHDAY_DAY, selectedBirthdayDay)
        super.onSaveInstanceState(outState)
    }

    override fun onPositiveClick(which: Int) {
        when (which) {
            // A positive click tagged with submitTag runs the same submit path as the button.
            // Other tags go to the base class.
            ResetPasswordViewModel.submitTag -> submitResetPassword()
            else -> super.onPositiveClick(which)
        }
    }

    private fun submitResetPassword() {
        val birthdayApiFormat = resources.getString(R.string.birthday_api_format)
        // The zero-based month gets 1 added, and month and day are zero-padded. For example, year
        // 1990, month 0, day 5 give "1990", "01", "05". If nothing was picked, the stored values
        // 0, 0, 0 give "0", "01", "00".
        val birthday = String.format(
            birthdayApiFormat,
            selectedBirthdayYear.toString(),
            String.format("%02d", (selectedBirthdayMonth + 1)),
            String.format("%02d", selectedBirthdayDay)
        )
        val data = ResetPasswordData().apply {
            kaiinNo = findViewById<ValidationEditText>(ViewIds.kaiinNoInput).text.toString()
            nickname = findViewById<ValidationEditText>(ViewIds.nickNameReset).text.toString()
            this.birthday = birthday
            newPassword = findViewById<ValidationEditText>(ViewIds.newPasswordInput).text.toString()
            newPasswordConfirm =
                findViewById<ValidationEditText>(ViewIds.newPasswordConfirmInput).text.toString()
        }

        // If validation fails, the view model is never called.
        if (!validateData(data)) {
            return
        }
        resetPasswordViewModel.resetPassword(data)
    }

    private fun showValidationErrors(errors: List<InputError>) {
        // Each server error is written onto its field's error. If two errors target the same
        // field, the later one replaces the earlier one. RequiredReason always gets the generic
        // required message, and other reasons get a message built from a configured length.
        errors.forEach {
            when (it) {
                is InputError.IdError -> {
                    findViewById<ValidationEditText>(ViewIds.kaiinNoInput).error =
                        when (it.type) {
                            is ErrorType.RequiredReason ->
                                resources.getString(R.string.validation_error_required)
                            else ->
                                String.format(
                                    resources.getString(R.string.validation_error_numeric_fixed_length_zero_padding),
                                    resources.getInteger(R.integer.validation_fixed_length_app_kaiin_no).toString(),
                                )
                        }
                }
                is InputError.NicknameError -> {
                    findViewById<ValidationEditText>(ViewIds.nickNameReset).error =
                        when (it.type) {
                            is ErrorType.RequiredReason ->
                                resources.getString(R.string.validation_error_required)
                            else ->
                                String.format(
                                    resources.getString(R.string.validation_error_half_width_alphanumeric_max_length),
                                    resources.getInteger(R.integer.validation_max_length_nickname).toString()
                                )
                        }
                }
                is InputError.NicknameAndMailAddressError -> {
                    // This error is shown on the nickname field, but its message uses the
                    // configured e-mail address length.
                    findViewById<ValidationEditText>(ViewIds.nickNameReset).error =
                        getString(
                            R.string.validation_error_half_width_alphanumeric_max_length,
                            resources.getInteger(R.integer.validation_max_length_email_address_60)
                                .toString()
                        )
                }
                is InputError.BirthdayError -> {
                    when (it.type) {
                        is ErrorType.RequiredReason ->
                            findViewById<ValidationEditText>(ViewIds.birthdayInput).error =
                                resources.getString(R.string.validation_error_required)
                        else ->
                            findViewById<ValidationEditText>(ViewIds.birthdayInput).error =
                                resources.getString(R.string.validation_error_birthday)
                    }
                }
                is InputError.NewPasswordError -> {
                    // A ConfirmMismatchReason is shown on the confirmation field, not on the
                    // new-password field.
                    when (it.type) {
                        is ErrorType.RequiredReason ->
                            findViewById<ValidationEditText>(ViewIds.newPasswordInput).error =
                                resources.getString(R.string.validation_error_required)

                        is ErrorType.ConfirmMismatchReason ->
                            findViewById<ValidationEditText>(ViewIds.newPasswordConfirmInput).error =
                                String.format(
                                    resources.getString(R.string.validation_error_confirm),
                                    resources.getString(R.string.label_password)
                                )
                        else ->
                            findViewById<ValidationEditText>(ViewIds.newPasswordInput).error =
                                resources.getString(R.string.validation_error_password)
                    }
                }
                else -> Unit
            }
        }
    }

    // 生年月日選択のポップアップ表示
    private fun showBirthdayPicker() {
        // The field opens a dialog instead of accepting typed text, so the soft keyboard is
        // dismissed first.
        this.hideKeyboard()
        val calendar: Calendar = Calendar.getInstance()

        // 未選択時は初期の年月日を設定する
        if (selectedBirthdayYear == 0) {
            // The default is January 1 of a configured year: month 0 is January in the zero-based
            // scheme.
            selectedBirthdayYear = resources.getInteger(R.integer.initial_birthday_year);
            selectedBirthdayMonth = 0;
            selectedBirthdayDay = 1;
        }
        // The dialog opens on the stored date. Picking a date stores the raw values and shows them
        // with month + 1 in the yyyymd format. Then the button state is refreshed.
        val datePicker = DatePickerDialog(
            this, R.style.DatePickerSpinner,
            { _, year, monthOfYear, dayOfMonth ->
                selectedBirthdayYear = year
                selectedBirthdayMonth = monthOfYear
                selectedBirthdayDay = dayOfMonth
                findViewById<ValidationEditText>(ViewIds.birthdayInput).setText(
                    String.format(
                        resources.getString(R.string.yyyymd),
                        selectedBirthdayYear,
                        (selectedBirthdayMonth + 1),
                        selectedBirthdayDay
                    )
                )
                // 入力状態に応じてボタンを活性化
                findViewById<TextView>(ViewIds.btnResetPassword).isEnabled = isFormFilled()
            },
            selectedBirthdayYear, // 年
            selectedBirthdayMonth, // 月
            selectedBirthdayDay, // 日
        )
        // The upper bound is today. Calendar.set keeps the current time of day, so the bound is
        // the current moment.
        datePicker.datePicker.maxDate = Calendar.getInstance().run {
            set(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            timeInMillis
        }
        // The lower bound is the same day a configured number of years earlier. For example, a
        // subtraction of 100 today gives the same date 100 years back.
        datePicker.datePicker.minDate = Calendar.getInstance().run {
            set(
                calendar.get(Calendar.YEAR) - (resources.getInteger(R.integer.min_birthday_year_subtraction)),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            timeInMillis
        }
        // Back or an outside tap will not dismiss the dialog, so the user must use its buttons.
        datePicker.setCancelable(false)
        datePicker.show()
    }

    /**
     * Only the member number and the two password coordinators are validated here. The nickname is
     * passed as the new password's secondary value for the password rules.
     */
    private fun validateData(data: ResetPasswordData): Boolean {
        // 会員No
        kaiinNoCoordinator.apply {
            primaryValue = data.kaiinNo
        }
        validateManager.validate(kaiinNoCoordinator, kaiinNoRule)

        // newPassword
        newPasswordCoordinator.apply {
            primaryValue = data.newPassword
            secondaryValue = data.nickname
        }
        validateManager.validate(newPasswordCoordinator, passwordRule)

        // newPasswordConfirm
        newPasswordConfirmCoordinator.apply {
            // The confirmation check compares the new password (primary) with the confirmation
            // (secondary) under passwordConfirmRule.
            primaryValue = data.newPassword
            secondaryValue = data.newPasswordConfirm
        }
        validateManager.validate(newPasswordConfirmCoordinator, passwordConfirmRule)

        // The first element of the manager's result pair is taken as the overall pass or fail.
        return validateManager.result().first
    }

    /**
     * This is empty because only afterTextChanged is needed.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * This runs after each edit in any of the five watched fields.
     */
    override fun afterTextChanged(s: Editable?) {
        // 入力状態に応じてボタンを活性化
        findViewById<TextView>(ViewIds.btnResetPassword).isEnabled = isFormFilled()
    }

    /**
     * Every exit path, including success and generic error, plays the slide-out-to-the-right
     * transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.activity_slide_in_right,
            R.anim.activity_slide_out_right
        )
    }

    companion object {
        /**
         * These keys are used only by onSaveInstanceState and onRestoreInstanceState for the
         * picked birthday parts.
         */
        private const val STATE_KEY_SELECTED_BIRTHDAY_YEAR = "birthdaySelectedYear"
        private const val STATE_KEY_SELECTED_BIRTHDAY_MONTH = "birthdaySelectedMonth"
        private const val STATE_KEY_SELECTED_BIRTHDAY_DAY = "birthdaySelectedDay"
    }
}
