/*
 * Drives the splash screen: it fetches the terms-of-service version, sets the data-ready flag from
 * the stored access token, and migrates a passed-in user record into local storage. Each job runs
 * in a coroutine and reports through LiveData. tosVersion reaches callers through observeRoute,
 * done fires on every path of initLoading, and migrated says whether migration finished.
 */
package app.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.MutableLiveData
import app.prefs.AppPrefs
import app.repository.AccountRepository
import app.repository.LocalRepository
import app.repository.RenderingInfoRepository
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.entity.UserInfo
import kotlinx.coroutines.launch

class SplashViewModel : BaseViewModel() {

    companion object {

        fun get(owner: FragmentActivity): SplashViewModel {
            return ViewModelProviders.of(owner).get(SplashViewModel::class.java)
        }

        /**
         * The request code of the retry dialog for the terms-of-service version (ServiceTermApi).
         */
        fun tosRequestCode(): Int = RenderingInfoRepository.ERROR_CODE_1
    }

    private val accountRepository = AccountRepository()
    private val userRepository = LocalRepository()

    private val repository = RenderingInfoRepository()

    private val tosVersion = MutableLiveData<String>()

    private val doneSignal = MutableLiveData<Unit>()

    val done: LiveData<Unit> = doneSignal

    private val migratedSignal = MutableLiveData(false)

    val migrated: LiveData<Boolean> = migratedSignal

    /**
     * The callback runs for each version that fetchTosInfo posts, while the owner's lifecycle is
     * active.
     */
    fun observeRoute(owner: FragmentActivity, callee: (String) -> Unit) {
        tosVersion.observe(owner) { version ->
            callee(version)
        }
    }

    fun setAnalyticsEnabled(isEnabled: Boolean) {
        WespoApplication.setDataReady(isEnabled)
    }

    fun fetchTosInfo() = launch {
        loadState.postValue(LoadState.Loading)
        val version = try {
            repository.fetchString()
        } catch (e: Throwable) {
            app.util.Logger.d(e)
            loadState.postValue(LoadState.LoadFailure(e))
            return@launch
        }

        // A version newer than the stored terms version updates the repository's interval and
        // clears its rendering flag; for example, a fetched "3" against a stored 2 does this. An
        // equal or older version leaves both untouched, and in either case it is still forwarded
        // to the observer.
        val newVersion = version.toInt()

        if (newVersion > AppPrefs.termsVersion) {
            repository.setRefreshInterval(newVersion)
            repository.setRenderingFlag(false)
        }
        loadState.postValue(LoadState.Success)
        tosVersion.postValue(version)
    }

    /**
     * If the flag is already set, no token is read. Otherwise a failed token read turns the flag
     * off, and an empty token also leaves it off.
     */
    fun initLoading() = launch {
        if (isAppInitialized()) {
            doneSignal.postValue(Unit)
            return@launch
        }
        val aToken = try {
            userRepository.getAccessToken()
        } catch (e: Throwable) {
            setAnalyticsEnabled(false)
            doneSignal.postValue(Unit)
            return@launch
        }
        setAnalyticsEnabled(aToken.isNotEmpty())
        doneSignal.postValue(Unit)
    }

    fun isAppInitialized(): Boolean {
        return WespoApplication.isDataReady()
    }

    fun migrateUserInfo(info: UserInfo?) = launch {
        // already migrated or nothing to migrate
        if (migratedSignal.value == true || info == null) {
            // migrated turns true only when restoreDummyIdToken calls back, not when this branch
            // returns.
            userRepository.restoreDummyIdToken {
                migratedSignal.postValue(true)
            }
            return@launch
        }
        try {
            userRepository.setUserInfo(info)
        } catch (e: Throwable) {
            app.util.Logger.d(e)
            migratedSignal.postValue(false)
            return@launch
        }
        // This runs only after the user info was stored. The preference is marked only if the
        // data-ready check passes once the flag has been set from the token.
        accountRepository.clearLoginState()
        setAnalyticsEnabled(info.accessToken.isNotEmpty())
        if (isAppInitialized()) AppPrefs.setUserInfoMigrated(true)
        migratedSignal.postValue(true)
    }
}
