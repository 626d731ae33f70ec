/*
 * Shows and drives a registration form for user details such as name, kana, birthday, gender,
 * address, phone, mail preferences and password. The activity reads its launch extras, creates a
 * RegisterUserInfoViewModel and observes it first, then wires the views. Each input pushes its
 * value into the view model through text watchers, dialogs or radio listeners. The view model
 * answers through LiveData: which mode to show, whether submit is enabled, validation errors,
 * looked-up addresses, load state and completion events. On completion the activity opens
 * CompleteUserInfoActivity, and after a confirm-birthday dialog it resubmits with a confirmation
 * flag.
 */
package jp.co.selvibex.wespo.activity

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.core.widget.NestedScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.lifecycle.Observer

import app.analytics.ActivityExtraDelegate
import app.analytics.AnalyticsLogger
import app.analytics.Gender
import app.analytics.MailReceiveType
import app.analytics.ReceiveStatus
import app.base.ScrollingToolbarActivity
import app.decoration.LinkClickMovementMethod
import app.dialog.SimpleDialogFragment
import util.normalizeText
import app.validation.ApiErrorResponse
import app.validation.InputError
import app.viewmodel.BaseViewModel
import app.viewmodel.RegisterUserInfoViewModel

import com.squareup.picasso.Picasso

import java.util.Calendar

import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.RegisterRewardInfo
import jp.co.selvibex.wespo.model.data.RegisteredUserInfo
import jp.co.selvibex.wespo.model.data.ZipCloudResponse
import jp.co.selvibex.wespo.view.ValidationEditText

/**
 * The base class supplies the toolbar, scrolling, loading indicator, keyboard and error helpers,
 * and the dialog callbacks overridden below.
 */
class RegisterUserInfoActivity : ScrollingToolbarActivity() {

    /** WESPO利用者かどうか。 */
    private val isWespoUser: Boolean by ActivityExtraDelegate()

    /** 遷移時に持ってきた利用者情報 */
    private val registeredInfo: RegisteredUserInfo? by ActivityExtraDelegate()

    /** 遷移時に持ってきた報酬情報 */
    private val rewardInfo: RegisterRewardInfo? by ActivityExtraDelegate()

    /**
     * Assigned in observeViewModel. Every listener installed by setupViews calls it, so it must be
     * set before any of them can fire.
     */
    private lateinit var registerUserInfoViewModel: RegisterUserInfoViewModel

