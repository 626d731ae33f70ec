/*
 * Collects a mail address and a birthday, checks the address locally and sends both through
 * SendNicknameViewModel. onCreate creates the view model and ValidateManager before initUi wires
 * the fields and setupCoordinators builds the FieldCoordinators, an order the lateinit fields
 * depend on. The birthday comes only from a date picker, and its date is kept in selectedYear,
 * selectedMonth and selectedDay across recreation. The view model's load state drives the progress
 * display and the server-side field errors. A completed send opens SendNicknameCompleteActivity
 * with the entered address.
 */
package jp.co.selvibex.wespo.activity

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import app.base.ScrollingToolbarActivity
import app.validation.ApiErrorResponse
import app.validation.ErrorType
import app.validation.InputError
import app.validation.FieldCoordinator
import app.validation.ValidateManager
import app.validation.ValidationRuleList as ValidationListener
import app.viewmodel.BaseViewModel
import app.viewmodel.SendNicknameViewModel
import java.util.Calendar
import jp.co.selvibex.wespo.R
import kotlinx.android.synthetic.main.activity_send_nickname.*

class SendNicknameActivity : ScrollingToolbarActivity(), TextWatcher {
    companion object {
        private const val FRAGMENT_STATE_BIRTHDAY_SELECTED_YEAR = "birthdaySelectedYear"
        private const val FRAGMENT_STATE_BIRTHDAY_SELECTED_MONTH = "birthdaySelectedMonth"
        private const val FRAGMENT_STATE_BIRTHDAY_SELECTED_DAY = "birthdaySelectedDay"

        fun start(context: Context?) {
            context?.run {
                startActivity(Intent(this, SendNicknameActivity::class.java))
            }
        }
    }

    private val validationListener = ValidationListener()

    private lateinit var validateManager: ValidateManager
    private lateinit var mailAddressCoordinator: FieldCoordinator
    private lateinit var birthdayCoordinator: FieldCoordinator

    private lateinit var sendNicknameViewModel: SendNicknameViewModel

    private lateinit var inputMethodManager: InputMethodManager
    // Picker state. Month is zero-based, as DatePickerDialog reports it, and year 0 means no date
    // is set yet, which tells showBirthdayPicker to seed a default.
    private var selectedYear = 0
    private var selectedMonth = 0
    private var selectedDay = 0

    override fun afterTextChanged(editable: Editable?) {
        buttonSend.isEnabled = isFormFilled()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // nop.
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // nop.
    }

    private fun initUi() {
        setToolbarNavIcon(R.drawable.vector_drawable_ic_arrow_left_black)
        setToolbarTitle(getString(R.string.send_nickname_title))
        setupBirthdayInput()
        mailAddressInput.addTextWatcher(this)
        birthdayInput.addTextWatcher(this)
        buttonSend.setOnClickListener {
            // A failed local check stops here without sending; otherwise any earlier birthday
            // error is cleared before the request goes out.
            if (!validateMailAddress(mailAddressInput.text.toString())) return@setOnClickListener

            birthdayInput.error = null
            sendNickname()
        }
    }

    private fun setupBirthdayInput() {
        birthdayInput.setOnFocusChangeListener { editText, boolean ->
            birthdayInput.updateFocusColor(editText, boolean)
            if (!boolean) return@setOnFocusChangeListener

            showBirthdayPicker()
        }

        // Also opens the picker on click, so a tap on a field that already has focus and gets no
        // new focus event still shows it.
        birthdayInput.setOnClickListener {
            showBirthdayPicker()
        }
    }

    private fun showBirthdayPicker() {
        hideKeyboard()

        val currentCalendar = Calendar.getInstance()

        // Initialize once as display date
        if (selectedYear == 0) {
            // The default is the first of January (month 0, day 1) of the year in the
            // initial_birthday_year resource.
            selectedYear = resources.getInteger(R.integer.initial_birthday_year)
            selectedMonth = 0
            selectedDay = 1
        }

        val datePickerDialog = DatePickerDialog(
            this,
            R.style.DatePickerSpinner,
            DatePickerDialog.OnDateSetListener { _, year, month, day ->
                selectedYear = year
                selectedMonth = month
                selectedDay = day
                // Month is stored zero-based, so it is shown plus one; picking June 5 gives month
                // 5, and the text shows 6 and 5 in the yyyymd pattern.
                birthdayInput.setText(String.format(resources.getString(R.string.yyyymd), selectedYear, (selectedMonth + 1), selectedDay))
                buttonSend.isEnabled = isFormFilled()
            },
            selectedYear,
            selectedMonth,
            selectedDay
        )

        // The latest selectable date is today; only year, month and day are set, so the Calendar
        // keeps the current time of day.
        datePickerDialog.datePicker.maxDate =
            Calendar.getInstance()
                .apply {
                    set(
                        currentCalendar.get(Calendar.YEAR),
                        currentCalendar.get(Calendar.MONTH),
                        currentCalendar.get(Calendar.DAY_OF_MONTH)
                    )
                }
                .timeInMillis

        // The earliest selectable date is today minus the number of years in
        // min_birthday_year_subtraction, on the same month and day.
        datePickerDialog.datePicker.minDate =
            Calendar.getInstance()
                .apply {
                    set(
                        currentCalendar.get(Calendar.YEAR) - resources.getInteger(R.integer.min_birthday_year_subtraction),
                        currentCalendar.get(Calendar.MONTH),
                        currentCalendar.get(Calendar.DAY_OF_MONTH)
                    )
                }
                .timeInMillis

        datePickerDialog.setCancelable(false)
        datePickerDialog.show()
    }

