/*
 * Runs a card-details entry screen that collects a card number and, where shown, a PIN and a
 * birthday, checks them locally and hands them to InputCardInfoViewModel. setupViews picks one of
 * five tab states kept in selectedTab, and that state decides the error note text, the layout
 * margins, the card-number length rule and the tab type sent on submit. submitForm rebuilds the
 * validators and calls loadCardStatus. The ViewModel then answers through observers that call
 * registerPhysicalCard, then loadMailMagazineInfo, and finally open
 * CardRegisteredSettingsActivity. cardNumber and cardData.kgCd are shared by submitForm, the
 * observers and onPositiveClick, and both must be non-null before registration runs or the `!!`
 * calls throw.
 */
package jp.co.selvibex.wespo.activity

import app.analytics.ActivityExtraDelegate
import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import app.base.ScrollingToolbarActivity
import app.dialog.SimpleDialogFragment
import app.validation.FieldCoordinator
import app.validation.FixedLengthNumericRule
import app.validation.ValidateManager
import app.validation.ValidationRuleList
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.activity.BaseActivity.Companion.SnackbarState
import jp.co.selvibex.wespo.model.data.ListCardData
import jp.co.selvibex.wespo.view.ValidationEditText
import app.network.ApiStatus
import app.validation.ApiErrorResponse
import app.validation.ApiException as ApiStatusError
import app.validation.ErrorType
import app.validation.InputError
import app.viewmodel.BaseViewModel
import app.viewmodel.InputCardInfoViewModel
import java.util.Calendar

/**
 * カード情報入力画面
 */
class InputCardInfoActivity : ScrollingToolbarActivity(), TextWatcher {

    // Extra
    private val cardData by ActivityExtraDelegate<ListCardData.CardData>()
    /**
     * Chooses between the birthday tabs (true) and the point/JWEST or single-form layouts (false),
     * and is also passed to loadCardStatus on submit.
     */
    private val hasPin by ActivityExtraDelegate<Boolean>()

    // ViewModel
    private lateinit var inputCardInfoViewModel: InputCardInfoViewModel

    // 入力バリデータ
    private lateinit var validateManager: ValidateManager

    // 選択された誕生日
    private var birthYear: Int? = null
    /**
     * Holds the month exactly as DatePickerDialog reports it, zero-based, so January is 0. Every
     * place that shows or sends it adds one first. A null value means no birthday has been picked,
     * and isFormValid and submitForm rely on that.
     */
    private var birthMonth: Int? = null
    /**
     * Holds the day of month from the picker, already 1-based. It is cleared together with year
     * and month in clearInputs.
     */
    private var birthDay: Int? = null

    // カード番号
    private var cardNumber: String? = null

    // タブ状態: PINあり 登録済みカード
    private val TAB_PIN_REGISTERED = 1
    // タブ状態: PINあり 未登録カード
    private val TAB_PIN_UNREGISTERED = 2
    // タブ状態: PINなし JWESTカード紐付けなし
    private val TAB_NO_PIN_JWEST = 3
    // タブ状態: PINなし JWESTカード紐付けあり ポイントカードタブ
    private val TAB_POINT_CARD = 4
    // タブ状態: PINなし JWESTカード紐付けあり JWESTカードタブ
    private val TAB_JWEST_CARD = 5

    // 現在選択されているタブ
    private var selectedTab = 0

    // カード番号のバリデーションルール
    private val cardNumberRules = ValidationRuleList()

    // Pinのバリデーションルール
    private val pinRules = ValidationRuleList()


