/*
 * Drives a password change: the user repository performs it, any returned token is stored through
 * the local repository, and loadState reports progress. On success the new password is posted to
 * accessTokenLiveData for observers registered via observeAccessToken.
 */
package app.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import app.repository.LocalRepository
import app.repository.UserRepository
import app.util.logError
import kotlinx.coroutines.launch

class UpdatePasswordViewModel : BaseViewModel() {

    private val passwordRepository = UserRepository()
    private val tokenRepository = LocalRepository()

    private val accessTokenLiveData = MutableLiveData<String>()

    /**
     * Loading is set before the call, and each outcome ends in Success or LoadFailure. When a
     * token comes back, the final state is left to saveAccessToken.
     */
    fun updatePassword(nowPassword: String, newPassword: String, newPasswordConfirm: String) = launch {
        loadState.value = LoadState.Loading
        runCatching {
            passwordRepository.updatePassword(nowPassword, newPassword, newPasswordConfirm)
        }.onSuccess {
            // a non-empty second value is an access token that still has to be stored
            if (it.second.isNotEmpty()) {
                saveAccessToken(it.second, newPassword)
            } else {
                loadState.value = LoadState.Success
                accessTokenLiveData.value = newPassword
            }
        }.onFailure {
            it.logError()
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    /**
     * Runs as a separate coroutine, so Success and the password are published only after the token
     * is stored. A storage failure yields LoadFailure even though the password change itself
     * succeeded.
     */
    private fun saveAccessToken(jwt: String, password: String) = launch {
        runCatching {
            tokenRepository.setAccessToken(jwt)
        }.onSuccess {
            loadState.value = LoadState.Success
            accessTokenLiveData.value = password
        }.onFailure {
            it.logError()
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    fun observeAccessToken(owner: FragmentActivity, callee: (String) -> Unit) {
        accessTokenLiveData.observe(owner) {
            callee.invoke(it)
        }
    }

    companion object Factory {
        private val initialCode = UserRepository.codeOne
        fun create(owner: FragmentActivity): UpdatePasswordViewModel {
            return ViewModelProviders.of(owner).get(UpdatePasswordViewModel::class.java)
        }

        fun requestCode(): Int {
            return initialCode
        }
    }
}
