/*
 * Confirms account withdrawal with the user's password. setPassword pushes the typed password in
 * and drives passwordValid. submitPassword checks the value again, flags an empty field on the
 * input view, and otherwise starts the request, whose outcome lands in loadState and, on success,
 * in result.
 */
package app.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import app.repository.AccountRepository
import app.util.Logger
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.view.ValidationEditText
import kotlinx.coroutines.launch

class WithdrawalCertificationViewModel : BaseViewModel() {
    companion object Factory {
        fun fromActivity(owner: FragmentActivity): WithdrawalCertificationViewModel {
            return ViewModelProviders.of(owner).get(WithdrawalCertificationViewModel::class.java)
        }
    }

    private val repository = AccountRepository()
    private val certificationResult = MutableLiveData<Int>()
    private val password = MutableLiveData("")
    private val _passwordValid = MediatorLiveData<Boolean>()
    val passwordValid: LiveData<Boolean>
        get() = _passwordValid
    val result: LiveData<Int> = certificationResult

    init {
        // Seeded false before any observer is active; the source then tracks whether the password
        // is non-empty.
        _passwordValid.value = false
        _passwordValid.addSource(password) { _passwordValid.value = it.isNotEmpty() }
    }

    private fun certifyWithdrawal(password: String) = launch {
        loadState.value = LoadState.Loading
        val result = try {
            repository.withdrawAccount(password)
        } catch (cause: Throwable) {
            Logger.log(cause)
            loadState.value = LoadState.LoadFailure(cause)
            return@launch
        }
        loadState.value = LoadState.Success
        // Login state is cleared only after a successful withdrawal, and before the result is
        // published.
        repository.clearLoginState()
        certificationResult.value = result
    }

    fun setPassword(password: String) {
        this.password.value = password
    }

    fun submitPassword(passwordInput: ValidationEditText) {
        // An empty or unset password sets the required-field error on the input and returns
        // without calling the repository.
        val pwd = password.value?.takeIf { it.isNotEmpty() } ?: return run { passwordInput.error =
            passwordInput.context.getString(R.string.validation_error_required)
        }
        certifyWithdrawal(pwd)
    }
}