    /**
     * 初期化処理
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The base toolbar activity is set up before the layout is inflated, because setupViews
        // then sets the toolbar icon and title.
        super.onCreate(savedInstanceState)

        // レイアウト設定
        setContentView(R.layout.activity_input_card_info)

        // A fresh manager per activity; setupValidators clears it at the start of every submit, so
        // results never carry over between attempts.
        validateManager = ValidateManager()
        // Must exist before setupViews and before the observers below are attached.
        inputCardInfoViewModel = InputCardInfoViewModel.obtain(this)

        // Views are configured before any observer can fire, because the observer callbacks read
        // selectedTab and the view visibility set here.
        setupViews()

        // 通知を受けたらカード登録APIを呼ぶ
        inputCardInfoViewModel.observeInteger(this) { resultCode ->
            if (resultCode == null) return@observeInteger
            // A non-null integer from the ViewModel starts physical card registration with the
            // current kgCd and the cardNumber captured in submitForm or pushed by observeString.
            // If either is still null, the `!!` throws.
            inputCardInfoViewModel.registerPhysicalCard(cardData.kgCd!!, cardNumber!!)
        }

        // カードデータのkgCdを更新
        inputCardInfoViewModel.observeCardNumber(this) { kgCd ->
            if (kgCd == null) return@observeCardNumber

            // Overwrites the kgCd of the cardData extra in place, so later registration, mail
            // magazine loading and the settings screen all use the value from the ViewModel.
            cardData.kgCd = kgCd
        }

        // カード番号設定
        inputCardInfoViewModel.observeString(this) { cardNumber ->
            if (cardNumber == null) return@observeString

            // Replaces the number typed by the user with the one supplied by the ViewModel, and
            // that value is what registerPhysicalCard later sends.
            this.cardNumber = cardNumber
        }

        // 入力エラー表示の切り替え
        inputCardInfoViewModel.observeBoolean(this) { birthdayVerifyThirdFailed ->
            if (birthdayVerifyThirdFailed == null) return@observeBoolean

            // エラー注意書きを現在のタブの状態に更新
            refreshErrorNote()
            // refreshErrorNote runs first so the text matches selectedTab when the area appears.
            // Visibility must be set before refreshLayoutMargins, because getTabMargins reads this
            // same visibility to choose the margins.
            findViewById<LinearLayout>(R.id.inputCardInfoTabLayout).visibility = if (birthdayVerifyThirdFailed) View.VISIBLE else View.GONE
            // レイアウトのマージンを更新
            refreshLayoutMargins()
        }

        // カード登録後にメールマガジン情報を取得する
        inputCardInfoViewModel.registeredCardLiveData.observe(this) { cardNumber ->
            inputCardInfoViewModel.loadMailMagazineInfo(cardNumber, cardData.kgCd!!)
        }

        // カード登録完了後の設定画面へ遷移
        inputCardInfoViewModel.mailMagazineResultLiveData.observe(this) { mailMagazineInfo ->
            CardRegisteredSettingsActivity.start(this, cardData.kgCd!!, mailMagazineInfo.first, mailMagazineInfo.second, false, cardData.isEnabledShopCode)
            // Slide-left animation for moving forward to the settings screen, the mirror of the
            // slide-right used in finish.
            overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
        }

        // Maps the ViewModel load state to the progress indicator and the error display.
        inputCardInfoViewModel.observeLoadStateInActivity(this) { loadState ->
            if (loadState == null) return@observeLoadStateInActivity

            // Keeps a reference to the activity for getString inside the when block.
            val activity = this
            // Any other state leaves the screen unchanged.
            when (loadState) {
                // Shows the loading indicator while a request is running.
                BaseViewModel.LoadState.Loading -> showLoading()
                // Only the indicator is hidden on success; navigation is driven by the LiveData
                // observers above.
                BaseViewModel.LoadState.Success -> hideProgress()
                is BaseViewModel.LoadState.LoadFailure -> {
                    // Field errors and status 142 (duplicate registration) get screen-specific
                    // handling. Every other cause goes to handleCommonError.
                    val failureCause = loadState.cause
                    // The server's per-field errors are placed on the matching inputs by
                    // showValidationErrors.
                    if (failureCause is ApiErrorResponse) {
                        // Each error is shown under its matching input field.
                        showValidationErrors(failureCause.errors)
                    } else if (failureCause is ApiStatusError && failureCause.status == ApiStatus.Status200Code142) {
                        // 重複登録エラー
                        val fragment = SimpleDialogFragment.newInstance(
                            -1,
                            activity.getString(R.string.duplicate_card_register_dialog_title),
                            activity.getString(R.string.duplicate_card_register_dialog_message)
                        )
                        // Cannot be dismissed by back or outside tap. Its id -1 matches neither
                        // branch of onPositiveClick, so OK falls through to the base handler.
                        fragment.setCancelable(false)
                        // Shown through the support fragment manager with the tag
                        // "SimpleDialogFragment".
                        fragment.show(supportFragmentManager, "SimpleDialogFragment")
                    } else {
                        // Falls back to the shared handler in the base activity for any other
                        // failure.
                        handleCommonError(failureCause)
                    }
                    // Runs after whichever error branch was taken, so the indicator never stays on
                    // after a failure.
                    hideProgress()
                }
                else -> { }
            }
        }

        // 背景レイアウトタッチでキーボードを非表示にする
        findViewById<ConstraintLayout>(R.id.root).setOnTouchListener { _, _  ->
            hideKeyboard()
            // Returning false leaves the touch unconsumed, so child views still receive it after
            // the keyboard is hidden.
            false
        }
    }

    /**
     * Sets up the tab layout from hasPin and isLucuaCard. The hasPin path shows
     * birthday-registered and not-registered tabs. The isLucuaCard path shows point-card and JWEST
     * tabs, opening the one given by defaultTabFlag. Any other card hides the tab row and uses
     * TAB_NO_PIN_JWEST.
     */
    private fun setupViews() {
        // ナビゲーションアイコン設定
        setToolbarNavIcon(R.drawable.ic_icon_simple_close)

        // タイトル設定
        setToolbarTitleRes(R.string.input_card_info_title)

        // 電話番号タップ時の処理
        findViewById<TextView>(R.id.inputErrorTelNo).setOnClickListener {
            // 電話アプリを開く
            try {
                // Removes en-dash characters from the displayed number so the tel: URI holds only
                // the dialable part.
                val phoneNumber = getString(R.string.input_error_tel_no).replace("\u2013", "")
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
                // Throws ActivityNotFoundException when no app can handle the dial intent.
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // With no dialer installed, a negative snackbar is shown instead of a crash.
                showSnackbar(SnackbarState.Negative, getString(R.string.card_usage_restriction_app_not_found))
            }
        }

        // 登録ボタンイベント
        findViewById<TextView>(R.id.postButton).setOnClickListener {
            // The button is also enabled or disabled by isFormValid, but submitForm still
            // validates on its own.
            submitForm()
        }

        // A PIN card always starts on the birthday-registered tab.
        if (hasPin) {
            // PINがある場合
            switchBirthdayTab(isBirthdayActive = true)

            // 誕生日入力タブ
            findViewById<TextView>(R.id.leftTab).text = getString(R.string.input_card_info_birthday_registration)
            // Each tab click hides the error area before switching, so the margin refresh inside
            // the switch sees it as GONE and uses the no-error spacing.
            findViewById<TextView>(R.id.leftTab).setOnClickListener {
                findViewById<LinearLayout>(R.id.inputCardInfoTabLayout).visibility = View.GONE
                switchBirthdayTab(isBirthdayActive = true)
            }

            // 誕生日なしタブ
            findViewById<TextView>(R.id.rightTab).text = getString(R.string.input_card_info_not_birthday_registration)
            // Same order as the left tab, but it hides the birthday field.
            findViewById<TextView>(R.id.rightTab).setOnClickListener {
                findViewById<LinearLayout>(R.id.inputCardInfoTabLayout).visibility = View.GONE
                switchBirthdayTab(isBirthdayActive = false)
            }

            // 生年月日入力設定
            setupBirthdayInput()

            // PIN入力
            findViewById<ValidationEditText>(R.id.pinNumberInput).addTextWatcher(this)

        } else {
            // PINがない場合

            if (isLucuaCard()) {

                // An unknown or missing defaultTabFlag opens the point-card tab, the same as the
                // point-card value.
                when (cardData.defaultTabFlag) {
                    // Matches the point-card tab value.
                    resources.getInteger(R.integer.registration_point_card_tab) -> {
                        // ポイントカードタブ
                        switchTab(true)
                    }
                    // Only the JWEST tab value opens the JWEST tab.
                    resources.getInteger(R.integer.registration_jwest_card_tab) -> {
                        // JWESTカードタブ
                        switchTab(false)
                    }
                    else -> {
                        // ポイントカードタブ
                        switchTab(true)
                    }
                }

                // タブ表示テキストの切り替え
                findViewById<TextView>(R.id.leftTab).text = getString(R.string.input_card_info_point_registration)
                // Clicking the left tab returns to the point-card tab and clears every input.
                findViewById<TextView>(R.id.leftTab).setOnClickListener {
                    findViewById<LinearLayout>(R.id.inputCardInfoTabLayout).visibility = View.GONE
                    switchTab(true)
                }
                // Right tab switches to JWEST entry, which changes the hint, shows the image and
                // uses the JWEST length rule.
                findViewById<TextView>(R.id.rightTab).text = getString(R.string.input_card_info_jwest_registration)
                // Same order as the left tab, so the margins are computed with the error area
                // GONE.
                findViewById<TextView>(R.id.rightTab).setOnClickListener {
                    findViewById<LinearLayout>(R.id.inputCardInfoTabLayout).visibility = View.GONE
                    // Clicking the right tab moves to the JWEST tab and clears every input.
                    switchTab(false)
                }
            } else {
                // タブを非表示にする
                findViewById<LinearLayout>(R.id.tabLayout).visibility = View.GONE

                // PINなし JWESTカード紐付けなしの場合
                selectedTab = TAB_NO_PIN_JWEST

                // レイアウトのマージンを更新
                refreshLayoutMargins()
            }

            // PIN入力欄を非表示にする
            findViewById<ValidationEditText>(R.id.pinNumberInput).visibility = View.GONE

            // 生年月日入力設定
            setupBirthdayInput()
        }

        // カード番号入力
        findViewById<ValidationEditText>(R.id.cardNumberInput).addTextWatcher(this)
    }

