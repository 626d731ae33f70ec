/*
 * Holds the state of a user-info entry screen that either registers an account (modes
 * DummyToWester and Wester) or updates an existing one (WespoUpdate). create seeds the mode and a
 * RegisteredUserInfo. The setters change that object in place and re-post it, which, along with
 * mode and password changes, makes the _canSubmit mediator re-run updateCanSubmit. submit checks
 * the birthday, then routes by mode to registerWesterAccount or updateWespoAccount; each of these
 * runs buildValidationErrors first and calls the repository only when the list is empty. Results
 * and failures are published through loadState and the result LiveData fields.
 */
package app.viewmodel

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication.Companion.getAppContext
import jp.co.selvibex.wespo.model.data.RegisteredUserInfo
import jp.co.selvibex.wespo.model.data.WespoUserInfo
import jp.co.selvibex.wespo.model.data.WesterUserInfo
import jp.co.selvibex.wespo.model.data.ZipCloudResponse
import kotlinx.coroutines.launch
import app.validation.MaxKanaLengthValidator
import app.validation.MaxLengthValidator
import app.validation.NumericFixedLengthValidator
import app.validation.NumericMaxLengthValidator
import app.validation.PasswordFormatValidator
import app.validation.ValidationRule
import app.repository.AccountRepository
import app.repository.MailMagazineRepository
import app.repository.RenderingInfoRepository
import app.analytics.Gender
import app.analytics.MailReceiveType
import app.analytics.ReceiveStatus
import app.util.Logger

/**
 * ユーザー情報入力・編集画面の ViewModel
 *
 * WESPO 会員登録（ウェスター登録）・ダミーウェスター登録・ユーザー情報編集の3つのフローに対応しています。
 */
class RegisterUserInfoViewModel : BaseViewModel() {

    /**
     * Chosen in create and changed only through selectMode. It decides whether a password is
     * required in updateCanSubmit and which submit path runs: both DummyToWester and Wester
     * register, and WespoUpdate updates.
     */
    enum class RegisterMode {
        /**
         * WESPO 会員登録（ウェスター登録）
         */
        DummyToWester,

        /**
         * ユーザー情報編集（いわゆるウェスポ更新）
         */
        WespoUpdate,

        /**
         * ウェスター登録
         */
        Wester,
    }