    //region lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model is created and observed before the views are wired. Listeners set up in
        // setupViews read the lateinit view model. LiveData only delivers once the activity is
        // started, so observers such as the one that fills the form run after the views exist.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_user_info)
        observeViewModel()
        setupViews()
    }

    override fun finish() {
        // The slide-right pair is applied on every finish, so both back navigation and
        // programmatic finishes animate the same way.
        super.finish()
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right)
    }

    /**
     * Returns true only when the screen was opened for someone who is not a WESPO user. How a true
     * value blocks finishing is decided by the base class.
     */
    override fun shouldBlockFinish(): Boolean {
        return !isWespoUser
    }

    //endregion

    //region 入力

    interface TextChangeListener : TextWatcher {
        /**
         * Receives the full current text after every edit. Implementers only override this one
         * method, because the other two TextWatcher callbacks are no-ops.
         */
        fun onTextValueChanged(value: String)

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) {
            // A null Editable is dropped, so onTextValueChanged is never called with null.
            val text = s?.toString() ?: return
            onTextValueChanged(text)
        }
    }

    //endregion

    private fun setupViews() {
        // The same string resource is used for the toolbar and for the in-page title, so the two
        // always match.
        val titleRes = if (isWespoUser) R.string.input_user_info_title else R.string.input_user_info_title_dummy_id
        setToolbarTitleRes(titleRes)
        findViewById<TextView>(ViewIds.titleText).text = getString(titleRes)
        // Only WESPO users get a back arrow in the toolbar. For other users no navigation icon is
        // set here.
        if (isWespoUser) {
            setToolbarNavIcon(R.drawable.ic_nav_back_black)
        }

        setupFooter()

        // linkify tips launch login browser
        findViewById<TextView>(ViewIds.loginTipsText).apply {
            // All four tip texts are HTML with a URL filled in. LinkClickMovementMethod replaces
            // the default link handling, so a tap logs analytics and asks the view model for the
            // page instead of following the embedded href.
            text = Html.fromHtml(getString(R.string.input_user_info_tips2_login, "https://portal.example/"), Html.FROM_HTML_MODE_LEGACY)
            movementMethod = LinkClickMovementMethod().apply {
                setOnLinkClickListener { _, _ ->
                    AnalyticsLogger.trackUserDetailInputLoginTopTap()
                    // The URI arrives later through the loginUri observer, which opens it in a
                    // custom tab.
                    registerUserInfoViewModel.fetchLoginUri()
                }
            }
        }

        // linkify what is wespo id
        findViewById<TextView>(ViewIds.whatWesterIdText).apply {
            text = Html.fromHtml(getString(R.string.input_user_info_tips2_what_wester_id, "https://portal.example/"), Html.FROM_HTML_MODE_LEGACY)
            movementMethod = LinkClickMovementMethod().apply {
                setOnLinkClickListener { _, _ ->
                    AnalyticsLogger.trackUserDetailInputExplanationTopTap()
                    // The result comes back through the westerId observer, which opens it with
                    // openUrl.
                    registerUserInfoViewModel.fetchWhatWesterIdPage()
                }
            }
        }

        // linkify register wester tips
        findViewById<TextView>(ViewIds.registerTips1Text).apply {
            text = Html.fromHtml(getString(R.string.input_user_info_register_wester_tips1, "https://portal.example/"), Html.FROM_HTML_MODE_LEGACY)
            movementMethod = LinkClickMovementMethod().apply {
                setOnLinkClickListener { _, _ ->
                    AnalyticsLogger.trackUserDetailInputLoginBottomTap()
                    registerUserInfoViewModel.fetchLoginUri()
                }
            }
        }

        // linkify register wester tips 2
        findViewById<TextView>(ViewIds.registerTips2Text).apply {
            text = Html.fromHtml(getString(R.string.input_user_info_register_wester_tips2, "https://portal.example/"), Html.FROM_HTML_MODE_LEGACY)
            movementMethod = LinkClickMovementMethod().apply {
                setOnLinkClickListener { _, _ ->
                    AnalyticsLogger.trackUserDetailInputExplanationBottomTap()
                    registerUserInfoViewModel.fetchWhatWesterIdPage()
                }
            }
        }

        // The reward images load only when rewardInfo is present, presentation is on and the path
        // is non-empty. In every other case, including a missing extra, both image views are
        // hidden.
        rewardInfo?.let {
            if (it.isRewardPresentation && it.rewardImagePath.isNotEmpty()) {
                Picasso.get().load(it.rewardImagePath).into(findViewById<ImageView>(ViewIds.rewardImageView))
                Picasso.get().load(it.rewardImagePath).into(findViewById<ImageView>(ViewIds.rewardImageSubView))
            } else {
                findViewById<ImageView>(ViewIds.rewardImageView).isVisible = false
                findViewById<ImageView>(ViewIds.rewardImageSubView).isVisible = false
            }
        } ?: run {
            findViewById<ImageView>(ViewIds.rewardImageView).isVisible = false
            findViewById<ImageView>(ViewIds.rewardImageSubView).isVisible = false
        }

        // Ticking the agreement box switches the registration mode in the view model. The mode
        // observer then shows or hides the WESPO ID and password sections.
        findViewById<CheckBox>(ViewIds.agreeCheckBox).setOnCheckedChangeListener { _, checked -> registerUserInfoViewModel.selectMode(checked) }
        findViewById<TextView>(ViewIds.agreeToggleText).setOnClickListener {
            // The label toggles the box, and that goes through the same checked-change listener as
            // a direct tap.
            findViewById<CheckBox>(ViewIds.agreeCheckBox).apply { isChecked = !isChecked }
        }

        setupTextFields()
    }

    private fun setupFooter() {
        // The footer layout is added as a child of footerContainer, so the container's background
        // and elevation below apply around it.
        LayoutInflater.from(this)
                .inflate(R.layout.footer_register_user_info, findViewById<ConstraintLayout>(ViewIds.footerContainer))

        findViewById<ConstraintLayout>(ViewIds.footerContainer).apply {
            setBackgroundColor(ContextCompat.getColor(this@RegisterUserInfoActivity, R.color.baseWhite))
            elevation = resources.getDimension(R.dimen.elevation_floating_bottom_area_for_top)
        }
        // An empty click listener still makes the footer clickable, so taps on it are consumed and
        // do not reach views underneath.
        findViewById<ConstraintLayout>(ViewIds.footerArea).setOnClickListener { }

        findViewById<TextView>(ViewIds.submitButton).setOnClickListener {
            // The analytics event records whether the agreement box was ticked when submit was
            // pressed.
            AnalyticsLogger.trackUserDetailInputRegisterTap(findViewById<CheckBox>(ViewIds.agreeCheckBox).isChecked)
            registerUserInfoViewModel.submit()
        }
    }

    /** フォーカスが外れた時に入力値を整形する */
    private fun setupFocusTrim(editText: ValidationEditText) {
        // Runs only on losing focus. The normalized text is written back with setText, which fires
        // the field's text watcher, so the view model also gets the normalized value. A null text
        // stays null.
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) return@setOnFocusChangeListener
            editText.setText(editText.text?.toString()?.let { normalizeText(it) })
        }
    }

    private fun setupTextFields() {
        // Each text field follows the same pattern. A watcher mirrors every edit into its
        // view-model setter, and a focus trim normalizes the value on blur. The inner inputData
        // EditText gets a forward-focus target and a Next IME action, so the keyboard walks from
        // last name to first name, then last kana, then first kana.
        findViewById<ValidationEditText>(ViewIds.lastNameInput).apply {
            addTextWatcher(object : TextChangeListener {
                override fun onTextValueChanged(value: String) = registerUserInfoViewModel.setLastName(value)
            })
            setupFocusTrim(this)
            findViewById<EditText>(ViewIds.inputData).apply {
                // Qualified with the activity so the lookup searches the whole screen. A bare
                // findViewById inside this apply block would search only the current
                // ValidationEditText.
                nextFocusForwardId = this@RegisterUserInfoActivity.findViewById<ValidationEditText>(ViewIds.firstNameInput).id
                imeOptions = EditorInfo.IME_ACTION_NEXT
            }
        }
        findViewById<ValidationEditText>(ViewIds.firstNameInput).apply {
            addTextWatcher(object : TextChangeListener {
                override fun onTextValueChanged(value: String) = registerUserInfoViewModel.setFirstName(value)
            })
            setupFocusTrim(this)
            findViewById<EditText>(ViewIds.inputData).apply {
                nextFocusForwardId = this@RegisterUserInfoActivity.findViewById<ValidationEditText>(ViewIds.lastNameKanaInput).id
                imeOptions = EditorInfo.IME_ACTION_NEXT
            }
        }
        findViewById<ValidationEditText>(ViewIds.lastNameKanaInput).apply {
            addTextWatcher(object : TextChangeListener {
                override fun onTextValueChanged(value: String) = registerUserInfoViewModel.setLastNameKana(value)
            })
            setupFocusTrim(this)
            findViewById<EditText>(ViewIds.inputData).apply {
                nextFocusForwardId = this@RegisterUserInfoActivity.findViewById<ValidationEditText>(ViewIds.firstNameKanaInput).id
                imeOptions = EditorInfo.IME_ACTION_NEXT
            }
        }
        findViewById<ValidationEditText>(ViewIds.firstNameKanaInput).apply {
            addTextWatcher(object : TextChangeListener {
                override fun onTextValueChanged(value: String) = registerUserInfoViewModel.setFirstNameKana(value)
            })
            setupFocusTrim(this)
        }
        findViewById<ValidationEditText>(ViewIds.birthdayInput).apply {
            // Birthday, gender and prefecture cannot be typed into. They are filled only by the
            // picker or dialog, opened on focus and on click, so keyboard and touch navigation
            // both reach it.
            disableInput()
            setOnFocusChangeListener { v, hasFocus ->
                updateFocusColor(v, hasFocus)
                if (hasFocus) {
                    showBirthdayPicker()
                }
            }
            setOnClickListener {
                showBirthdayPicker()
            }
        }
        findViewById<ValidationEditText>(ViewIds.genderInput).apply {
            disableInput()

            // Labels and values are parallel arrays. The dialog index picks the label shown and
            // the integer sent to the view model. For example, item 1 sends genderValues[1].
            val maleFemaleAdapter = ArrayAdapter<String>(this@RegisterUserInfoActivity, android.R.layout.simple_spinner_dropdown_item)
            val labels = resources.getStringArray(R.array.gender_input_array)
            maleFemaleAdapter.addAll(labels.toList())
            val genderValues = resources.getIntArray(R.array.gender_array_value)

            setOnFocusChangeListener { v, hasFocus ->
                updateFocusColor(v, hasFocus)
                if (hasFocus) {
                    showGenderDialog(maleFemaleAdapter, genderValues)
                }
            }
            setOnClickListener { showGenderDialog(maleFemaleAdapter, genderValues) }
        }
        findViewById<ValidationEditText>(ViewIds.zipCodeInput).apply {
            addTextWatcher(object : TextChangeListener {
                override fun onTextValueChanged(value: String) {
                    registerUserInfoViewModel.setZipCode(value)
                }
            })
            // On blur, the zip code is sent for an address lookup. The result arrives through the
            // addresses observer, which fills prefecture and address.
            setOnFocusChangeListener { v, hasFocus ->
                updateFocusColor(v, hasFocus)
                if (!hasFocus) {
                    val zipCode = text?.toString() ?: return@setOnFocusChangeListener
                    registerUserInfoViewModel.fetchAddressFromZipCode(zipCode)
                }
            }
        }
        findViewById<ValidationEditText>(ViewIds.prefecturesInput).apply {
            disableInput()

            val adapter = ArrayAdapter<String>(this@RegisterUserInfoActivity, android.R.layout.simple_spinner_dropdown_item)
            // Prefecture labels are both shown and sent to the view model as strings. There is no
            // separate value array as there is for gender.
            adapter.addAll(resources.getStringArray(R.array.prefectures_input_array).toList())

            setOnFocusChangeListener { v, hasFocus ->
                updateFocusColor(v, hasFocus)
                if (hasFocus) {
                    showPrefectureDialog(adapter)
                }
            }
            setOnClickListener { showPrefectureDialog(adapter) }
        }
        findViewById<ValidationEditText>(ViewIds.addressInput).apply {
            addTextWatcher(object : TextChangeListener {
                override fun onTextValueChanged(value: String) = registerUserInfoViewModel.setAddress(value)
            })
            // Address fields are normalized on blur like the names. Phone and password fields are
            // not, so their text reaches the view model exactly as typed.
            setupFocusTrim(this)
        }
        findViewById<ValidationEditText>(ViewIds.addressDetailInput).apply {
            addTextWatcher(object : TextChangeListener {
                override fun onTextValueChanged(value: String) = registerUserInfoViewModel.setAddressDetail(value)
            })
            setupFocusTrim(this)
        }
        findViewById<ValidationEditText>(ViewIds.phoneNumberInput).apply {
            addTextWatcher(object : TextChangeListener {
                override fun onTextValueChanged(value: String) = registerUserInfoViewModel.setPhoneNumber(value)
            })
        }
        findViewById<RadioGroup>(ViewIds.magazineRadioGroup).apply {
            // Each radio id maps to one mail setting. Any other id, including the -1 a RadioGroup
            // reports when cleared, returns early, so the view model is left unchanged.
            setOnCheckedChangeListener { _, checkedId ->
                val mailType = when (checkedId) {
                    R.id.not_received_wester_magazine -> MailReceiveType.NotReceive
                    R.id.received_wester_magazine_html_and_text -> MailReceiveType.ReceiveHtmlAndTextMail
                    R.id.received_wester_magazine_text -> MailReceiveType.ReceiveTextMail
                    else -> return@setOnCheckedChangeListener
                }
                registerUserInfoViewModel.setMagazineSetting(mailType)
            }
        }
        findViewById<RadioGroup>(ViewIds.directMailRadioGroup).apply {
            setOnCheckedChangeListener { _, checkedId ->
                val status = when (checkedId) {
                    R.id.not_received_wester_direct_mail -> ReceiveStatus.NotReceive
                    R.id.received_wester_direct_mail -> ReceiveStatus.Receive
                    else -> return@setOnCheckedChangeListener
                }
                registerUserInfoViewModel.setDirectMailSetting(status)
            }
        }
        findViewById<ValidationEditText>(ViewIds.passwordInput).apply {
            addTextWatcher(object : TextChangeListener {
                override fun onTextValueChanged(value: String) = registerUserInfoViewModel.setPassword(value)
            })
        }
        findViewById<ValidationEditText>(ViewIds.passwordConfirmInput).apply {
            addTextWatcher(object : TextChangeListener {
                override fun onTextValueChanged(value: String) = registerUserInfoViewModel.setPasswordConfirm(value)
            })
        }
    }

    /**
     * 生年月日入力をセットするピッカーを表示する。
     */
    private fun showBirthdayPicker() {
        // The keyboard is hidden and any shown error on the field is cleared before the picker
        // opens.
        hideKeyboard()
        val birthdayText = findViewById<ValidationEditText>(ViewIds.birthdayInput).apply { error = null }

        val initialDate = Calendar.getInstance()
        // Starts from the parts already stored in the view model. Missing parts fall back to the
        // configured initial year, month index 0 (January) and day 1.
        val birthday = registerUserInfoViewModel.getBirthdayParts()
        DatePickerDialog(this, R.style.DatePickerSpinner, { _, year, month, dayOfMonth ->
            registerUserInfoViewModel.setBirthday(year, month, dayOfMonth)
            // DatePicker months are 0-based, so the display adds one. Picking 5 March 1990 calls
            // setBirthday(1990, 2, 5) and formats the text with 1990, 3, 5.
            birthdayText.setText(String.format(getString(R.string.yyyymd), year, month + 1, dayOfMonth))
        },
            birthday.first ?: resources.getInteger(R.integer.initial_birthday_year),
            birthday.second ?: 0,
            birthday.third ?: 1
        ).apply {
            // Limits selection to the range from 1 January 1900 up to today. The time of day on
            // each bound comes from the current clock, because only the date fields are
            // overwritten.
            datePicker.maxDate = Calendar.getInstance().apply {
                set(initialDate.get(Calendar.YEAR), initialDate.get(Calendar.MONTH), initialDate.get(Calendar.DAY_OF_MONTH))
            }.timeInMillis

            datePicker.minDate = Calendar.getInstance().apply {
                set(1900, 0, 1)
            }.timeInMillis

            // The dialog cannot be dismissed by back or an outside tap, so it closes only through
            // its own buttons.
            setCancelable(false)
        }.show()
    }

    private fun showGenderDialog(adapter: ArrayAdapter<String>, genderValues: IntArray) {
        hideKeyboard()
        // The currently shown label preselects its row. getPosition returns -1 for empty or
        // unknown text, and then no row is checked.
        val genderInput = findViewById<ValidationEditText>(ViewIds.genderInput).apply { error = null }
        AlertDialog.Builder(this)
            .setTitle(null)
            .setSingleChoiceItems(adapter, adapter.getPosition(genderInput.text?.toString())) { dialog, item ->
                val gender = genderValues.getOrNull(item) ?: 0
                registerUserInfoViewModel.setGender(gender)
                genderInput.setText(adapter.getItem(item))
                dialog.dismiss()
            }
            .setCancelable(false)
            .create()
            .show()
    }

    private fun showPrefectureDialog(adapter: ArrayAdapter<String>) {
        hideKeyboard()
        val prefectureInput = findViewById<ValidationEditText>(ViewIds.prefecturesInput).apply { error = null }
        AlertDialog.Builder(this)
                .setTitle(null)
                .setSingleChoiceItems(adapter, adapter.getPosition(prefectureInput.text?.toString())) { dialog, item ->
                    val selectedPrefecture = adapter.getItem(item) ?: ""
                    registerUserInfoViewModel.setPrefecture(selectedPrefecture)
                    prefectureInput.setText(selectedPrefecture)
                    dialog.dismiss()
                }
                .setCancelable(false)
                .create()
                .show()
    }

    private fun scrollToView(view: View?) {
        // Does nothing when no invalid view was found.
        view ?: return
        // Focus moves to the root layout first, which presumably keeps a focused field from
        // pulling the scroll position back.
        focusRootLayout()
        val offset = IntArray(2)
        view.getLocationInWindow(offset)
        val errorTextHeight = resources.getDimensionPixelSize(R.dimen.height_validation_edit_text_input_data)
        // Scrolls by the view's window Y minus the toolbar height and one input-row height, so the
        // field ends up just below the toolbar. For example, y = 900 with a 56 px toolbar and 48
        // px row scrolls by 796 px.
        scrollContentBy(0, offset[1] - errorTextHeight - resources.getDimensionPixelSize(R.dimen.height_toolbar))
    }

    private fun fillRegisteredInfo(info: RegisteredUserInfo?) {
        // Only non-empty values are written. The text watchers fire on setText, so the view model
        // receives the same values, except where noted below.
        info ?: return
        if (info.lastName.isNotEmpty()) {
            findViewById<ValidationEditText>(ViewIds.lastNameInput).setText(info.lastName)
        }
        if (info.firstName.isNotEmpty()) {
            findViewById<ValidationEditText>(ViewIds.firstNameInput).setText(info.firstName)
        }
        if (info.lastNameKana.isNotEmpty()) {
            findViewById<ValidationEditText>(ViewIds.lastNameKanaInput).setText(info.lastNameKana)
        }
        if (info.firstNameKana.isNotEmpty()) {
            findViewById<ValidationEditText>(ViewIds.firstNameKanaInput).setText(info.firstNameKana)
        }
        Gender.fromCode(info.genderValue).apply {
            // Nothing is written for NotSelected. Otherwise the gender's label resource is shown.
            if (this == Gender.NotSelected) return@apply
            // Gender and birthday fields have no text watcher, so setting their text here changes
            // only the display, not the view model.
            findViewById<ValidationEditText>(ViewIds.genderInput).setText(getString(nameRes))
        }
        // Expects at least eight characters laid out as year, month, day. For example, "19900305"
        // slices to 1990, 3 and 5, which then goes through the same display format as the picker.
        // Shorter strings leave the field untouched.
        info.birthday.takeIf { it.length >= 8 }?.let {
            String.format(
                    getString(R.string.yyyymd),
                    it.slice(0..3).toIntOrNull(),
                    it.slice(4..5).toIntOrNull(),
                    it.slice(6..7).toIntOrNull()
            )
        }?.let {
            findViewById<ValidationEditText>(ViewIds.birthdayInput).setText(it)
        }
        if (info.zipCode.isNotEmpty()) {
            findViewById<ValidationEditText>(ViewIds.zipCodeInput).setText(info.zipCode)
        }
        if (info.prefectures.isNotEmpty()) {
            findViewById<ValidationEditText>(ViewIds.prefecturesInput).setText(info.prefectures)
        }
        if (info.address.isNotEmpty()) {
            findViewById<ValidationEditText>(ViewIds.addressInput).setText(info.address)
        }
        if (info.addressDetail.isNotEmpty()) {
            findViewById<ValidationEditText>(ViewIds.addressDetailInput).setText(info.addressDetail)
        }
        // The mail address is written unconditionally, even when empty, and it is display-only
        // text.
        findViewById<TextView>(ViewIds.mailAddressText).text = info.mailAddress
        if (info.phoneNumber.isNotEmpty()) {
            findViewById<ValidationEditText>(ViewIds.phoneNumberInput).setText(info.phoneNumber)
        }

        // ラジオボタンの値は初期値を入れておく
        findViewById<RadioGroup>(ViewIds.magazineRadioGroup).check(R.id.received_wester_magazine_html_and_text)
        // check() fires each group's change listener, so these defaults also reach the view model.
        findViewById<RadioGroup>(ViewIds.directMailRadioGroup).check(R.id.received_wester_direct_mail)
    }

    /**
     * エラー表示をクリアする。
     *
     * @param rootView ViewGroup instance
     */
    private fun clearErrors(rootView: ViewGroup? = null) {
        // With no argument the search starts at the scroll view. Nested ViewGroups are walked
        // recursively. A ValidationEditText is matched before the ViewGroup case, so its own
        // children are not searched.
        val searchRoot = rootView ?: findViewById<NestedScrollView>(ViewIds.scrollView)
        searchRoot.children
                .forEach {
                    when (it) {
                        is ValidationEditText -> it.error = null
                        is ViewGroup -> clearErrors(rootView = it)
                    }
                }
    }

    /**
     * エラーが出ている一番上のViewを探す。
     */
    private fun findFirstInvalidView(rootView: ViewGroup? = null): View? {
        // Depth-first in child order, and the first ValidationEditText whose errorMessage view is
        // visible is returned. Children of a matching branch are searched before its later
        // siblings. Returns null when nothing shows an error.
        val searchRoot = rootView ?: findViewById<NestedScrollView>(ViewIds.scrollView)
        searchRoot.children.forEach {
            // An error counts as shown only while the inner errorMessage view is visible, not
            // merely because an error value was set.
            if (it is ValidationEditText && it.findViewById<TextView>(ViewIds.errorMessage).isVisible) return it
            if (it is ViewGroup) {
                val invalid = findFirstInvalidView(rootView = it)
                if (invalid != null) return invalid
            }
        }
        return null
    }

    /** 報酬イメージの表示を切り替える */
    private fun updateRewardImage() {
        // The main reward image shows only when presentation is on and the path is non-empty. The
        // sub image is always hidden. The DummyToWester mode does the opposite inline.
        findViewById<ImageView>(ViewIds.rewardImageView).isVisible = (rewardInfo?.isRewardPresentation == true) && (rewardInfo?.rewardImagePath?.isNotEmpty() == true)

        findViewById<ImageView>(ViewIds.rewardImageSubView).isVisible = false
    }

    /**
     * ViewModelを生成し、監視する。
     */
    private fun observeViewModel() {
        // create ViewModel
        registerUserInfoViewModel = RegisterUserInfoViewModel.create(this, isWespoUser, registeredInfo)

        // A null mode is ignored. Each mode sets visibility for the password section, the WESPO ID
        // section and the reward images, so switching modes back and forth fully overwrites the
        // previous layout state.
        registerUserInfoViewModel.mode.observe(this) { mode ->
            mode ?: return@observe
            when (mode) {
                RegisterUserInfoViewModel.RegisterMode.Wester -> {
                    // パスワード入力を表示
                    findViewById<ConstraintLayout>(ViewIds.wespoPasswordLayout).isVisible = true

                    // 新規WESPO ID取得の項目を表示
                    findViewById<ConstraintLayout>(ViewIds.westerIdLayout).isVisible = true
                    findViewById<TextView>(ViewIds.westerIdNoteText).isVisible = true

                    // パスワード入力ラベルを設定
                    findViewById<TextView>(ViewIds.passwordLabelText)
                            .text = getString(R.string.input_user_info_label_wester_id_password)

                    updateRewardImage()
                }

                RegisterUserInfoViewModel.RegisterMode.DummyToWester -> {
                    // 新規WESPO ID取得の項目を表示
                    findViewById<ConstraintLayout>(ViewIds.westerIdLayout).isVisible = true
                    // Same as Wester except that the ID note is hidden, the password label
                    // differs, the reward moves to the sub image and the WESPO password section is
                    // hidden.
                    findViewById<TextView>(ViewIds.westerIdNoteText).isVisible = false

                    // パスワード入力ラベルを設定
                    findViewById<TextView>(ViewIds.passwordLabelText)
                        .text = getString(R.string.input_user_info_label_new_wester_id_password)

                    // 報酬イメージのセット
                    findViewById<ImageView>(ViewIds.rewardImageSubView).isVisible = (rewardInfo?.isRewardPresentation == true) && (rewardInfo?.rewardImagePath?.isNotEmpty() == true)

                    // WESPOのパスワード入力を非表示
                    findViewById<ConstraintLayout>(ViewIds.wespoPasswordLayout).isVisible = false

                }

                RegisterUserInfoViewModel.RegisterMode.WespoUpdate -> {
                    // WESPO利用者の情報更新モード
                    findViewById<ConstraintLayout>(ViewIds.wespoPasswordLayout).isVisible = true
                    // Update mode leaves westerIdNoteText and the password label as they were last
                    // set, and only hides the ID section.
                    findViewById<ConstraintLayout>(ViewIds.westerIdLayout).isVisible = false

                    updateRewardImage()

                }
            }
        }
        // An explicit Observer object is used so the observer can remove itself. The form is
        // filled from the first non-null value only, and later emissions do not overwrite what the
        // user has typed.
        registerUserInfoViewModel.userInfo.observe(this, object : Observer<RegisteredUserInfo> {
            override fun onChanged(value: RegisteredUserInfo?) {
                value ?: return
                registerUserInfoViewModel.userInfo.removeObserver(this)
                fillRegisteredInfo(value)
            }
        })

        // The submit button's enabled state follows the view model's canSubmit value.
        registerUserInfoViewModel.canSubmit.observe(this) { canSubmit ->
            findViewById<TextView>(ViewIds.submitButton).isEnabled = canSubmit
        }

        // After a first submit succeeds, the user is asked to confirm the birthday. The answer
        // arrives in onPositiveClick or onNegativeClick with REQUEST_CONFIRM_BIRTHDAY as the
        // request code.
        registerUserInfoViewModel.registerComplete.observe(this) {
            SimpleDialogFragment.newInstance(REQUEST_CONFIRM_BIRTHDAY,
                getString(R.string.confirm_birthday_title),
                getString(R.string.confirm_birthday_message),
                getString(R.string.confirm_birthday_positive),
                getString(R.string.confirm_birthday_negative)).apply {
                // Not cancelable, so the flow continues only through one of the two buttons.
                isCancelable = false
                show(supportFragmentManager, "SimpleDialogFragment")
            }
        }

        // An empty list clears errors on every field. A non-empty list only sets errors on its
        // listed fields, so other fields keep whatever error they already show.
        registerUserInfoViewModel.errors.observe(this) { errors ->
            // エラーがない時はErrorを非表示にして抜ける
            if (errors.isEmpty()) {
                clearErrors()
                return@observe
            }

            // エラーがある項目にエラーメッセージを表示する
            errors.forEach {
                when (it) {
                    RegisterUserInfoViewModel.FieldRule.LastNameRule -> findViewById<ValidationEditText>(ViewIds.lastNameInput)
                    RegisterUserInfoViewModel.FieldRule.FirstNameRule -> findViewById<ValidationEditText>(ViewIds.firstNameInput)
                    RegisterUserInfoViewModel.FieldRule.LastNameKanaRule -> findViewById<ValidationEditText>(ViewIds.lastNameKanaInput)
                    RegisterUserInfoViewModel.FieldRule.FirstNameKanaRule -> findViewById<ValidationEditText>(ViewIds.firstNameKanaInput)
                    RegisterUserInfoViewModel.FieldRule.ZipCodeRule -> findViewById<ValidationEditText>(ViewIds.zipCodeInput)
                    RegisterUserInfoViewModel.FieldRule.AddressRule -> findViewById<ValidationEditText>(ViewIds.addressInput)
                    RegisterUserInfoViewModel.FieldRule.AddressDetailRule -> findViewById<ValidationEditText>(ViewIds.addressDetailInput)
                    RegisterUserInfoViewModel.FieldRule.PhoneNumberRule -> findViewById<ValidationEditText>(ViewIds.phoneNumberInput)
                    RegisterUserInfoViewModel.FieldRule.PasswordRule -> findViewById<ValidationEditText>(ViewIds.passwordInput)
                    RegisterUserInfoViewModel.FieldRule.PasswordConfirmRule -> findViewById<ValidationEditText>(ViewIds.passwordConfirmInput)
                    else -> null
                }?.error = it.message
            }
            // After marking the fields, the topmost field with a visible error is scrolled into
            // view.
            scrollToView(findFirstInvalidView())
        }

        // A newly issued ID goes to the completion screen. The update path below opens the same
        // screen without an ID.
        registerUserInfoViewModel.registeredWesterId.observe(this) { wesId ->
            CompleteUserInfoActivity.startWithWesterId(this, wesId)
            overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
        }

        registerUserInfoViewModel.updateDone.observe(this) {
            CompleteUserInfoActivity.start(this)
            overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
        }

        // 住所の自動入力
        registerUserInfoViewModel.addresses.observe(this) { addresses ->
            val address: ZipCloudResponse.Address = addresses.firstOrNull() ?: return@observe
            address.address1.takeIf { it.isNotEmpty() }?.let {
                findViewById<ValidationEditText>(ViewIds.prefecturesInput).setText(it)
                registerUserInfoViewModel.setPrefecture(it)
            }
            address.address2.takeIf { it.isNotEmpty() }?.let {
                findViewById<ValidationEditText>(ViewIds.addressInput).setText(it)
            }
        }

        registerUserInfoViewModel.loginUri.observe(this) { openCustomTab(it) }
        registerUserInfoViewModel.westerId.observe(this) {
            // Null or empty values are ignored, and anything else is opened as a URL.
            if (it.isNullOrEmpty()) return@observe
            openUrl(it)
        }

        // Progress is hidden on success and on failure. An ApiErrorResponse is shown as per-field
        // errors, and any other failure goes to the base class's common handler. Other load states
        // are ignored.
        registerUserInfoViewModel.observeLoadStateInActivity(this) {
            when (it) {
                BaseViewModel.LoadState.Loading -> showLoading()
                BaseViewModel.LoadState.Success -> hideProgress()
                is BaseViewModel.LoadState.LoadFailure -> {
                    hideProgress()
                    val e = it.cause
                    if (e is ApiErrorResponse) showValidationErrors(e.errors) else handleCommonError(e)
                }
                else -> Unit
            }
        }
    }

    /**
     * Maps server-side errors onto fields. Unlike the local rules, these also cover birthday and
     * gender. The three address errors map to prefecture, address and address detail in that
     * order.
     */
    private fun showValidationErrors(list: List<InputError>) {
        list.forEach {
            when (it) {
                is InputError.LastNameError -> findViewById<ValidationEditText>(ViewIds.lastNameInput)
                is InputError.FirstNameError -> findViewById<ValidationEditText>(ViewIds.firstNameInput)
                is InputError.LastNameKanaError -> findViewById<ValidationEditText>(ViewIds.lastNameKanaInput)
                is InputError.FirstNameKanaError -> findViewById<ValidationEditText>(ViewIds.firstNameKanaInput)
                is InputError.BirthdayError -> findViewById<ValidationEditText>(ViewIds.birthdayInput)
                is InputError.GenderError -> findViewById<ValidationEditText>(ViewIds.genderInput)
                is InputError.ZipCodeError -> findViewById<ValidationEditText>(ViewIds.zipCodeInput)
                is InputError.Address1Error -> findViewById<ValidationEditText>(ViewIds.prefecturesInput)
                is InputError.Address2Error -> findViewById<ValidationEditText>(ViewIds.addressInput)
                is InputError.Address3Error -> findViewById<ValidationEditText>(ViewIds.addressDetailInput)
                is InputError.TelNo1Error -> findViewById<ValidationEditText>(ViewIds.phoneNumberInput)
                is InputError.PasswordError -> findViewById<ValidationEditText>(ViewIds.passwordInput)
                else -> null
            }?.error = it.message
        }
        // Scrolls to the first field showing an error, the same way as for local validation.
        scrollToView(findFirstInvalidView())
    }

    override fun onPositiveClick(requestCode: Int) {
        if (requestCode == REQUEST_CONFIRM_BIRTHDAY) {
            // Resubmits with the confirmation flag after the user accepts the birthday dialog.
            registerUserInfoViewModel.submit(true)
        } else {
            super.onPositiveClick(requestCode)
        }
    }

    override fun onNegativeClick(requestCode: Int) {
        // Declining leaves the user on the form with nothing sent.
        if (requestCode == REQUEST_CONFIRM_BIRTHDAY) {
            // nop
        } else {
            super.onNegativeClick(requestCode)
        }
    }

    companion object {

        /**
         * Request code that ties the birthday dialog to these two callbacks. Any other code goes
         * to the base class.
         */
        private const val REQUEST_CONFIRM_BIRTHDAY = 100

        fun start(context: Context?,
                  isWespoUser: Boolean,
                  userInfo: RegisteredUserInfo?,
                  rewardInfo: RegisterRewardInfo?) {
            // A null context starts nothing.
            context ?: return
            context.startActivity(Intent(context, RegisterUserInfoActivity::class.java).apply {
                // The extra keys are the same strings as the property names declared with
                // ActivityExtraDelegate at the top of the class.
                putExtra("isWespoUser", isWespoUser)
                putExtra("registeredInfo", userInfo)
                putExtra("rewardInfo", rewardInfo)
            })
        }
    }
}