    /**
     * フォームを送信するための設定
     */
    private fun submitForm() {

        // バリデーションルールを設定する
        setupValidators()

        // 登録先のタブ種別を設定
        val tabType = when (selectedTab) {
            // PINあり or PINなし かつ ポイントカード
            TAB_PIN_REGISTERED,
            TAB_PIN_UNREGISTERED,
            TAB_NO_PIN_JWEST,
            TAB_POINT_CARD -> {
                // Each PIN state and the single-form state send the point-card tab value.
                resources.getInteger(R.integer.registration_point_card_tab).toString()
            }
            // PINなし かつ JWESTカード
            TAB_JWEST_CARD -> {
                // Only TAB_JWEST_CARD sends the JWEST tab value.
                resources.getInteger(R.integer.registration_jwest_card_tab).toString()
            }
            else -> {
                // selectedTab 0, meaning no tab was ever set, also sends the point-card value.
                resources.getInteger(R.integer.registration_point_card_tab).toString()
            }
        }

        // Captures the typed number into the shared field, and registerPhysicalCard later reads
        // that field.
        findViewById<ValidationEditText>(R.id.cardNumberInput).let {
            cardNumber = it.text.toString()
        }
        // PINの取得
        val ecoPin = findViewById<ValidationEditText>(R.id.pinNumberInput).text.toString()

        // 生年月日の取得
        val birthdayInput = if (birthMonth == null) {
            // No birthday is sent when no month has been picked.
            null
        } else {
            // The API date layout comes from a string resource.
            val birthdayFormat = getString(R.string.birthday_api_format)
            // birthMonth is zero-based, so inc() turns the picker month into the calendar month
            // before two-digit padding.
            String.format(birthdayFormat, "$birthYear", String.format("%02d", birthMonth?.inc()), String.format("%02d", birthDay))
        }

        // 入力フィールドに値を設定
        val cardNumberFieldCoordinator = FieldCoordinator(findViewById(R.id.cardNumberInput))
        // The validator checks the captured string, not the live text.
        cardNumberFieldCoordinator.primaryValue = cardNumber
        // Validates the card number against the length rule just built in setupValidators.
        validateManager.validate(cardNumberFieldCoordinator, cardNumberRules)

        // PIN入力欄が表示されている場合
        if (findViewById<ValidationEditText>(R.id.pinNumberInput).visibility != View.GONE) {
            // Binds the PIN field so the validator can report errors on it.
            val ecoPinFieldCoordinator = FieldCoordinator(findViewById(R.id.pinNumberInput))
            // The PIN text is the value checked against the PIN length rule.
            ecoPinFieldCoordinator.primaryValue = ecoPin
            // Validates the PIN against pinRules.
            validateManager.validate(ecoPinFieldCoordinator, pinRules)
        }

        // 入力フィールドのバリデーション
        val validity = validateManager.result()

        // バリデーション成功時
        if (validity.first) {
            // Sends everything to the ViewModel. The PIN string is passed even when its field is
            // hidden, and birthdayInput may be null.
            inputCardInfoViewModel.loadCardStatus(cardData.kgCd!!, cardNumber!!, hasPin, tabType, ecoPin, birthdayInput)
        }
    }

