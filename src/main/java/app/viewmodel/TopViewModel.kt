package app.viewmodel

import android.net.Uri
import androidx.fragment.app.FragmentActivity as e_2
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders as f0_2
import androidx.lifecycle.MediatorLiveData as p_2
import androidx.lifecycle.MutableLiveData as r_2
import app.prefs.AppPrefs
import app.repository.AccountRepository
import app.repository.LocalRepository
import app.repository.MailMagazineRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.util.Logger as a_2

class TopViewModel : BaseViewModel() {
    companion object{
        val startCode = AccountRepository.codeOneRegisterAccount
        val endCode = AccountRepository.codeTwoRegisterAccount
        fun obtain(owner : e_2): TopViewModel {
            return f0_2.of(owner).get(TopViewModel::class.java)
        }
    }
    private val accountRepository : AccountRepository = AccountRepository()
    private val localRepository : LocalRepository = LocalRepository()
    private val mailMagazineRepository : MailMagazineRepository = MailMagazineRepository()

    private val updateDone: p_2<Unit> = p_2<Unit>()
    val updateDoneLive : LiveData<Unit> = updateDone

    private val loginUri: p_2<Uri> = p_2<Uri>()
    val loginUriLive: LiveData<Uri> = loginUri

    private val westerId: r_2<String> = r_2<String>()
    val westerIdLive: LiveData<String> = westerId


    private fun updateOriginator(originatorId : Int): Job {
        return launch {
            loadState.postValue(LoadState.Loading)
            try {
                mailMagazineRepository.updateTopOriginator(originatorId)
            } catch (e: Throwable) {
                // A failed update is only logged, and Success and updateDone still follow, so
                // anything waiting on updateDone gets it either way.
                a_2.d(e)
            }
            loadState.postValue(LoadState.Success)
            updateDone.postValue(Unit)
        }
    }

    fun westerLoginPage(): Job {
        return launch {
            loadState.postValue(LoadState.Loading)
            val uri: Uri
            try {
                uri = accountRepository.getLoginUrl()
            } catch (e: Throwable) {
                a_2.d(e)
                loadState.postValue(LoadState.LoadFailure(e))
                // Returning here leaves loginUri unchanged on failure and keeps uri definitely
                // assigned below.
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
                a_2.d(e)
                loadState.postValue(LoadState.LoadFailure(e))
                // Same early return, so westerId keeps its previous value when the lookup fails.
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
                localRepository.payoutDummyId()
            } catch (e: Throwable) {
                a_2.d(e)
                loadState.postValue(LoadState.LoadFailure(e))
                return@launch
            }
            // -1 and 0 mean no pending originator; a pending one is applied once and then cleared
            val originatorId = AppPrefs.settings.homeOriginatorId
            if(originatorId != -1 && originatorId != 0){
                updateOriginator(originatorId)
                // The pref is cleared as soon as updateOriginator is started, not when it
                // finishes, so a failed update is not retried on a later call.
                AppPrefs.settings.homeOriginatorId = -1
            }else {
                // With no pending originator, Success and updateDone are set here so both branches
                // end the same way. A payoutDummyId failure returns earlier and sets neither.
                loadState.postValue(LoadState.Success)
                updateDone.postValue(Unit)
            }
        }
    }
}
