/*
 * Drives a one-time-password screen. The typed password enables submit, and authOneTimePassword
 * logs in with the mail address given to create. After login, updateAccessToken stores the tokens
 * and requests a daily bonus, and bonusDone signals when that request ends. checkWesterUser chains
 * three coroutines (user status, register reward, registered user), each launching the next only
 * on success, then publishes all three results together. Progress is reported through the
 * inherited loadState.
 */
package app.viewmodel

import app.analytics.MembershipType
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import app.api.AuthOnetimePasswordApi.AuthResult
import jp.co.selvibex.wespo.model.data.RegisterRewardInfo
import jp.co.selvibex.wespo.model.data.RegisteredUserInfo
import kotlinx.coroutines.launch
import app.repository.AccountRepository
import app.repository.LocalRepository
import app.repository.RewardRepository
import app.util.Logger

class InputOnetimePasswordViewModel : BaseViewModel() {
    private val accountRepository = AccountRepository()
    private val localRepository = LocalRepository()
    private val rewardRepository = RewardRepository()
    /**
     * Set by create on every call, since the provider returns one instance per activity; reading
     * it before create throws.
     */
    private lateinit var mailAddress: String

    companion object {
        fun create(owner: FragmentActivity, mailAddress: String) =
            ViewModelProviders.of(owner).get(InputOnetimePasswordViewModel::class.java)
                .also { it.mailAddress = mailAddress }
    }

    /**
     * Starts null, so submit stays disabled until text arrives.
     */
    private val passwordInput = MutableLiveData<String?>(null)

    private val submitEnabledData = MediatorLiveData<Boolean>()
    val submitEnabled: LiveData<Boolean>
        get() = submitEnabledData

    private val authResultData = MutableLiveData<Triple<AuthResult, String?, String?>>()
    val authResult: LiveData<Triple<AuthResult, String?, String?>>
        get() = authResultData

    private val bonusDoneData = MutableLiveData<Unit>()
    val bonusDone: LiveData<Unit>
        get() = bonusDoneData

    /**
     * Holds the member flag, the reward info and the registered user, posted together.
     */
    private val registerRewardData = MutableLiveData<Triple<Boolean, RegisterRewardInfo, RegisteredUserInfo>>()
    val registerResult: LiveData<Triple<Boolean, RegisterRewardInfo, RegisteredUserInfo>>
        get() = registerRewardData

    init {
        // Set synchronously so observers see a disabled button before any input is mapped.
        submitEnabledData.value = false
        submitEnabledData.addSource(passwordInput) {
            updateSubmitEnabled(it)
        }
    }

    private fun updateSubmitEnabled(mail: String?) {
        // Null and empty both count as 0, so "" gives false and "1" gives true.
        submitEnabledData.postValue((mail?.count() ?: 0) > 0)
    }

    /**
     * A failed bonus request is only logged; Success and bonusDone are still posted, so the
     * caller's flow always continues.
     */
    private fun requestDailyLoginBonus() = launch {
        try {
            rewardRepository.earnDailyLoginBonus()
        } catch (e: Throwable) {
            Logger.logError(e)
        }
        loadState.postValue(LoadState.Success)
        bonusDoneData.postValue(Unit)
    }

    fun checkWesterUser() {
        getIsWesterUser()
    }

    fun setPasswordInput(password: String?) {
        // postValue applies the value later on the main thread, so a read made straight after may
        // still see the old password.
        passwordInput.postValue(password)
    }

    private fun getIsWesterUser() = launch {
        loadState.postValue(LoadState.Loading)
        val code = try {
            localRepository.getUserStatus()
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.postValue(LoadState.LoadFailure(e))
            return@launch
        }
        // An unknown status code falls back to DummyId and is therefore treated as not a member.
        val membership = MembershipType.fromCode(code) ?: MembershipType.DummyId
        // Dummy memberships do not count as a registered member
        val isWester = membership != MembershipType.DummyId && membership != MembershipType.DummyIdRegisteredBirthday
        // On failure, each stage posts LoadFailure and stops, so registerResult is posted only
        // when all three stages succeed.
        getRegisterRewordInfo(isWester)
    }

    private fun getRegisterRewordInfo(isWester: Boolean) = launch {
        val data = try {
            accountRepository.fetchRegisterReward()
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.postValue(LoadState.LoadFailure(e))
            return@launch
        }
        getRegisteredUserInfo(isWester, data)
    }

    private fun getRegisteredUserInfo(isWester: Boolean, registerData: RegisterRewardInfo) = launch {
        val user = try {
            accountRepository.fetchRegisteredUser()
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.postValue(LoadState.LoadFailure(e))
            return@launch
        }
        // Success is posted before the combined result, so observers of both see loading end
        // first.
        loadState.postValue(LoadState.Success)
        registerRewardData.postValue(Triple(isWester, registerData, user))
    }

    fun updateAccessToken(accessToken: String, loginToken: String?) = launch {
        loadState.postValue(LoadState.Loading)
        try {
            localRepository.setAccessToken(accessToken)
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.postValue(LoadState.LoadFailure(e))
            return@launch
        }

        // A null loginToken leaves any saved login token as it was.
        if (loginToken != null) {
            accountRepository.saveLoginToken(loginToken)
        }

        // The Loading state posted above lasts until requestDailyLoginBonus posts Success.
        requestDailyLoginBonus()
    }

    fun authOneTimePassword() = launch {
        // With no password set, it returns without posting any load state.
        val password = passwordInput.value ?: return@launch
        loadState.postValue(LoadState.Loading)
        val result = try {
            accountRepository.login(mailAddress, password)
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.postValue(LoadState.LoadFailure(e))
            return@launch
        }
        loadState.postValue(LoadState.Success)
        // Whatever login returns is posted unchanged; the AuthResult inside, not loadState, tells
        // whether authentication passed.
        authResultData.postValue(result)
    }
}