    /**
     * Sets the note under the error area to the text for the current tab state. An unset
     * selectedTab falls back to the PIN-registered text.
     */
    private fun refreshErrorNote() {
        // resources.getString gets its id from a when expression over selectedTab.
        findViewById<TextView>(R.id.inputErrorNote).text = resources.getString(when (selectedTab) {
            // Text for the PIN card with a birthday being entered.
            TAB_PIN_REGISTERED -> {
                R.string.input_error_has_pin_registered_card_tab_description
            }
            // Text for the PIN card without a birthday.
            TAB_PIN_UNREGISTERED -> {
                R.string.input_error_has_pin_not_registered_card_tab_description
            }
            // Text for a card with no PIN and no tabs.
            TAB_NO_PIN_JWEST -> {
                R.string.input_error_not_has_pin_not_associated_jwest_card_tab_description
            }
            // Text for the point-card tab.
            TAB_POINT_CARD -> {
                R.string.input_error_not_has_pin_associated_jwest_card_point_card_tab_description
            }
            // Text for the JWEST tab.
            TAB_JWEST_CARD -> {
                R.string.input_error_not_has_pin_associated_jwest_card_jwest_card_tab_description
            }
            else -> {
                // Fallback text for an unset tab state.
                R.string.input_error_has_pin_registered_card_tab_description
            }
        })
    }