    /**
     * One entry per checked field. rule is the validator that buildValidationErrors runs, and
     * message is the error text, already formatted with the limit read from resources. The screen
     * receives these objects through errors and can match on them to mark the failing field.
     */
    sealed class FieldRule(val rule: ValidationRule?, val message: String) {
        /**
         * Kotlin objects are built on first access, so the resources are read through
         * getAppContext at that point. The application context must be available before the first
         * validation or before errors is read.
         */
        object LastNameRule : FieldRule(
                MaxLengthValidator(
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_name),
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_name).toString()
                ),
                getAppContext().resources.getString(
                        R.string.validation_error_full_max_length,
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_name)
                )
        )
        object FirstNameRule : FieldRule(
                MaxLengthValidator(
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_name),
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_name).toString()
                ),
                getAppContext().resources.getString(
                        R.string.validation_error_full_max_length,
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_name)
                )
        )
        object LastNameKanaRule : FieldRule(
                MaxKanaLengthValidator(
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_name_kana),
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_name_kana).toString()
                ),
                getAppContext().resources.getString(
                        R.string.validation_error_full_kana_max_length,
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_name_kana)
                )
        )
        object FirstNameKanaRule : FieldRule(
                MaxKanaLengthValidator(
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_name_kana),
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_name_kana).toString()
                ),
                getAppContext().resources.getString(
                        R.string.validation_error_full_kana_max_length,
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_name_kana)
                )
        )
        /**
         * The validator takes no length here, but the message is formatted with the zip code
         * length resource. Changing the length therefore means keeping the validator and the
         * resource in step.
         */
        object ZipCodeRule : FieldRule(
                NumericFixedLengthValidator(),
                getAppContext().resources.getString(
                        R.string.validation_error_numeric_fixed_length,
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_zip_code).toString()
                )
        )
        object AddressRule : FieldRule(
                MaxLengthValidator(
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_address),
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_address).toString()
                ),
                getAppContext().resources.getString(
                        R.string.validation_error_full_width_max_length,
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_address).toString()
                )
        )
        object AddressDetailRule : FieldRule(
                MaxLengthValidator(
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_address_detail),
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_address_detail).toString()
                ),
                getAppContext().resources.getString(
                        R.string.validation_error_full_width_max_length,
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_address_detail).toString()
                )
        )
        object PhoneNumberRule : FieldRule(
                NumericMaxLengthValidator(
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_phone_number),
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_phone_number).toString()
                ),
                getAppContext().resources.getString(
                        R.string.validation_error_numeric_max_length,
                        getAppContext().resources.getInteger(R.integer.validation_max_length_wester_phone_number).toString()
                )
        )
        /**
         * Only the message comes from resources; PasswordFormatValidator decides the format.
         */
        object PasswordRule : FieldRule(
                PasswordFormatValidator(),
                getAppContext().resources.getString(R.string.validation_error_register_password)
        )
        /**
         * rule is null because the check needs two values. buildValidationErrors compares the
         * password and its confirmation directly instead of calling a validator.
         */
        object PasswordConfirmRule : FieldRule(
                null,
                getAppContext().resources.getString(
                        R.string.validation_error_confirm,
                        getAppContext().resources.getString(R.string.label_password)
                )
        )
    }

    /**
     * アカウントリポジトリ
     */
    private val accountRepository = AccountRepository()

    /**
     * 郵便番号リポジトリ
     */
    private val zipCodeRepository = RenderingInfoRepository()

    /**
     * WESTER ID リポジトリ
     */
    private val westerIdRepository = MailMagazineRepository()

    /**
     * ログインページの URI
     */
    private val _loginUri = MutableLiveData<Uri>()
    /**
     * Only fetchLoginUri sets this; no other flow touches it.
     */
    val loginUri: LiveData<Uri> = _loginUri

    /**
     * WESTER ID の確認用ページ情報
     */
    private val _westerId = MutableLiveData<String>()
    val westerId: LiveData<String> = _westerId

    /**
     * 入力中のユーザ情報
     */
    private val _userInfo = MediatorLiveData<RegisteredUserInfo>()
    /**
     * A MediatorLiveData with no sources, used as a mutable holder. The setters return early while
     * it is null, so create must set it before any input is accepted.
     */
    val userInfo: LiveData<RegisteredUserInfo> = _userInfo

    /**
     * 更新フローかどうかのフラグ
     */
    private var isUpdateFlow: Boolean = false

    /**
     * 現在のモード
     */
    private val _mode = MutableLiveData<RegisterMode>()
    val mode: LiveData<RegisterMode> = _mode

    /**
     * ユーザーが入力したパスワード
     */
    private val _password = MutableLiveData<String>("")

    /**
     * ユーザーが入力したパスワード（確認用）
     */
    private val _passwordConfirm = MutableLiveData<String>("")

    /**
     * 送信可能フラグ
     */
    private val _canSubmit = MediatorLiveData<Boolean>().apply {
        // The userInfo source passes the new value directly. The other three pass null, so
        // updateCanSubmit falls back to _userInfo.value.
        this.addSource(_userInfo) { updateCanSubmit(it) }
        // A mode change can switch the password requirement on or off, so the flag is recomputed
        // even when no field changed.
        this.addSource(_mode) { updateCanSubmit(null) }
        this.addSource(_password) { updateCanSubmit(null) }
        this.addSource(_passwordConfirm) { updateCanSubmit(null) }
    }
    val canSubmit: LiveData<Boolean> = _canSubmit

    /**
     * 生年月日が未入力のまま送信されたことの通知
     */
    private val _registerComplete = MutableLiveData<Unit>()
    /**
     * Posted by submit when the birthday is an empty string and skipBirthdayCheck is false;
     * nothing is sent in that case.
     */
    val registerComplete: LiveData<Unit> = _registerComplete

    /**
     * 郵便番号検索の結果として得られた住所
     */
    private val _addresses = MediatorLiveData<List<ZipCloudResponse.Address>>()
    val addresses: LiveData<List<ZipCloudResponse.Address>> = _addresses

    /**
     * 画面側でのバリデーションで検出されたエラーのリスト
     */
    private val _errors = MutableLiveData<List<FieldRule>>()
    /**
     * Cleared at the start of every submit and replaced with the full list when validation fails.
     * It is not updated while the user types.
     */
    val errors: LiveData<List<FieldRule>> = _errors

    /**
     * 登録完了したウェスターID
     *
     * サーバからレスポンスとして返されたウェスターID を設定します。
     */
    private val _registeredWesterId = MutableLiveData<String>()
    val registeredWesterId: LiveData<String> = _registeredWesterId

    /**
     * 編集更新完了フラグ
     *
     * ユーザ情報の更新が完了した場合に Unit が配信されます。
     */
    private val _updateDone = MutableLiveData<Unit>()
    val updateDone: LiveData<Unit> = _updateDone

    /**
     * ウェスター登録処理を行う
     */
    private fun registerWesterAccount() = launch {
        // Missing user info or passwords end the job silently, with no error and no change to
        // loadState.
        val userInfo = _userInfo.value ?: return@launch
        val password = _password.value ?: return@launch
        val passwordConfirm = _passwordConfirm.value ?: return@launch
        // Passing the pair turns on the password format and match checks, which the update path
        // leaves out.
        val errors = buildValidationErrors(userInfo, password to passwordConfirm)
        if (errors.isNotEmpty()) {
            _errors.value = errors
            // バリデーションエラーが検出された場合、ここで処理中断
            return@launch
        }

        // Loading is set only after validation passes, so a validation failure never shows a
        // loading state.
        loadState.value = LoadState.Loading

        // The passwords live outside RegisteredUserInfo, so they are copied onto the request
        // object after it is built.
        val westerUserInfo = WesterUserInfo.of(userInfo)
        westerUserInfo.password = password
        westerUserInfo.passwordConfirm = passwordConfirm
        // Any exception from the repository is caught here. Success posts loadState before the
        // returned ID, so observers of the ID see the state as Success already.
        runCatching {
            accountRepository.registerWesterUser(westerUserInfo)
        }.onSuccess {
            loadState.value = LoadState.Success
            _registeredWesterId.value = it
        }.onFailure {
            Logger.d(it)
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    /**
     * 送信可能かどうかのブールフラグを更新する
     *
     * パスワードの入力が必須なモードでは、パスワードの入力有無も判定に含めます。
     *
     * @param user UserInfo
     */
    private fun updateCanSubmit(user: RegisteredUserInfo?) {
        // An explicit user wins; otherwise the current value is used. With neither, the flag keeps
        // its last value.
        val userInfo = user ?: _userInfo.value ?: return
        // Required fields are the names, kana, a gender other than Gender.Unknown, the zip code,
        // the prefecture and the address. Phone number, address detail and birthday do not affect
        // the flag.
        val result = userInfo.lastName.isNotEmpty() &&
                userInfo.firstName.isNotEmpty() &&
                userInfo.lastNameKana.isNotEmpty() &&
                userInfo.firstNameKana.isNotEmpty() &&
                userInfo.genderValue != Gender.Unknown.code &&
                userInfo.zipCode.isNotEmpty() &&
                userInfo.prefectures.isNotEmpty() &&
                userInfo.address.isNotEmpty()
        // A null mode counts as not needing a password.
        val isPasswordNecessary = when (_mode.value) {
            RegisterMode.DummyToWester -> true
            RegisterMode.Wester -> true
            else -> false
        }
        // Only emptiness is checked here; format and match are left to buildValidationErrors at
        // submit time.
        val isPasswordFilled = _password.value?.isNotEmpty() == true &&
                _passwordConfirm.value?.isNotEmpty() == true

        // This equals result && (!isPasswordNecessary || isPasswordFilled). For example, in Wester
        // mode with every field filled but an empty confirmation, the flag is false; in
        // WespoUpdate mode the same input gives true.
        _canSubmit.value = result && (!isPasswordNecessary || (isPasswordNecessary && isPasswordFilled))
    }

    /**
     * 編集フローでユーザ情報を更新します。
     */
    private fun updateWespoAccount() = launch {
        // The update path never reads the password fields.
        val userInfo = _userInfo.value ?: return@launch
        // No password pair is passed, so only the profile fields are checked.
        val errors = buildValidationErrors(userInfo)
        if (errors.isNotEmpty()) {
            _errors.value = errors
            // バリデーションエラーが検出された場合、ここで処理中断
            return@launch
        }

        loadState.value = LoadState.Loading
        // ofUpdate builds the update request, but it goes to the same registerWespoUser call.
        // Success is reported only through updateDone.
        val wespoUserInfo = WespoUserInfo.ofUpdate(userInfo)
        runCatching {
            accountRepository.registerWespoUser(wespoUserInfo)
        }.onSuccess {
            loadState.value = LoadState.Success
            _updateDone.value = Unit
        }.onFailure {
            Logger.d(it)
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    /**
     * 入力値の妥当性をチェックし、エラーが見つかった場合リストに追加して返します。
     * 全項目を見てエラーを検出します。
     *
     * @param userInfo RegisteredUserInfo
     * @param passwords Pair<String, String>?
     * @return List<FieldRule>
     */
    private fun buildValidationErrors(
            userInfo: RegisteredUserInfo,
            passwords: Pair<String, String>? = null
    ): List<FieldRule> {
        // Every rule is checked, not only the first failing one, so the list can hold several
        // entries, in the order of the checks below.
        val errors = ArrayList<FieldRule>()
        // The !! holds because every rule used here except PasswordConfirmRule is built with a
        // non-null validator. The second argument to validate is always null in this class.
        if (!FieldRule.LastNameRule.rule!!.validate(userInfo.lastName, null).isValid) {
            errors.add(FieldRule.LastNameRule)
        }
        if (!FieldRule.FirstNameRule.rule!!.validate(userInfo.firstName, null).isValid) {
            errors.add(FieldRule.FirstNameRule)
        }
        if (!FieldRule.LastNameKanaRule.rule!!.validate(userInfo.lastNameKana, null).isValid) {
            errors.add(FieldRule.LastNameKanaRule)
        }
        if (!FieldRule.FirstNameKanaRule.rule!!.validate(userInfo.firstNameKana, null).isValid) {
            errors.add(FieldRule.FirstNameKanaRule)
        }
        if (!FieldRule.ZipCodeRule.rule!!.validate(userInfo.zipCode, null).isValid) {
            errors.add(FieldRule.ZipCodeRule)
        }
        if (!FieldRule.AddressRule.rule!!.validate(userInfo.address, null).isValid) {
            errors.add(FieldRule.AddressRule)
        }
        if (!FieldRule.AddressDetailRule.rule!!.validate(userInfo.addressDetail, null).isValid) {
            errors.add(FieldRule.AddressDetailRule)
        }
        // An empty phone number is accepted, since the field is optional and updateCanSubmit does
        // not require it.
        if (userInfo.phoneNumber.isNotEmpty()) {
            // 電話番号を入力してる場合のみ、形式のチェックをする
            if (!FieldRule.PhoneNumberRule.rule!!.validate(userInfo.phoneNumber, null).isValid) {
                errors.add(FieldRule.PhoneNumberRule)
            }
        }
        // Null means the caller is the update flow, and both password checks are skipped.
        if (passwords != null) {
            val (password, passwordConfirm) = passwords
            if (!FieldRule.PasswordRule.rule!!.validate(password, null).isValid) {
                errors.add(FieldRule.PasswordRule)
            }
            // The mismatch is reported even when the format check also failed, so a bad password
            // can add both PasswordRule and PasswordConfirmRule.
            if (password != passwordConfirm) {
                errors.add(FieldRule.PasswordConfirmRule)
            }
        }
        return errors
    }

    /**
     * モードを切り替えます。DummyToWester の場合は変更しません。
     */
    fun selectMode(isWester: Boolean) {
        // Once create has chosen DummyToWester, the screen cannot switch away from it. Only the
        // other two modes toggle between each other.
        if (_mode.value == RegisterMode.DummyToWester) {
            return
        }
        _mode.value = if (isWester) RegisterMode.Wester else RegisterMode.WespoUpdate
    }

    /**
     * 郵便番号から住所を取得します。
     *
     * @param zipCode String
     * @return Job
     */
    fun fetchAddressFromZipCode(zipCode: String) = launch {
        // The zip code is stored before the lookup, so it is kept even if the search fails.
        _userInfo.value = _userInfo.value?.apply {
            this.zipCode = zipCode
        }

        // The search does not touch loadState. A failure is only logged, and addresses keeps its
        // previous list.
        runCatching {
            zipCodeRepository.searchZipCloudAddress(zipCode)
        }.onSuccess {
            _addresses.value = it
        }.onFailure {
            Logger.d(it)
        }
    }

    /**
     * 生年月日を年・月（0 始まり）・日に分解して返します。
     *
     * @return Triple<Int?, Int?, Int?>
     */
    fun getBirthdayParts(): Triple<Int?, Int?, Int?> {
        // The birthday is expected as eight digits, yyyyMMdd, as written by setBirthday.
        val birthday = _userInfo.value?.birthday ?: return Triple(null, null, null)
        // Anything shorter, including an empty string, yields three nulls. A part that is not
        // numeric becomes null on its own, while the other parts are still parsed.
        if (birthday.length < 8) {
            return Triple(null, null, null)
        }
        val year = birthday.slice(0..3).toIntOrNull()
        // The month is made 0-based to mirror setBirthday. For example, "19900415" gives (1990, 3,
        // 15).
        val month = birthday.slice(4..5).toIntOrNull()?.minus(1)
        val day = birthday.slice(6..7).toIntOrNull()
        return Triple(year, month, day)
    }

    /**
     * WESTER ID の確認用ページ情報を取得する
     */
    fun fetchWhatWesterIdPage() = launch {
        // Shares loadState with the submit paths, so the screen cannot tell from the state alone
        // which request is loading or failed.
        loadState.value = LoadState.Loading
        runCatching {
            westerIdRepository.getDetailWesterId()
        }.onSuccess {
            loadState.value = LoadState.Success
            _westerId.value = it
        }.onFailure {
            Logger.d(it)
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    /**
     * ログインフローからログインを行うための URI を取得します。
     */
    fun fetchLoginUri() = launch {
        // Same pattern as fetchWhatWesterIdPage: Loading, then Success plus the URI, or
        // LoadFailure after logging.
        loadState.value = LoadState.Loading
        runCatching {
            accountRepository.getLoginUrl()
        }.onSuccess {
            loadState.value = LoadState.Success
            _loginUri.value = it
        }.onFailure {
            Logger.d(it)
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    /**
     * 入力内容を送信します。モードに応じて登録または更新を行います。
     *
     * @param skipBirthdayCheck Boolean 生年月日の未入力チェックを省略するかどうか
     */
    fun submit(skipBirthdayCheck: Boolean = false) {
        // Cleared first so that errors from an earlier attempt are gone even when this call stops
        // at the birthday check or at validation.
        _errors.value = emptyList()

        if (!skipBirthdayCheck) {
            // A missing user info or null birthday counts as not empty, so submission goes on;
            // only an empty string stops it.
            val birthdayEmpty = _userInfo.value?.birthday?.isEmpty() ?: false
            if (birthdayEmpty) {
                // 生年月日が未入力の場合は送信せずに通知する
                _registerComplete.value = Unit
                return
            }
        }
        // With no mode set, nothing is sent and no state changes.
        when (_mode.value ?: return) {
            RegisterMode.DummyToWester -> {
                registerWesterAccount()
            }
            RegisterMode.Wester -> registerWesterAccount()
            RegisterMode.WespoUpdate -> updateWespoAccount()
        }
    }

    /**
     * 以下、入力値の各種セッター
     */
    fun setAddress(address: String) {
        // The setters mutate the current object and re-post the same reference. Re-posting is what
        // notifies observers, including _canSubmit; a change made without it would not be seen.
        _userInfo.value = _userInfo.value?.apply { this.address = address }
    }
    fun setAddressDetail(addressDetail: String) {
        _userInfo.value = _userInfo.value?.apply { this.addressDetail = addressDetail }
    }
    fun setFirstName(firstName: String) {
        _userInfo.value = _userInfo.value?.apply { this.firstName = firstName }
    }
    fun setFirstNameKana(firstNameKana: String) {
        _userInfo.value = _userInfo.value?.apply { this.firstNameKana = firstNameKana }
    }
    fun setLastName(lastName: String) {
        _userInfo.value = _userInfo.value?.apply { this.lastName = lastName }
    }
    fun setLastNameKana(lastNameKana: String) {
        _userInfo.value = _userInfo.value?.apply { this.lastNameKana = lastNameKana }
    }
    fun setPhoneNumber(phoneNumber: String) {
        _userInfo.value = _userInfo.value?.apply { this.phoneNumber = phoneNumber }
    }
    /**
     * 都道府県の保存処理
     */
    fun setPrefecture(prefecture: String) {
        _userInfo.value = _userInfo.value?.apply { prefectures = prefecture }
    }

    /**
     * month is 0-based. For example, (1990, 3, 15) is stored as "19900415", which getBirthdayParts
     * reads back as (1990, 3, 15).
     */
    fun setBirthday(year: Int, month: Int, day: Int) {
        val userInfo = _userInfo.value

        // 月は 0 始まりで渡されるため、+1 して 8桁の生年月日の形式にする
        userInfo?.birthday = String.format("%04d%02d%02d", year, month + 1, day)
        // Posted even when userInfo is null, which leaves the value null.
        _userInfo.value = userInfo
    }

    fun setGender(value: Int) {
        _userInfo.value = _userInfo.value?.apply { genderValue = value }
    }

    fun setDirectMailSetting(type: ReceiveStatus) {
        _userInfo.value = _userInfo.value?.apply { directMailSetting = type.code }
    }

    fun setMagazineSetting(type: MailReceiveType) {
        _userInfo.value = _userInfo.value?.apply { magazineSetting = type.code }
    }

    /**
     * Password fields are kept apart from RegisteredUserInfo; each change re-runs updateCanSubmit
     * through its mediator source.
     */
    fun setPassword(password: String) {
        _password.value = password
    }
    fun setPasswordConfirm(password: String) {
        _passwordConfirm.value = password
    }
    fun setZipCode(zipCode: String) {
        _userInfo.value = _userInfo.value?.apply { this.zipCode = zipCode }
    }

    /**
     * create is the way to obtain and set up the instance; the fields it sets are private.
     */
    companion object {
        /**
         * FragmentActivity を指定し、インスタンスを取得します。
         *
         * @param owner FragmentActivity
         * @param isUpdate Boolean 編集フローかどうかのフラグ
         * @param userInfo RegisteredUserInfo 初期表示するユーザ情報
         * @return RegisterUserInfoViewModel
         */
        fun create(
                owner: FragmentActivity,
                isUpdate: Boolean,
                userInfo: RegisteredUserInfo?
        ): RegisterUserInfoViewModel {
            // ViewModelProviders scopes the instance to the activity, so a second create on the
            // same activity returns the same object and overwrites its mode and user info.
            val vm = ViewModelProviders.of(owner).get(RegisterUserInfoViewModel::class.java)
            vm.isUpdateFlow = isUpdate
            // A non-update flow always starts in DummyToWester. Because selectMode ignores calls
            // in that mode, it stays there.
            vm._mode.value = if (isUpdate) {
                RegisterMode.WespoUpdate
            } else {
                RegisterMode.DummyToWester
            }
            // The clone is stored rather than the caller's object. A null argument gives a new
            // RegisteredUserInfo, so the setters always have a value to change after create.
            val info = userInfo?.clone()
            vm._userInfo.value = info ?: RegisteredUserInfo()
            return vm
        }
    }
}