    // Needs validateManager to exist, so it runs after onCreate creates it; the birthday
    // coordinator is validated once here, with no rule list.
    private fun setupCoordinators() {
        mailAddressCoordinator = FieldCoordinator(mailAddressInput)
        birthdayCoordinator = FieldCoordinator(birthdayInput)

        validateManager.validate(birthdayCoordinator, null)
    }

    // Copies the typed text into the coordinator, validates it with validationListener and returns
    // the first element of the manager's result as pass or fail.
    private fun validateMailAddress(mailAddress: String): Boolean {
        mailAddressCoordinator.primaryValue = mailAddress
        validateManager.validate(mailAddressCoordinator, validationListener)

        return validateManager.result().first
    }

    // Formats the date with the birthday_api_format resource and zero-pads month and day to two
    // digits: year 1990, month 5 and day 5 become "1990", "06" and "05".
    private fun sendNickname() {
        val birthdayText = String.format(
            resources.getString(R.string.birthday_api_format),
            selectedYear.toString(),
            String.format("%02d", selectedMonth + 1),
            String.format("%02d", selectedDay)
        )
        sendNicknameViewModel.sendNickName(mailAddressInput.text.toString(), birthdayText)
    }

    // Maps server-side errors onto the two fields. A RequiredReason type shows the required
    // message and any other type shows the field's format message, while errors of other kinds are
    // ignored.
    private fun showValidationErrors(errors: List<InputError>) {
        errors.forEach {
            if (it is InputError.EmailAddressError) {
                if (it.type is ErrorType.RequiredReason) {
                    mailAddressInput.error = resources.getString(R.string.validation_error_required)
                } else {
                    mailAddressInput.error = resources.getString(R.string.validation_error_email_address_60)
                }
            } else if (it is InputError.BirthdayError) {
                if (it.type is ErrorType.RequiredReason) {
                    birthdayInput.error = resources.getString(R.string.validation_error_required)
                } else {
                    birthdayInput.error = resources.getString(R.string.validation_error_birthday)
                }
            }
        }
    }

    // Sends again when the dialog's request code equals the view model's retry limit; other codes
    // go to the base handling.
    override fun onPositiveClick(requestCode: Int) {
        if (requestCode == SendNicknameViewModel.getRetryLimit()) {
            sendNickname()
        } else {
            super.onPositiveClick(requestCode)
        }
    }

    private fun isFormFilled(): Boolean {
        return mailAddressInput.text.toString().isNotEmpty() && birthdayInput.text.toString().isNotEmpty()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(FRAGMENT_STATE_BIRTHDAY_SELECTED_YEAR, selectedYear)
        outState.putInt(FRAGMENT_STATE_BIRTHDAY_SELECTED_MONTH, selectedMonth)
        outState.putInt(FRAGMENT_STATE_BIRTHDAY_SELECTED_DAY, selectedDay)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Missing keys read as 0, so a bundle without them leaves year 0, and the picker seeds its
        // default again.
        selectedYear = savedInstanceState.getInt(FRAGMENT_STATE_BIRTHDAY_SELECTED_YEAR, 0)
        selectedMonth = savedInstanceState.getInt(FRAGMENT_STATE_BIRTHDAY_SELECTED_MONTH, 0)
        selectedDay = savedInstanceState.getInt(FRAGMENT_STATE_BIRTHDAY_SELECTED_DAY, 0)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_send_nickname)

        // validateManager must exist before setupCoordinators runs, and the view model before the
        // observers below are registered.
        sendNicknameViewModel = SendNicknameViewModel.get(this)
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        validateManager = ValidateManager()

        initUi()
        setupCoordinators()
        // A non-null completion value opens the complete screen with the address still in the
        // field, sliding in from the top.
        sendNicknameViewModel.observe(this) { completed ->
            completed?.let {
                SendNicknameCompleteActivity.start(this, mailAddressInput.text.toString())
                overridePendingTransition(R.anim.activity_slide_in_top, R.anim.activity_slide_out_top)
            }
        }
        sendNicknameViewModel.observeLoadStateInActivity(this) { loadState ->
            loadState?.let {
                when (it) {
                    BaseViewModel.LoadState.Idle -> Unit
                    BaseViewModel.LoadState.Loading -> {
                        showLoading()
                    }
                    BaseViewModel.LoadState.Success -> {
                        hideProgress()
                    }
                    is BaseViewModel.LoadState.LoadFailure -> {
                        // An ApiErrorResponse goes to the field messages and any other failure
                        // goes to the base class's common error handling; the progress is hidden
                        // in both cases.
                        val e = it.cause
                        if (e is ApiErrorResponse) {
                            showValidationErrors(e.errors)
                        } else {
                            super.handleCommonError(e)
                        }
                        hideProgress()
                    }
                }
            }
        }
    }
}
