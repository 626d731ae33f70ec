/*
 * Backs the mail-address input screen. It tracks whether the typed address is non-empty and
 * validates the field against MailAddressRule. Only when validation passes does it ask
 * AccountRepository to issue a one-time password for that address. Two other coroutine loads fetch
 * the login URI and a detail page string. Every request moves the shared loadState through Loading
 * to Success or LoadFailure, and results reach the UI only through the read-only LiveData views.
 */
package app.viewmodel

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.repository.AccountRepository
import app.repository.MailMagazineRepository
import app.util.Logger
import app.validation.FieldCoordinator
import app.validation.MailAddressRule
import app.validation.ValidateManager
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.view.ValidationEditText
import kotlinx.coroutines.launch

class InputMailAddressViewModel : BaseViewModel() {

    // *** Properties ***
    private val loginRepository = AccountRepository()
    private val whatWesterIdRepository = MailMagazineRepository()
    /**
     * Starts false and is recomputed from mailAddress whenever that source emits while observed.
     */
    private val mailValidState = MediatorLiveData<Boolean>()
    val mailValidLive: LiveData<Boolean> = mailValidState
    private val westerLoginUriState = MediatorLiveData<Uri>()
    val westerLoginUriLive: LiveData<Uri> = westerLoginUriState
    private val whatWesterIdPageState = MutableLiveData<String>()
    val whatWesterIdPageLive: LiveData<String> = whatWesterIdPageState
    private val mailAddress = MutableLiveData<String?>(null)
    /**
     * Only written after the one-time password request succeeds, and it carries the address that
     * was sent.
     */
    private val submittedMailAddressState = MediatorLiveData<String>()
    val submittedMailAddressLive: LiveData<String> = submittedMailAddressState

    // *** App固有の関数 ***
    // 公開関数
    fun setMailAddress(newValue: String?) {
        mailAddress.value = newValue
    }

    @Suppress("NAME_SHADOWING")
    fun validateMailAddress(mailAddressInput: ValidationEditText) {
        val mailAddressString = mailAddressInput.text?.toString()
        // Only a null text gets the required-field error here; an empty string still goes to
        // MailAddressRule.
        if (mailAddressString == null) {
            val errorMessage =
                mailAddressInput.context.getString(R.string.validation_error_required)
            mailAddressInput.error = errorMessage
            return
        }
        // This local name shadows the mailAddress LiveData, hence the suppression above; this one
        // wraps the field for ValidateManager.
        val mailAddress = FieldCoordinator(mailAddressInput)
        mailAddress.primaryValue = mailAddressString
        val validator = ValidateManager()
        validator.validate(mailAddress, MailAddressRule())
        val isValidate = validator.result()
        // The first element of the result() is the pass flag. On failure no request is
        // sent.
        if (!isValidate.first) {
            return
        }
        // Sends the raw field text, not the mailAddress LiveData value, so the request uses what
        // is in the view at validation time.
        submitPassword(mailAddressString)
    }

    /**
     * Each run resets loadState to Loading. A thrown error is logged and wrapped in LoadFailure
     * instead of propagating, and the URI is published only on success.
     */
    fun getWesterLoginPage() = launch {
        loadState.value = LoadState.Loading
        runCatching {
            loginRepository.getLoginUrl()
        }.onSuccess {
            loadState.value = LoadState.Success
            westerLoginUriState.value = it
        }.onFailure {
            Logger.logError(it)
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    fun getWhatWesterIdPage() = launch {
        loadState.value = LoadState.Loading
        runCatching {
            whatWesterIdRepository.getDetailWesterId()
        }.onSuccess {
            loadState.value = LoadState.Success
            whatWesterIdPageState.value = it
        }.onFailure {
            Logger.logError(it)
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    // *** Init/Lifecycle ***
    init {
        mailValidState.value = false
        mailValidState.addSource(mailAddress) {
            updateMailValid(it)
        }
    }

    // *** Private Functions ***
    private fun submitPassword(mailAddress: String) = launch {
        loadState.value = LoadState.Loading
        runCatching {
            loginRepository.issueOneTimePassword(mailAddress)
        }.onSuccess {
            loadState.value = LoadState.Success
            submittedMailAddressState.value = mailAddress
        }.onFailure {
            Logger.logError(it)
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    // Stateに対する操作関数
    private fun updateMailValid(newMailAddress: String?) {
        // Null and empty both give false, e.g. "" gives false and "a" gives true; no format check
        // is made here.
        mailValidState.value =
            if (newMailAddress == null)
                false
            else newMailAddress.isNotEmpty()
    }

    // *** Inner/Nested Members ***
    companion object {
        /**
         * Scoped to the activity, so fragments of the same activity that call this share one
         * instance and its LiveData.
         */
        fun obtain(owner: FragmentActivity): InputMailAddressViewModel =
            ViewModelProvider(owner).get(InputMailAddressViewModel::class.java)

        /**
         * Read once when the companion object is initialized and exposed through
         * getPasswordLength.
         */
        private val passwordLength = AccountRepository.codeTwoRegisterAccount

        fun getPasswordLength(): Int = passwordLength
    }
}
