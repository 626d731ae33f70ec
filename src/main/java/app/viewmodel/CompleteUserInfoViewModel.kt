/*
 * Runs the startup load chain for a user. Offline info is loaded first, and Wespo members fetch
 * their nickname before a home version check. That check decides whether home info must be fetched
 * before readiness is signalled. Each step runs in a coroutine from launch and reports through
 * loadState; most failures log and post LoadFailure, ending the chain. A separate action loads a
 * payout login URI into payoutPage.
 */
package app.viewmodel

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.MutableLiveData
import androidx.fragment.app.FragmentActivity
import app.analytics.AccountType
import app.analytics.MembershipType
import app.util.Logger
import app.prefs.AppPrefs
import app.repository.AccountRepository
import app.repository.LocalRepository
import app.repository.RenderingInfoRepository
import app.repository.UserRepository
import kotlinx.coroutines.launch

class CompleteUserInfoViewModel : BaseViewModel() {
    private val nicknameRepository = UserRepository()
    private val payoutRepository = AccountRepository()
    private val userInfoRepository = LocalRepository()
    private val homeRepository = RenderingInfoRepository()
    private val mutablePayoutPage = MutableLiveData<Uri>()
    /**
     * Only this entry step posts Loading; the later steps post just Success or LoadFailure.
     */
    private fun getOfflineInfo() = launch {
        loadState.postValue(LoadState.Loading)
        runCatching {
            userInfoRepository.getOfflineInfo()
        }.onSuccess {
            // Only the three Wespo membership codes go through the nickname fetch; every other
            // code goes straight to the version check.
            when (MembershipType.fromCode(it.memberStatus)) {
                MembershipType.Wespo,
                MembershipType.WespoUnregisteredBirthday,
                MembershipType.WespoUnregisteredPersonal -> getNickname()
                else -> checkHomeVersion()
            }
        }.onFailure {
            Logger.d(it)
            loadState.postValue(LoadState.LoadFailure(it))
        }
    }

    private fun checkHomeVersion() = launch {
        runCatching {
            homeRepository.checkHomeVersion()
        }.onSuccess {
            val isModuleEnabled = it.first
            val updateAvailable = it.second

            // For example, (true, false) fetches home info first, while (true, true) or (false,
            // false) post Success and homeReady at once.
            if (isModuleEnabled && !updateAvailable) {
                getHomeInfo()
            } else {
                loadState.postValue(LoadState.Success)
                mutableHomeReady.postValue(Unit)
            }
        }.onFailure {
            Logger.d(it)
            loadState.postValue(LoadState.LoadFailure(it))
        }
    }

    private fun getHomeInfo() = launch {
        runCatching {
            homeRepository.getHomeInfo()
        }.onSuccess {
            loadState.postValue(LoadState.Success)
            mutableHomeReady.postValue(Unit)
        }.onFailure {
            Logger.d(it)
            loadState.postValue(LoadState.LoadFailure(it))
        }
    }

    private fun getNickname() = launch {
        runCatching {
            nicknameRepository.fetchNickName()
        }.onSuccess {
            // A missing nickname counts as set; only an empty one clears the flag.
            AppPrefs.settings.haveUserNickname = it.nickname?.isNotEmpty() ?: true

            checkHomeVersion()
        }.onFailure {
            Logger.d(it)
            checkHomeVersion()
        }
    }

    /**
     * Runs apart from the load chain but shares loadState with it, so its states can interleave
     * with the chain's.
     */
    fun fetchPayoutLoginPage() = launch {
        loadState.postValue(LoadState.Loading)
        runCatching { payoutRepository.getLoginUrl() }
            .onSuccess {
                loadState.postValue(LoadState.Success)
                mutablePayoutPage.postValue(it)
            }.onFailure {
                Logger.d(it)
                loadState.postValue(LoadState.LoadFailure(it))
            }
    }

    val payoutPage: LiveData<Uri> = mutablePayoutPage
    fun setLoggedInState(loggedIn: Boolean) {
        AppPrefs.settings.appUsedState =
            if (loggedIn) AccountType.LoggedInWester else AccountType.LoggedInWespo

    }

    fun loadOfflineInfo() {
        getOfflineInfo()
    }

    /**
     * Not wrapped in runCatching, so an error here is never posted to loadState.
     */
    fun deleteUserInfo() = launch {
        userInfoRepository.deleteAllData()
    }

    companion object {
        fun get(owner: FragmentActivity): CompleteUserInfoViewModel {
            return ViewModelProviders.of(owner).get(CompleteUserInfoViewModel::class.java)
        }
    }

    /**
     * Posted only when the chain completes without failure.
     */
    private val mutableHomeReady = MutableLiveData<Unit>()
    val homeReady: LiveData<Unit> = mutableHomeReady
}
