/*
 * Resets a user's password through UserRepository and reports progress on loadState. resetPassword
 * posts Loading, then on success posts Success followed by the submitted new password. On failure
 * it logs and posts LoadFailure without touching the password LiveData. Screens receive that
 * password by registering through observePasswordUpdated.
 */
package app.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.repository.UserRepository
import app.util.Logger
import jp.co.selvibex.wespo.model.data.ResetPasswordData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ResetPasswordViewModel : BaseViewModel() {

    private val resetPasswordRepository = UserRepository()

    private val newPasswordData: MutableLiveData<String> = MutableLiveData()

    /**
     * The observer is bound to the activity's lifecycle, so callee runs only while the activity is
     * started and is dropped once it is destroyed.
     */
    fun observePasswordUpdated(owner: FragmentActivity, callee: (newPassword: String) -> Unit) {
        newPasswordData.observe(owner, Observer { newPassword -> callee(newPassword) })
    }

    fun resetPassword(resetPasswordData: ResetPasswordData) = launch {
        loadState.postValue(LoadState.Loading)
        runCatching {
            resetPasswordRepository.resetPassword(resetPasswordData)
        }.fold(
            onSuccess = {
                loadState.postValue(LoadState.Success)
                newPasswordData.postValue(resetPasswordData.newPassword)
            },
            onFailure = { e ->
                Logger.logError(e)
                loadState.postValue(LoadState.LoadFailure(e))
            }
        )
    }

    companion object {
        private val passwordPolicy: Int

        /**
         * codeTwo is read once, when the companion is initialized; later changes are not seen by
         * submitTag.
         */
        init {
            passwordPolicy = UserRepository.codeTwo
        }

        fun getViewModel(owner: FragmentActivity): ResetPasswordViewModel {
            return ViewModelProviders.of(owner).get(ResetPasswordViewModel::class.java)
        }

        /**
         * Returns the value captured in passwordPolicy when the companion was initialized.
         */
        val submitTag: Int get() =
            passwordPolicy
    }

}