    /**
     * タブが持つ状態からレイアウトのマージンを取得する
     * @return first:登録ボタンの上margin second:エラー注意書きの上margin
     */
    private fun getTabMargins(): kotlin.Pair<Int, Int> {
        // タブの状態でマージンサイズを変更
        return when (selectedTab) {
            // PINあり or PINなし かつ ポイントカード
            TAB_PIN_REGISTERED,
            TAB_PIN_UNREGISTERED,
            TAB_NO_PIN_JWEST,
            TAB_POINT_CARD -> {
                // Point-type states use a 28dp note margin either way. The button margin is 40dp
                // when the error area is visible and 56dp when it is hidden.
                if (findViewById<LinearLayout>(R.id.inputCardInfoTabLayout).visibility == View.VISIBLE) {
                    // With the error area shown, the button sits 40dp below it.
                    Pair(resources.getDimensionPixelSize(R.dimen.margin_40dp), resources.getDimensionPixelSize(R.dimen.margin_28dp))
                } else {
                    // With no error area, the button gets 56dp of space.
                    Pair(resources.getDimensionPixelSize(R.dimen.margin_56dp), resources.getDimensionPixelSize(R.dimen.margin_28dp))
                }
            }
            // PINなし かつ JWESTカード
            TAB_JWEST_CARD -> {
                // For the JWEST tab with the error area shown, the button gets 40dp and the note
                // 0dp.
                if (findViewById<LinearLayout>(R.id.inputCardInfoTabLayout).visibility == View.VISIBLE) {
                    // With the error area shown, the note has no extra gap.
                    Pair(resources.getDimensionPixelSize(R.dimen.margin_40dp), resources.getDimensionPixelSize(R.dimen.margin_0dp))
                } else {
                    // With the error area hidden, the button margin drops to 0dp and the note
                    // keeps 28dp.
                    Pair(resources.getDimensionPixelSize(R.dimen.margin_0dp), resources.getDimensionPixelSize(R.dimen.margin_28dp))
                }
            }
            else -> {
                // selectedTab 0 gets zero margins on both.
                Pair(resources.getDimensionPixelSize(R.dimen.margin_0dp), resources.getDimensionPixelSize(R.dimen.margin_0dp))
            }
        }
    }

    /**
     * レイアウトのマージンを更新する
     */
    private fun refreshLayoutMargins() {
        // Depends on selectedTab and on the error area's visibility, so callers change those
        // first.
        val margins = getTabMargins()
        // first is the button's top margin.
        val buttonTopMargin = margins.first
        // second is the error note's top margin.
        val noteTopMargin = margins.second
        // Root view whose constraints are edited below.
        val mainLayout = findViewById<ConstraintLayout>(R.id.root)

        // 登録ボタンのマージンを変更
        ConstraintSet().apply {
            // Each ConstraintSet clones the live layout, so the second set below starts from the
            // margin this one applied and keeps it.
            clone(mainLayout)
            // Only the top margin of the post button is changed.
            setMargin(R.id.postButton, ConstraintSet.TOP, buttonTopMargin)
            // Writes the constraints back to the root layout.
            applyTo(mainLayout)
        }

        // エラー注意書きのマージンを変更
        ConstraintSet().apply {
            // Takes a fresh copy that already holds the new button margin.
            clone(mainLayout)
            // Only the top margin of the error note is changed.
            setMargin(R.id.inputErrorNote, ConstraintSet.TOP, noteTopMargin)
            // Writes the note margin back without undoing the button change.
            applyTo(mainLayout)
        }
    }

    /**
     * バリデーション設定
     */
    private fun setupValidators() {

        // Drops results from earlier submits before any new validate call.
        validateManager.clear()

        // カード番号の桁数を設定
        val fixedLength = when (selectedTab) {
            // PINあり or PINなし かつ ポイントカード
            TAB_PIN_REGISTERED,
            TAB_PIN_UNREGISTERED,
            TAB_NO_PIN_JWEST,
            TAB_POINT_CARD -> {
                // For point-type states the required length comes from the card's kaiinNoLength.
                cardData.kaiinNoLength
            }
            // PINなし かつ JWESTカード
            TAB_JWEST_CARD -> {
                // The JWEST tab uses a fixed length from resources instead of the card's length.
                resources.getInteger(R.integer.validation_fixed_length_jwest_number)
            }
            else -> {
                // An unset tab state also uses the card's length.
                cardData.kaiinNoLength
            }
        }
        // Rebuilt on every submit because the required length changes with the selected tab.
        if (cardNumberRules.size != 0) {
            // Removes the old length rule before the new one is added.
            cardNumberRules.clear()
        }
        // カード番号の桁数ルール
        cardNumberRules.add(FixedLengthNumericRule(fixedLength, fixedLength.toString(), true))

        // Pinのルールクリア
        if (pinRules.size != 0) {
            // Removes the old PIN rule before it is rebuilt.
            pinRules.clear()
        }
        // PINの桁数ルール
        val ecoPinFixedLength = resources.getInteger(R.integer.validation_fixed_length_pin_number)
        // The same resource as the length, turned into text.
        val ecoPinFixedLengthText = resources.getInteger(R.integer.validation_fixed_length_pin_number).toString()
        // The PIN rule does not change between tabs.
        pinRules.add(FixedLengthNumericRule(ecoPinFixedLength, ecoPinFixedLengthText))

        // 生年月日
        val birthdayFieldCoordinator = FieldCoordinator(findViewById(R.id.birthdayInput))
        // The birthday field goes to the manager with null rules. This runs before the card and
        // PIN checks in submitForm.
        validateManager.validate(birthdayFieldCoordinator, null)
    }

