/*
 * Runs the top screen's start-up and account lookups as coroutine jobs. Progress goes through the
 * inherited loadState, and results go out through read-only LiveData views of private holders.
 * newStart calls payoutDummyId first, then either applies a stored home originator through
 * updateOriginator or reports Success at once; either way updateDone is posted in the end. The
 * login URI and detail ID lookups are independent and stop with LoadFailure if the repository call
 * throws.
 */
package app.viewmodel

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.prefs.AppPrefs
import app.repository.AccountRepository
import app.repository.LocalRepository
import app.repository.MailMagazineRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.util.Logger

class TopViewModel : BaseViewModel() {
    companion object{
        val startCode = AccountRepository.codeOneRegisterAccount
        val endCode = AccountRepository.codeTwoRegisterAccount
        /**
         * ViewModelProviders scopes the instance to the activity, so every fragment obtaining it
         * through the same owner shares one view model and its LiveData.
         */
        fun obtain(owner : FragmentActivity): TopViewModel {
            return ViewModelProviders.of(owner).get(TopViewModel::class.java)
        }
    }
    private val accountRepository : AccountRepository = AccountRepository()
    private val localRepository : LocalRepository = LocalRepository()
    private val mailMagazineRepository : MailMagazineRepository = MailMagazineRepository()

    private val updateDone: MediatorLiveData<Unit> = MediatorLiveData<Unit>()
    val updateDoneLive : LiveData<Unit> = updateDone

    private val loginUri: MediatorLiveData<Uri> = MediatorLiveData<Uri>()
    val loginUriLive: LiveData<Uri> = loginUri

    private val westerId: MutableLiveData<String> = MutableLiveData<String>()
    val westerIdLive: LiveData<String> = westerId


    /**
     * Errors from the repository are only logged, so Success and updateDone are posted whether or
     * not the update worked.
     */
    private fun updateOriginator(originatorId : Int): Job {
        return launch {
            loadState.postValue(LoadState.Loading)
            try {
                mailMagazineRepository.updateTopOriginator(originatorId)
            } catch (e: Throwable) {
                Logger.d(e)
            }
            loadState.postValue(LoadState.Success)
            updateDone.postValue(Unit)
        }
    }

    fun westerLoginPage(): Job {
        return launch {
            loadState.postValue(LoadState.Loading)
            // The early return in the catch keeps uri definitely assigned before it is posted
            // below; the same pattern guards westerIdValue.
            val uri: Uri
            try {
                uri = accountRepository.getLoginUrl()
            } catch (e: Throwable) {
                Logger.d(e)
                loadState.postValue(LoadState.LoadFailure(e))
                return@launch
            }
            loadState.postValue(LoadState.Success)
            loginUri.postValue(uri)
        }
    }

    fun getDetailWesterIdPage(): Job {
        return launch {
            loadState.postValue(LoadState.Loading)
            val westerIdValue: String
            try {
                westerIdValue = mailMagazineRepository.getDetailWesterId()
            } catch (e: Throwable) {
                Logger.d(e)
                loadState.postValue(LoadState.LoadFailure(e))
                return@launch
            }
            loadState.postValue(LoadState.Success)
            westerId.postValue(westerIdValue)
        }
    }
    fun newStart(): Job {
        return launch {
            loadState.postValue(LoadState.Loading)
            try {
                // If this throws, the stored originator is left untouched and updateDone is never
                // posted for this call.
                localRepository.payoutDummyId()
            } catch (e: Throwable) {
                Logger.d(e)
                loadState.postValue(LoadState.LoadFailure(e))
                return@launch
            }
            // -1 and 0 mean no pending originator; a pending one is applied once and then cleared
            val originatorId = AppPrefs.settings.homeOriginatorId
            if(originatorId != -1 && originatorId != 0){
                // This starts a separate job and returns at once, so the preference is reset to -1
                // before the update finishes; that job posts updateDone itself.
                updateOriginator(originatorId)
                AppPrefs.settings.homeOriginatorId = -1
            }else {
                loadState.postValue(LoadState.Success)
                updateDone.postValue(Unit)
            }
        }
    }
}
