/*
 * Runs the login-related flows as coroutines started with launch, reporting progress on loadState
 * and results through LiveData. Account login and the Wester token path both end in saveLoginData,
 * which stores tokens and user info and then emits the access token on messages. The daily bonus
 * path chains several steps: earn the bonus, read offline info, optionally fetch the nickname,
 * check the home version, optionally reload home info, and finally signal homeInfo. SNS
 * registration reads the stored access token and, when one exists, publishes the one-time password
 * confirmation status on confirmedState.
 */
package app.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.analytics.AccountType
import app.analytics.MembershipType
import app.api.GetOnetimePasswordStatusApi
import app.util.Logger
import app.prefs.AppPrefs
import app.repository.AccountRepository
import app.repository.LocalRepository
import app.repository.MailMagazineRepository
import app.repository.RenderingInfoRepository
import app.repository.RewardRepository
import app.repository.UserRepository
import jp.co.selvibex.wespo.model.data.RegisterRewardInfo
import jp.co.selvibex.wespo.model.data.RegisteredUserInfo
import jp.co.selvibex.wespo.model.entity.UserInfo
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LoginViewModel : BaseViewModel() {

    companion object {
        /**
         * Both limits are read once, when the companion is initialized, and are then returned
         * unchanged by the getters below.
         */
        private val appVersionCode: Int = AccountRepository.codeOne
        private val minimumVersionCode: Int = AccountRepository.codeTwoRegisterAccount

        /**
         * ViewModelProvider returns the instance scoped to the activity, so fragments of the same
         * activity share one view model and its LiveData.
         */
        fun getInstance(owner: FragmentActivity) = ViewModelProvider(owner).get(LoginViewModel::class.java)
        fun getVersionLimit() = minimumVersionCode
        fun getVersionCode() = appVersionCode
    }

    private val nicknameRepository = UserRepository()
    private val loginRepository = AccountRepository()
    private val userInfoRepository = LocalRepository()
    private val homeRepository = RenderingInfoRepository()
    private val dailyBonusRepository = RewardRepository()
    private val pushTokenRepository = MailMagazineRepository()

    private val messages = MutableLiveData<String>()

    private val homeInfoTrigger = MutableLiveData<Unit>()
    val homeInfo: LiveData<Unit>
        get() = homeInfoTrigger

    /**
     * The first element is true only for a Confirmed status; the second carries the extra string
     * from the status call. Both fall back to false and null when no usable access token is
     * stored.
     */
    private val confirmedStateTrigger = MediatorLiveData<Pair<Boolean, String?>>()
    val confirmedState: LiveData<Pair<Boolean, String?>>
        get() = confirmedStateTrigger

    private val registerRewardTrigger = MutableLiveData<RegisterRewardInfo>()
    val registerRewardInfo: LiveData<RegisterRewardInfo>
        get() = registerRewardTrigger

    private val registeredUserTrigger = MutableLiveData<RegisteredUserInfo>()
    val registeredUserInfo: LiveData<RegisteredUserInfo>
        get() = registeredUserTrigger

    private val pushTokenTrigger = MutableLiveData<Unit>()
    val pushTokenEvents: LiveData<Unit>
        get() = pushTokenTrigger

    fun requestSnsAccountRegistration() {
        accessTokenCheck()
    }

    /**
     * The try is used as an expression. A read failure and an empty token both publish (false,
     * null) without any network call; only a non-empty token continues to the status request.
     */
    private fun accessTokenCheck() = launch {
        try {
            userInfoRepository.getAccessToken()
        }
        catch (e: Throwable) {
            confirmedStateTrigger.value = Pair(false, null)
            return@launch
        }.let {
            if (it.isEmpty()) {
                confirmedStateTrigger.value = Pair(false, null)
            } else {
                getOnetimeConfirmedInfo()
            }
        }
    }

    /**
     * When the first element of the result is true, home info is reloaded before homeInfo fires;
     * otherwise success and homeInfo are set at once. Each chained step starts its own coroutine,
     * so the returned Job completes before the later work does.
     */
    private fun checkHomeVersion(): Job = launch {
        // バージョン更新チェック
        val result = try {
            homeRepository.checkHomeVersion()
        } catch (e: Throwable) {
            Logger.d(e)
            loadState.value = LoadState.LoadFailure(e)
            return@launch
        }
        if (result.first) {
            getHomeInfoFromCloud()
        } else {
            loadState.value = LoadState.Success
            homeInfoTrigger.value = Unit
        }
    }

    private fun getHomeInfoFromCloud(): Job = launch {
        try {
            homeRepository.getHomeInfo()
        }
        catch (e: Throwable) {
            Logger.d(e)
            loadState.value = LoadState.LoadFailure(e)
            return@launch
        }

        loadState.value = LoadState.Success
        homeInfoTrigger.value = Unit
    }

    fun requestDailyLoginBonus() {
        requestDailyLoginBonus2()
    }

    /**
     * Loading is set here and stays set through the whole chain until a later step reports success
     * or failure. A bonus failure is only logged, so the offline info read still runs.
     */
    private fun requestDailyLoginBonus2(): Job = launch {
        loadState.value = LoadState.Loading
        try {
            dailyBonusRepository.earnDailyLoginBonus()
        }
        catch (e: Throwable) {
            Logger.d(e)
            // ログイン時のデイリーボーナス処理に失敗しても無視
        }

        getOfflineInfo()
    }

    private fun getNickname(): Job = launch {
        try {
            nicknameRepository.fetchNickName()
                .nickname
                .let {
                    // An empty nickname stores false; any other value, including null, stores
                    // true.
                    AppPrefs.settings.haveUserNickname = it?.length != 0
                }
        }
        catch (e: Throwable) {
            Logger.d(e)
        }

        // Runs whether or not the nickname fetch succeeded, so both branches of getOfflineInfo
        // reach the version check.
        checkHomeVersion()
    }

    private fun getOfflineInfo() = launch {
        try {
            userInfoRepository.getOfflineInfo()
        }
        catch (e: Throwable) {
            Logger.d(e)
            loadState.value = LoadState.LoadFailure(e)
            return@launch
        }.let {
            MembershipType.fromCode(it.memberStatus)
        }
            .apply {
                // Only these three membership types fetch the nickname first; every other type,
                // including any unmatched code, goes straight to the version check.
                when (this) {
                    MembershipType.WespoUnregisteredPersonal,
                    MembershipType.WespoUnregisteredBirthday,
                    MembershipType.Wespo -> getNickname()
                    else -> checkHomeVersion()
                }
            }
    }

    fun login(nickname: String, password: String) = launch {
        loadState.value = LoadState.Loading

        // Declared without values and assigned inside apply, which runs its block exactly once;
        // the catch returns early, so they are never read before assignment.
        val first: String
        val second: String?
        try {
            loginRepository.fetchLoginInfo(nickname, password)
                .apply {
                    first = this.first
                    second = this.second
                }
        }
        catch (e: Throwable) {
            Logger.d(e)
            loadState.value = LoadState.LoadFailure(e)
            return@launch
        }

        // The account type is stored before saving, so it stays set even if saving the user info
        // later fails.
        AppPrefs.settings.appUsedState = AccountType.LoggedInWespo
        saveLoginData(MembershipType.Wespo, first, second)
    }

    fun fetchRegisterRewardInfo(): Job = launch {
        loadState.value = LoadState.Loading

        val registerReward: RegisterRewardInfo
        try {
            loginRepository.fetchRegisterReward()
                .apply {
                    registerReward = this
                }
        }
        catch (e: Throwable) {
            Logger.d(e)
            loadState.value = LoadState.LoadFailure(e)
            return@launch
        }

        loadState.value = LoadState.Success
        registerRewardTrigger.value = registerReward
    }

    fun fetchRegisteredUserInfo(): Job = launch {
        loadState.value = LoadState.Loading

        val registeredUserInfo: RegisteredUserInfo
        try {
            loginRepository.fetchRegisteredUser()
                .apply {
                    registeredUserInfo = this
                }
        }
        catch (e: Throwable) {
            Logger.d(e)
            loadState.value = LoadState.LoadFailure(e)
            return@launch
        }

        loadState.value = LoadState.Success
        registeredUserTrigger.value = registeredUserInfo
    }

    fun observeMessages(owner: FragmentActivity, callee: (String) -> Unit) {
        messages.observe(owner, Observer { token -> callee(token) })
    }

    private fun getOnetimeConfirmedInfo() = launch {
        loadState.value = LoadState.Loading

        val first: GetOnetimePasswordStatusApi.ConfirmedStatus
        val second: String?
        try {
            loginRepository.fetchRegistrationStatus()
                .apply {
                    first = this.first
                    second = this.second
                }
        }
        catch (e: Throwable) {
            Logger.d(e)
            loadState.value = LoadState.LoadFailure(e)
            return@launch
        }

        loadState.value = LoadState.Success
        // Any status other than Confirmed yields false, with the string passed through unchanged.
        confirmedStateTrigger.value = Pair(first == GetOnetimePasswordStatusApi.ConfirmedStatus.Confirmed, second)
    }

    /**
     * A failed registration is only logged, so success and pushTokenEvents are emitted in every
     * case and observers cannot tell whether it worked.
     */
    fun registerPushToken(token: String?) = launch {
        loadState.value = LoadState.Loading

        try {
            pushTokenRepository.registerPushToken(token)
        }
        catch (e: Throwable) {
            Logger.d(e)
            // サーバーへのプッシュトークン登録は失敗しても何もしない
        }

        loadState.value = LoadState.Success
        pushTokenTrigger.value = Unit
    }

    fun saveWesterLoginData(accessToken: String) = launch {
        loadState.value = LoadState.Loading
        AppPrefs.settings.appUsedState = AccountType.LoggedInWester
        AppPrefs.settings.setShowHomeWesterCoopApealDialog(true)

        // No login token is passed, so the default value applies and saveLoginToken still runs.
        saveLoginData(MembershipType.Wester, accessToken)
    }

    private fun saveLoginData(membershipType: MembershipType, accessToken: String, loginToken: String? = "") = launch {
        // Only a null token skips saving; login can pass null as the second value of its result.
        // This call sits outside the try, so its exceptions are not caught here.
        loginToken?.also {
            loginRepository.saveLoginToken(loginToken)
        }

        try {
            val userInfo = UserInfo(userStatus = membershipType.code, accessToken = accessToken)
            userInfoRepository.setUserInfo(userInfo)
        }
        catch (e: Throwable) {
            Logger.d(e)
            loadState.value = LoadState.LoadFailure(e)
            return@launch
        }

        loadState.value = LoadState.Success
        // The access token is emitted last, after the user info is stored, and reaches callbacks
        // registered through observeMessages.
        messages.value = accessToken
    }
}