    /**
     * 生年月日入力ダイアログ表示
     */
    private fun showBirthdayPicker() {
        // Hides the keyboard, since the birthday field opens this picker on focus.
        hideKeyboard()
        // One snapshot of "now" is used for both date limits.
        val c = Calendar.getInstance()

        // エラーをクリアする
        findViewById<ValidationEditText>(R.id.birthdayInput).error = null
        // The listener stores the raw picker values and then re-evaluates the post button, because
        // birthday changes do not pass through the text watcher.
        val datePickerDialog = DatePickerDialog(this, R.style.DatePickerSpinner, { _, year, month, dayOfMonth ->
            // 選択された日付を保持して表示する
            birthYear = year
            // Kept zero-based; the display line below adds one.
            birthMonth = month
            // Day of month as the picker gives it.
            birthDay = dayOfMonth
            // Shows the date through the yyyymd format with the month made 1-based, so a pick of
            // month 0 shows as 1.
            findViewById<ValidationEditText>(R.id.birthdayInput).setText(String.format(getString(R.string.yyyymd), birthYear, birthMonth!!.inc(), birthDay))
            // Re-evaluates the post button now that a birthday exists.
            findViewById<TextView>(R.id.postButton).isEnabled = isFormValid()
        },
            birthYear ?: resources.getInteger(R.integer.initial_birthday_year),
            birthMonth ?: 0,
            birthDay ?: 1)

        // 生年月日の最大値と最小値を設定
        datePickerDialog.datePicker.maxDate = Calendar.getInstance().apply {
            set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        }.timeInMillis
        // The earliest selectable date is today minus min_birthday_year_subtraction years, on the
        // same month and day.
        datePickerDialog.datePicker.minDate = Calendar.getInstance().apply {
            set(c.get(Calendar.YEAR) - resources.getInteger(R.integer.min_birthday_year_subtraction), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        }.timeInMillis
        // The dialog cannot be dismissed by back or outside tap.
        datePickerDialog.setCancelable(false)
        // Opens the picker.
        datePickerDialog.show()
    }

    // EDIT TEXT on change
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    // EDIT TEXT on change
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    // EDIT TEXT on change
    override fun afterTextChanged(s: Editable?) {
        // 登録ボタン有効化/無効化
        findViewById<TextView>(R.id.postButton).isEnabled = isFormValid()
    }

    // 入力フィールドが有効か判定する
    private fun isFormValid(): Boolean {
        // カード番号が未入力の場合は無効
        if (findViewById<ValidationEditText>(R.id.cardNumberInput).text.toString().isEmpty()) return false
        // 生年月日入力欄が表示されていて、生年月日が未入力の場合は無効
        if (findViewById<ValidationEditText>(R.id.birthdayInput).visibility == View.VISIBLE && birthMonth == null) return false
        // PINが表示されている場合、PINが未入力の場合は無効
        if (findViewById<ValidationEditText>(R.id.pinNumberInput).visibility == View.VISIBLE && findViewById<ValidationEditText>(R.id.pinNumberInput).text.toString().isEmpty()) return false
        // Every shown field has a value.
        return true
    }


    /**
     * True when the card's kgCd equals the kg_cd_lucua_j11 string resource; only then are the
     * point and JWEST tabs shown.
     */
    private fun isLucuaCard() = cardData.kgCd == resources.getString(R.string.kg_cd_lucua_j11)

    /**
     * タブ切り替え処理　ポイントカード(PINなし） <-> JWESTカード（PINなし）
     *
     * @param isPointCard falseの場合は、JWESTカード
     */
    private fun switchTab(isPointCard: Boolean) {

        // ポイントカードの場合
        if (isPointCard) {
            // タブのレイアウト設定
            val leftTab = findViewById<TextView>(R.id.leftTab)
            // The left tab takes the selected style.
            styleTab(leftTab, true)

            // The right tab is the unselected one.
            val rightTab = findViewById<TextView>(R.id.rightTab)
            // The right tab takes the unselected style.
            styleTab(rightTab, false)

            // カード番号入力のHint変更
            findViewById<ValidationEditText>(R.id.cardNumberInput).hint = resources.getString(R.string.hint_card_number_required)

            // 画像を非表示にする
            findViewById<ImageView>(R.id.clickable).visibility = View.GONE

            // 選択されているタブの状態を更新
            selectedTab = TAB_POINT_CARD
        } else {
            // タブのレイアウト設定
            val leftTab = findViewById<TextView>(R.id.leftTab)
            // The left tab takes the unselected style.
            styleTab(leftTab, false)

            // The right tab is the selected one.
            val rightTab = findViewById<TextView>(R.id.rightTab)
            // The right tab takes the selected style.
            styleTab(rightTab, true)

            // カード番号入力のHint変更
            findViewById<ValidationEditText>(R.id.cardNumberInput).hint = resources.getString(R.string.hint_wester_number_required)

            // 画像を表示する
            findViewById<ImageView>(R.id.clickable).visibility = View.VISIBLE

            // 選択しているタブの状態を更新
            selectedTab = TAB_JWEST_CARD
        }

        // レイアウトのマージンを更新
        refreshLayoutMargins()

        // 入力フィールドをクリアする
        clearInputs()
    }

    /**
     * 選択状態が変更された場合のタブスタイリング
     */
    private fun styleTab(tab: TextView, isSelected: Boolean) {
        // Selected tabs use the selected background with white text; unselected tabs use the
        // unselected background with red text.
        if (isSelected) {
            // 選択中
            tab.background = getDrawable(R.drawable.bg_selected_tab_round)
            // White text for the selected tab.
            tab.setTextColor(ContextCompat.getColor(this@InputCardInfoActivity, R.color.cardInfoWhite))
        } else {
            // 未選択
            tab.background = getDrawable(R.drawable.bg_unselected_tab_round)
            // Red text for the unselected tab.
            tab.setTextColor(ContextCompat.getColor(this@InputCardInfoActivity, R.color.cardInfoRed))
        }
    }

    /**
     * バリデーションエラーを各入力フィールドに表示する
     * @param errors 発生したエラー
     */
    private fun showValidationErrors(errors: List<InputError>) {
        // Each error sets the error text on its own field, and a later error for the same field
        // replaces an earlier one. Error kinds other than the three below are ignored.
        errors.forEach { error ->
            when (error) {
                is InputError.IdError -> {
                    // The required reason shows the required message; any other reason shows a
                    // length message.
                    if (error.type == ErrorType.RequiredReason) {
                        findViewById<ValidationEditText>(R.id.cardNumberInput).error = getString(R.string.validation_error_required)
                    } else {
                        // The length message always uses kaiinNoLength, even on the JWEST tab
                        // where the local rule uses a different length.
                        findViewById<ValidationEditText>(R.id.cardNumberInput).error = getString(R.string.validation_error_numeric_fixed_length_zero_padding, cardData.kaiinNoLength.toString())
                    }
                }
                is InputError.PinError -> {
                    // The required reason shows the required message.
                    if (error.type == ErrorType.RequiredReason) {
                        findViewById<ValidationEditText>(R.id.pinNumberInput).error = getString(R.string.validation_error_required)
                    } else {
                        // Any other reason shows the fixed PIN length from resources.
                        findViewById<ValidationEditText>(R.id.pinNumberInput).error = getString(R.string.validation_error_numeric_fixed_length, resources.getInteger(R.integer.validation_fixed_length_pin_number).toString())
                    }
                }
                is InputError.BirthdayError -> {
                    // The required reason shows the required message.
                    if (error.type == ErrorType.RequiredReason) {
                        findViewById<ValidationEditText>(R.id.birthdayInput).error = getString(R.string.validation_error_required)
                    } else {
                        // Any other reason shows the general birthday message.
                        findViewById<ValidationEditText>(R.id.birthdayInput).error = getString(R.string.validation_error_birthday)
                    }
                }
                else -> {  }
            }
        }
    }

    /**
     * 生年月日タブ切り替え処理　生年月日登録あり <-> 生年月日登録なし
     *
     * @param isBirthdayActive falseの場合は、生年月日登録なしタブをアクティブにする
     */
    private fun switchBirthdayTab(isBirthdayActive: Boolean) {

        // 生年月日登録ありの場合
        if (isBirthdayActive) {
            // 生年月日入力フィールド レンダリング
            findViewById<ValidationEditText>(R.id.birthdayInput).visibility = View.VISIBLE

            // ボタンの状態を変更
            val leftTab = findViewById<TextView>(R.id.leftTab)
            // The left tab takes the selected style.
            styleTab(leftTab, true)
            // The right tab is the unselected one.
            val rightTab = findViewById<TextView>(R.id.rightTab)
            // The right tab takes the unselected style.
            styleTab(rightTab, false)

            // 選択しているタブの状態を更新
            selectedTab = TAB_PIN_REGISTERED
        } else {
            // 生年月日入力フィールド レンダリングなし
            findViewById<ValidationEditText>(R.id.birthdayInput).visibility = View.GONE

            // ボタンの状態を変更
            val leftTab = findViewById<TextView>(R.id.leftTab)
            // The left tab takes the unselected style.
            styleTab(leftTab, false)
            // The right tab is the selected one.
            val rightTab = findViewById<TextView>(R.id.rightTab)
            // The right tab takes the selected style.
            styleTab(rightTab, true)

            // 選択しているタブの状態を更新
            selectedTab = TAB_PIN_UNREGISTERED
        }

        // レイアウトのマージンを更新
        refreshLayoutMargins()

        // 入力フィールドをクリアする
        clearInputs()
    }

    /**
     * 生年月日設定
     */
    private fun setupBirthdayInput() {
        // The birthday is set only through the picker, never by typing.
        findViewById<ValidationEditText>(R.id.birthdayInput).disableInput()
        // Focus and click both open the picker, so it appears on the first tap and on focus from
        // other sources.
        findViewById<ValidationEditText>(R.id.birthdayInput).let {
            // The focus listener handles focus coloring and opens the picker.
            it.onFocusChangeListener = View.OnFocusChangeListener { view, gainFocus ->
                it.updateFocusColor(view, gainFocus)
                // The picker opens only when focus is gained, not when it is lost.
                if (gainFocus) {
                    // Opens the picker when the field gains focus.
                    showBirthdayPicker()
                }
            }

            // Opens the picker when the field is tapped.
            it.setOnClickListener {
                // Also opens the picker when the field is tapped while it already has focus.
                showBirthdayPicker()
            }
        }
    }

    /**
     * 入力フィールドをクリアする
     */
    private fun clearInputs() {
        // カード番号入力フィールドをクリア
        findViewById<ValidationEditText>(R.id.cardNumberInput).text?.clear()
        // Clears the card number error as well as its text.
        findViewById<ValidationEditText>(R.id.cardNumberInput).error = null

        // PIN入力フィールドをクリア
        findViewById<ValidationEditText>(R.id.pinNumberInput).text?.clear()
        // Clears the PIN error as well as its text.
        findViewById<ValidationEditText>(R.id.pinNumberInput).error = null

        // 誕生日入力フィールドをクリア
        findViewById<ValidationEditText>(R.id.birthdayInput).text?.clear()
        // Clears the birthday error as well as its text.
        findViewById<ValidationEditText>(R.id.birthdayInput).error = null
        // Resetting the stored date also makes submitForm send a null birthday and makes the
        // picker reopen on its default date.
        birthYear = null
        // A null month is what isFormValid and submitForm treat as "no birthday".
        birthMonth = null
        // The day is cleared with the year and month.
        birthDay = null
    }

    /**
     * Every way of closing this screen uses the slide-right animation, the reverse of forward
     * navigation.
     */
    override fun finish() {
        // Closes the screen through the base class first.
        super.finish()
        // Plays the slide-right animation as the screen closes.
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right)
    }

