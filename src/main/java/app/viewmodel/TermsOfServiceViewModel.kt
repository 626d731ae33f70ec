/*
 * Runs a screen's startup checks and loads, each in a coroutine started by launch. It decides
 * whether a one-time integrated dialog is due, fetches home info only when a version check asks
 * for it, and fetches a nickname only for certain membership types. Each public load sets
 * loadState to Loading, then to Success or LoadFailure. It then signals observers through a Unit
 * LiveData. When a private fetch helper is called, that helper finishes the state.
 */
package app.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import app.analytics.MembershipType
import app.util.logW
import app.prefs.AppPrefs
import app.repository.LocalRepository
import app.repository.RenderingInfoRepository
import app.repository.UserRepository
import kotlinx.coroutines.launch

class TermsOfServiceViewModel : BaseViewModel() {

    companion object {
        /**
         * Scoped to the activity, so every fragment of that activity gets the same instance.
         */
        fun obtain(owner: FragmentActivity): TermsOfServiceViewModel =
                ViewModelProviders.of(owner).get(TermsOfServiceViewModel::class.java)

        /**
         * Read once, when the companion object is first initialized, and shared by all instances.
         */
        val integratedDialogCode = LocalRepository.getErrorCode()
    }

    private val nicknameRepository = UserRepository()

    private val dataRepository = LocalRepository()

    private val homeInfoRepository = RenderingInfoRepository()

    private val integratedDialogFlag = MutableLiveData<Boolean>()

    val integratedDialogFlagLiveData: LiveData<Boolean> = integratedDialogFlag

    /**
     * Based only on whether an access token is non-empty; this is separate from the one-time
     * dialog flag.
     */
    var showIntegratedDialog = false
        private set

    private val nicknameLoaded = MutableLiveData<Unit>()

    val nicknameLoadedLiveData: LiveData<Unit> = nicknameLoaded

    private val offlineInfoLoaded = MutableLiveData<Unit>()

    val offlineInfoLoadedLiveData: LiveData<Unit> = offlineInfoLoaded

    fun checkShowIntegratedDialog() = launch {
        try {
            val accessToken = dataRepository.getAccessToken()
            showIntegratedDialog = accessToken.isNotEmpty()
            // Read before the flag is set below, so the dialog flag is true only while the
            // preference is still unset; later calls emit false.
            val isShowDialog = !AppPrefs.isWesterIntegrated
            AppPrefs.isWesterIntegrated = true
            integratedDialogFlag.value = isShowDialog
        } catch (e: Throwable) {
            e.logW()
            // The preference is marked even on failure, so a failed check is not retried and emits
            // false.
            AppPrefs.isWesterIntegrated = true
            integratedDialogFlag.value = false
        }
    }

    fun loadHomeInfo() = launch {
        loadState.value = LoadState.Loading
        try {
            val result = homeInfoRepository.checkHomeVersion()
            // Only a pair of (true, false) goes on to fetch; any other pair ends at once with
            // Success.
            if (!result.first || result.second) {
                loadState.value = LoadState.Success
                offlineInfoLoaded.value = Unit
                return@launch
            }

            // The fetch runs in its own coroutine and handles its own errors, so loadState stays
            // Loading until that coroutine ends.
            fetchHomeInfo()
        } catch (e: Throwable) {
            e.logW()
            loadState.value = LoadState.LoadFailure(e)
        }
    }

    fun loadOfflineInfo() = launch {
        loadState.value = LoadState.Loading
        try {
            val info = dataRepository.getOfflineInfo()
            when (MembershipType.fromCode(info.memberStatus)) {
                MembershipType.WespoUnregisteredPersonal,
                MembershipType.WespoUnregisteredBirthday,
                MembershipType.Wespo -> {
                    fetchNickname()
                }
                else -> {
                    loadState.value = LoadState.Success
                    nicknameLoaded.value = Unit
                }
            }
        } catch (e: Throwable) {
            e.logW()
            loadState.value = LoadState.LoadFailure(e)
        }
    }

    private fun fetchHomeInfo() = launch {
        try {
            homeInfoRepository.getHomeInfo()
            loadState.value = LoadState.Success
            offlineInfoLoaded.value = Unit
        } catch (e: Throwable) {
            e.logW()
            loadState.value = LoadState.LoadFailure(e)
        }
    }

    private fun fetchNickname() = launch {
        try {
            val nickname = nicknameRepository.fetchNickName()
            // A missing nickname counts as set; only an empty one does not
            AppPrefs.haveUserNickname = nickname.nickname?.isEmpty() != true
            loadState.value = LoadState.Success
            nicknameLoaded.value = Unit
        } catch (e: Throwable) {
            // A failed fetch still reports Success and signals nicknameLoaded, and
            // haveUserNickname keeps its old value.
            e.logW()
            loadState.value = LoadState.Success
            nicknameLoaded.value = Unit
        }
    }

}