    /**
     * Dialog ids are compared against InputCardInfoViewModel.cardNumberLength and kgCdLength. The
     * first resubmits the whole form, the second registers the card directly, and any other id,
     * such as the duplicate dialog's -1, goes to the base class.
     */
    override fun onPositiveClick(dialogId: Int) {
        // OK on this dialog resends the whole form.
        if (dialogId == InputCardInfoViewModel.cardNumberLength) {
            // ダイアログOK押下時
            submitForm()
        } else if (dialogId == InputCardInfoViewModel.kgCdLength) {
            // ダイアログOK押下時
            inputCardInfoViewModel.registerPhysicalCard(cardData.kgCd!!, cardNumber!!)
        } else {
            // Any other dialog id is handled by the base class.
            super.onPositiveClick(dialogId)
        }
    }

    /**
     * Entry point for opening this screen from other screens.
     */
    companion object {
        /**
         * A null context does nothing. The extra keys "cardData" and "hasPin" have the same names
         * as the delegated properties that read them.
         */
        fun start(context: Context?, cardData: ListCardData.CardData, hasPin: Boolean) {
            // With a null context, no intent is built and nothing starts.
            context?.let {
                // Builds an explicit intent for this activity.
                val intent = Intent(context, InputCardInfoActivity::class.java)
                // The card data goes in under the key "cardData".
                intent.putExtra("cardData", cardData)
                // The PIN flag goes in under the key "hasPin".
                intent.putExtra("hasPin", hasPin)
                // Starts the activity from the given context.
                context.startActivity(intent)
            }
        }
    }
}
