/*
 * Drives the home screen. Each public load method starts a coroutine, calls one of several
 * repositories and publishes the result into a private MutableLiveData, which screens read through
 * a LiveData view or getter; progress and errors go to loadState. Home info comes from
 * getHomeInfo, which checks the home version first and then reads either the cloud or the local
 * store. Later calls such as updateBannerCount, getStaffStart and hasHomeInfo read the
 * originatorId of whichever HomeInfo was set last. The home card flows from getHomeCardInfo into
 * cardInfo and on into cardInfoId, one-time dialogs are gated by AppPrefs.settings flags, and
 * logout chains the server call into deletion of local data.
 */
package app.viewmodel

import android.net.Uri
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.analytics.MembershipType
import app.api.GetCardListApi
import app.api.GetOnetimePasswordStatusApi
import app.prefs.AppPrefs
import app.repository.AccountRepository
import app.repository.CardRepository
import app.repository.CouponRepository
import app.repository.LocalRepository
import app.repository.MailMagazineRepository
import app.repository.PointRepository
import app.repository.QuestionnaireRepository
import app.repository.RenderingInfoRepository
import app.repository.RewardRepository
import app.repository.UserRepository
import app.util.Logger
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.BannerList
import jp.co.selvibex.wespo.model.data.CouponInfo
import jp.co.selvibex.wespo.model.data.HomeVersionInfo
import jp.co.selvibex.wespo.model.data.ListCardData
import jp.co.selvibex.wespo.model.data.OfflineCardInfoList
import jp.co.selvibex.wespo.model.data.ReadTriggerType
import jp.co.selvibex.wespo.model.data.RegisterRewardInfo
import jp.co.selvibex.wespo.model.data.RegisteredUserInfo
import jp.co.selvibex.wespo.model.data.RetentionCardList
import jp.co.selvibex.wespo.model.data.RewardCoinStatus
import jp.co.selvibex.wespo.model.data.ScList
import jp.co.selvibex.wespo.model.data.ServiceList
import jp.co.selvibex.wespo.model.data.StaffStartInfo
import jp.co.selvibex.wespo.model.data.TabBarInfo
import jp.co.selvibex.wespo.model.data.VanishingPointInfo
import jp.co.selvibex.wespo.model.entity.CardInfo
import jp.co.selvibex.wespo.model.entity.HomeInfo
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HomeViewModel : BaseViewModel() {
    private val apiRepository = RenderingInfoRepository()
    private val userRepository = UserRepository()
    private val accountRepository = AccountRepository()
    private val settingsRepository = MailMagazineRepository()
    private val badgeRepository = PointRepository()
    private val couponRepository = CouponRepository()
    private val addCardRepository = CardRepository()
    private val homeRepository = LocalRepository()
    private val rewardRepository = RewardRepository()
    private val questionnaireRepository = QuestionnaireRepository()

    /**
     * Receives the badge count from initializedPushSetting, or -1 when that call fails.
     */
    private val homeInfoTrigger = MutableLiveData<Int>()
    val homeInfoTriggerView: LiveData<Int> = homeInfoTrigger

    private val pushSettingResult = MutableLiveData<Int>()
    val pushSettingResultView: LiveData<Int> = pushSettingResult
    /**
     * Receives the logout result code once local data deletion finishes or fails; getBannerCount
     * also returns this LiveData.
     */
    private val deleteResult = MutableLiveData<Int>()
    val deleteResultView: LiveData<Int> = deleteResult

    private val westerLogoutUri = MutableLiveData<Uri>()
    val westerLogoutUriView: LiveData<Uri> = westerLogoutUri

    private val getHomeInfo = MutableLiveData<HomeInfo>()
    val homeInfoView: LiveData<HomeInfo> = getHomeInfo

    /**
     * Set only when checkHomeVersion reports that an update is needed, and in that case no
     * HomeInfo is loaded.
     */
    private val resettingOriginatorList = MutableLiveData<List<HomeVersionInfo.ResettingOriginatorList>>()
    val getResettingOriginatorList: LiveData<List<HomeVersionInfo.ResettingOriginatorList>> = resettingOriginatorList

    /**
     * Mirrors cardInfo: the mediator source added in init copies the cardRank of each new card, or
     * null when cardInfo is cleared.
     */
    private val cardInfoId = MediatorLiveData<String?>()
    val cardInfoIdView: LiveData<String?> = cardInfoId

    /**
     * Written only by getHomeCardInfo, through postValue; every change is forwarded to cardInfoId.
     */
    private val cardInfo = MutableLiveData<CardInfo?>()

    /**
     * Filled by getWesterId2 with the stored card number, or null when there is none or the read
     * fails.
     */
    private val getWesterId = MediatorLiveData<String>()
    val westerIdView: LiveData<String> = getWesterId

    private val userStatus = MediatorLiveData<MembershipType>()
    val userStatusView: LiveData<MembershipType> = userStatus

    private val hasCardFlag = MediatorLiveData<Boolean>()
    val hasCardFlagView: LiveData<Boolean> = hasCardFlag

    private val vanishingPointInfo = MediatorLiveData<VanishingPointInfo>()
    val vanishingPointInfoView: LiveData<VanishingPointInfo> = vanishingPointInfo

    /**
     * Emits Unit once the local read in loadOfflineInfo completes.
     */
    private val offlineLoadTrigger = MutableLiveData<Unit>()
    val offlineLoadTriggerView: LiveData<Unit> = offlineLoadTrigger

    private val portaCubeDialogFlag = MutableLiveData<Boolean>()
    val portaCubeDialogFlagView: LiveData<Boolean> = portaCubeDialogFlag

    private val dialogLiveData = MutableLiveData<DialogFragment>()
    private val dialogLiveDataView: LiveData<DialogFragment> = dialogLiveData

    private val rewardDialogFlag = MutableLiveData<Boolean>()
    val rewardDialogFlagView: LiveData<Boolean> = rewardDialogFlag

    private val registerDialog = MutableLiveData<DialogFragment>()

    private val registerDialogView: LiveData<DialogFragment> = registerDialog

    private val retentionDialogFlag = MutableLiveData<Boolean>()
    private val getRetentionCardListView: LiveData<Boolean> = retentionDialogFlag

    private val cardDataList = MutableLiveData<List<ListCardData.CardData>>()

    private val cardDataListView: LiveData<List<ListCardData.CardData>> = cardDataList

    private val loginBonusFlag = MutableLiveData<Boolean>()
    private val loginBonusFlagView: LiveData<Boolean> = loginBonusFlag

    private val serviceListResult = MediatorLiveData<ServiceList>()
    val serviceListResultView: LiveData<ServiceList> = serviceListResult

    private val bannerList = MediatorLiveData<BannerList>()
    private val bannerListView: LiveData<BannerList> = bannerList

    /**
     * Emitted by loadDialogState and carries no data.
     */
    private val getAddCardList = MediatorLiveData<Unit>()
    val getAddCardListPage: LiveData<Unit> = getAddCardList

    /**
     * Filled by getHomeScList and read through getScListLiveData.
     */
    private val getBanner = MediatorLiveData<ScList>()
    private val getBannerList: LiveData<ScList> = getBanner

    /**
     * Holds the TabBarInfo from getTabBarInfoPage; hasNotification reads it directly.
     */
    private val getOfflineCardList = MediatorLiveData<TabBarInfo>()
    private val getTabBarInfoList: LiveData<TabBarInfo> = getOfflineCardList

    /**
     * Holds the text from getWhatWesterIdPage and is returned by getWesterUserSettingUrlState.
     */
    private val getCouponInfo = MutableLiveData<String>()
    private val getCouponResultList: LiveData<String> = getCouponInfo

    private val bannerCount = MutableLiveData<Int>()
    val bannerCountView: LiveData<Int> = bannerCount

    private val couponResult = MutableLiveData<Pair<Int, CouponInfo>>()
    val couponResultView: LiveData<Pair<Int, CouponInfo>> = couponResult
    /**
     * Holds the dialog status from shouldShowPortaCubeIntegratedDialog and is returned by
     * getHasLoginBonus.
     */
    private val getHaveCard = MutableLiveData<Boolean>()
    private val hasHomeInfoValue: LiveData<Boolean> = getHaveCard

    private val getCardInfoOrNull = MutableLiveData<RetentionCardList?>()
    private val retentionCardListView: LiveData<RetentionCardList?> = getCardInfoOrNull

    /**
     * The first element is true only when the registration status is Confirmed, the second is the
     * other value returned by the same call, and the third echoes the refresh argument.
     */
    private val getOnetimePasswordList = MutableLiveData<Triple<Boolean, String?, Boolean>>()
    private val getOnetimePasswordInfo: LiveData<Triple<Boolean, String?, Boolean>> =
        getOnetimePasswordList

    private val getRegisteredUserResult = MutableLiveData<Triple<RegisterRewardInfo?, RegisteredUserInfo?, Boolean>>()
    val getRegisteredUserResultHolder: LiveData<Triple<RegisterRewardInfo?, RegisteredUserInfo?, Boolean>> = getRegisteredUserResult

    private val getWesterFacilityUrl = MutableLiveData<String>()
    private val westerFacilityUrlView: LiveData<String> = getWesterFacilityUrl

    private val getWesterUserSettingUrl = MutableLiveData<String>()
    private val westerUserSettingUrlView: LiveData<String> = getWesterUserSettingUrl

    private val getWesterWithdrawUrl = MutableLiveData<String>()
    private val westerWithdrawUrlView: LiveData<String> = getWesterWithdrawUrl

    /**
     * After each successful home info load it is set to the caller's refresh or isUpdating flag.
     * Observers can use it to tell a load requested with that flag from one requested without it.
     */
    private val refreshedFlag = MutableLiveData<Boolean>()
    private val refreshedFlagView: LiveData<Boolean> = refreshedFlag

    private val offlineCardInfoList = MutableLiveData<OfflineCardInfoList>()
    private val offlineCardInfoListView: LiveData<OfflineCardInfoList> = offlineCardInfoList

    private val staffStartInfo = MutableLiveData<StaffStartInfo>()

    private val staffStartInfoView: LiveData<StaffStartInfo> = staffStartInfo

    private val homeEventTrigger = MutableLiveData<HomeEvent>()

    private val homeEventTriggerView: LiveData<HomeEvent> = homeEventTrigger

    // The home tab's "back to top" request, from the root screen's scroll-up buttons
    private val scrollTopSignal = MutableLiveData<Unit>()
    val scrollTopEvent: LiveData<Unit> = scrollTopSignal

    /**
     * Uses setValue, so it has to be called on the main thread; every call emits, even though the
     * value is always Unit.
     */
    fun scrollToTop() {
        scrollTopSignal.value = Unit
    }

    private val rewardCoinStatusResult = MutableLiveData<Pair<RewardCoinStatus, Boolean>?>()
    private val rewardCoinStatusResultView: LiveData<Pair<RewardCoinStatus, Boolean>?> = rewardCoinStatusResult

    private val shouldShowDialogFlag = MutableLiveData<Boolean>()
    val shouldShowDialogFlagView: LiveData<Boolean> = shouldShowDialogFlag

    private val portaCubeDialogTrigger = MutableLiveData<Boolean>()
    private val portaCubeDialogTriggerView: LiveData<Boolean> = portaCubeDialogTrigger

    private val loggedOutTrigger = MutableLiveData<Unit>()
    val loggedOutTriggerView: LiveData<Unit> = loggedOutTrigger
    /**
     * Stays false until the coroutine started from init has read the access token, and becomes
     * true only when that token is non-empty.
     */
    private var loggedIn: Boolean = false


    /**
     * getIsLogin runs asynchronously, so getIsLoggedIn can still return false right after
     * construction.
     */
    init {
        getIsLogin()
        cardInfoId.addSource(cardInfo) { data ->
            cardInfoId.value = data?.cardRank
        }
    }

    /**
     * Publishes the HomeInfo before refreshedFlag, so an observer reacting to refreshedFlag
     * already finds the new value in homeInfoView.
     */
    private fun getHomeInfoFromCloud(refresh: Boolean) = launch {
        loadState.value = LoadState.Loading
        try {
            val result = apiRepository.getHomeInfo()
            loadState.value = LoadState.Success
            getHomeInfo.value = result
            refreshedFlag.value = refresh
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.value = LoadState.LoadFailure(e)
        }
    }

    /**
     * Reads the locally stored HomeInfo without posting Loading or Success; only a failure touches
     * loadState.
     */
    private fun handleDefaultHomeInfo(isUpdating: Boolean) = launch {
        try {
            val result = homeRepository.getHomeInfo()
            getHomeInfo.value = result
            refreshedFlag.value = isUpdating
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.value = LoadState.LoadFailure(e)
        }
    }

    private fun getIsLogin() = launch {
        loggedIn = homeRepository.getAccessToken().isNotEmpty()
    }

    /**
     * The two fetches run one after the other, and loadState stays Loading until
     * getRegisteredUserInfo posts Success.
     */
    private fun getRegisterRewardInfo(refresh: Boolean) = launch {
        loadState.value = LoadState.Loading
        try {
            val registerRewardInfo = accountRepository.fetchRegisterReward()
            getRegisteredUserInfo(registerRewardInfo, refresh)
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.value = LoadState.LoadFailure(e)
        }
    }

    /**
     * registerRewardInfo is passed unchanged into the Triple, with refresh as its third element,
     * so a single observer receives both results together.
     */
    private fun getRegisteredUserInfo(registerRewardInfo: RegisterRewardInfo?, refresh: Boolean) = launch {
        try {
            val registeredUserInfo = accountRepository.fetchRegisteredUser()
            loadState.value = LoadState.Success
            getRegisteredUserResult.value = Triple(registerRewardInfo, registeredUserInfo, refresh)
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.value = LoadState.LoadFailure(e)
        }
    }

    /**
     * deleteResult is emitted on both success and failure, so the logout flow always gets the
     * result code. On failure loadState is not updated here.
     */
    private fun deleteUserData(resultCode: Int) = launch {
        loadState.value = LoadState.Loading
        try {
            homeRepository.deleteAllData()
            loadState.value = LoadState.Success
            deleteResult.value = resultCode
        } catch (e: Throwable) {
            Logger.logError(e)
            deleteResult.value = resultCode
        }
    }

    /**
     * On success the logout page URI goes to westerLogoutUri; on failure only LoadFailure is
     * posted.
     */
    fun westerLogoutPage() = launch {
        loadState.value = LoadState.Loading
        try {
            val uri = accountRepository.getLogoutUrl()
            loadState.value = LoadState.Success
            westerLogoutUri.value = uri
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.value = LoadState.LoadFailure(e)
        }
    }

    /**
     * The flag is inverted into the skip argument of getHomeInfo. The default call therefore reads
     * local data, while shouldUseCloud true runs the version check first.
     */
    fun loadHomeInfo(shouldUseCloud: Boolean = false, refresh: Boolean = false) = launch {
        getHomeInfo(!shouldUseCloud, refresh)
    }

    /**
     * Returns null until some HomeInfo has been set.
     */
    fun getHomeOriginatorId() = getHomeInfo.value?.originatorId

    fun getWesterUserSettingUrlLiveData(): LiveData<String> = westerUserSettingUrlView

    fun getWesterUserSettingUrlPage() = launch {
        loadState.value = LoadState.Loading
        try {
            val url = settingsRepository.getWesterUserSettingUrl()
            loadState.value = LoadState.Success
            getWesterUserSettingUrl.value = url
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.value = LoadState.LoadFailure(e)
        }
    }

    fun getWesterWithdrawUrl(): LiveData<String> = westerWithdrawUrlView

    fun getWesterWithdrawPage() = launch {
        loadState.value = LoadState.Loading
        try {
            val url = settingsRepository.getWesterWithdrawUrl()
            loadState.value = LoadState.Success
            getWesterWithdrawUrl.value = url
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.value = LoadState.LoadFailure(e)
        }
    }

    /**
     * Returns the LiveData that getWhatWesterIdPage fills.
     */
    fun getWesterUserSettingUrlState(): LiveData<String> {
        return getCouponResultList
    }

    fun getHomeScList(): Job = launch {
        loadState.value = LoadState.Loading
        try {
            val result = apiRepository.getHomeScList(isHome = true)
            loadState.value = LoadState.Success
            getBanner.value = result
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.value = LoadState.LoadFailure(e)
        }
    }

    fun getWhatWesterIdPage() = launch {
        loadState.value = LoadState.Loading
        try {
            val result = settingsRepository.getDetailWesterId()
            loadState.value = LoadState.Success
            getCouponInfo.value = result
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.value = LoadState.LoadFailure(e)
        }
    }

    fun showDepositVariation() {
        homeEventTrigger.value = HomeEvent.DepositVariation
    }

    fun getRefreshedFlag(): LiveData<Boolean> = refreshedFlagView

    fun showExchange() {
        homeEventTrigger.value = HomeEvent.Exchange
    }

    /**
     * Posts Success on completion without posting Loading first.
     */
    fun getOfflineCardRankInfo() = launch {
        try {
            val list = homeRepository.getOfflineCardInfoList()
            loadState.value = LoadState.Success
            offlineCardInfoList.value = list
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.value = LoadState.LoadFailure(e)
        }
    }

    fun showRetained() {
        homeEventTrigger.value = HomeEvent.Retained
    }

    fun getOnetimePasswordInfo(): LiveData<Triple<Boolean, String?, Boolean>> = getOnetimePasswordInfo

    /**
     * Only emits Unit on getAddCardListPage; nothing is loaded here.
     */
    fun loadDialogState() {
        getAddCardList.value = Unit
    }

    fun getOnetimePasswordConfirmedInfo(refresh: Boolean = false) = launch {
        loadState.value = LoadState.Loading
        try {
            val result = accountRepository.fetchRegistrationStatus()
            loadState.value = LoadState.Success
            getOnetimePasswordList.value = Triple(
                (result.first == GetOnetimePasswordStatusApi.ConfirmedStatus.Confirmed),
                result.second,
                refresh
            )
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.value = LoadState.LoadFailure(e)
        }
    }

    /**
     * On failure it still posts Success, so the loading state ends, and emits -1 where a badge
     * count would go.
     */
    fun initializedPushSetting() = launch {
        loadState.value = LoadState.Loading
        try {
            val badgeCount = settingsRepository.initializedPushSetting()
            loadState.value = LoadState.Success
            homeInfoTrigger.value = badgeCount
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.value = LoadState.Success
            homeInfoTrigger.value = -1
        }
    }

    fun getIsLoggedIn(): Boolean = loggedIn

    /**
     * False both when no HomeInfo is loaded and when its originatorId is 0.
     */
    fun hasHomeInfo(): Boolean = getHomeOriginatorId() != null && getHomeOriginatorId() != 0

    fun loadOfflineInfo() = launch {
        loadState.value = LoadState.Loading
        try {
            homeRepository.getOfflineInfo()
            loadState.value = LoadState.Success
            offlineLoadTrigger.value = Unit
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.value = LoadState.LoadFailure(e)
        }
    }

    /**
     * A failure posts Success and leaves pushSettingResult unchanged, so observers of
     * pushSettingResultView hear only about registrations that succeeded.
     */
    fun registerPushToken(token: String) = launch {
        loadState.value = LoadState.Loading
        var badgeCount = 0
        try {
            badgeCount = settingsRepository.registerPushToken(token)
            loadState.value = LoadState.Success
            pushSettingResult.value = badgeCount
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.value = LoadState.Success
        }
    }

    /**
     * Only relays the fragment to observers of getRegisterDialogLiveData; dismissDialog does the
     * same through getDialogLiveData, and neither one shows or dismisses anything itself.
     */
    fun setActiveDialog(dialog: DialogFragment) {
        registerDialog.value = dialog
    }


    fun getRegisteredUserResultLiveData(): LiveData<Triple<RegisterRewardInfo?, RegisteredUserInfo?, Boolean>> {
        return getRegisteredUserResultHolder
    }

    fun dismissDialog(dialog: DialogFragment) {
        dialogLiveData.value = dialog
    }

    fun loadRegisterRewardInfo(isPullToRefreshNeeded: Boolean) {
        getRegisterRewardInfo(isPullToRefreshNeeded)
    }

    /**
     * The first call made while isShowHomeAddCardDialog is false stores true and emits true; every
     * later call emits false. Observed through getHasServiceFlag.
     */
    fun toggleRetention() {
        val appPrefs = AppPrefs.settings

        if (appPrefs.isShowHomeAddCardDialog) {
            retentionDialogFlag.value = false
        } else {
            appPrefs.isShowHomeAddCardDialog = true
            retentionDialogFlag.value = true
        }
    }

    /**
     * Same one-time pattern with isShowHomeCoachingUI: the first call emits true on
     * loginBonusFlag, and later calls emit false. Observed through getHasDepositFlag.
     */
    fun getVanishingPointList() {
        val appPrefs = AppPrefs.settings

        if (appPrefs.isShowHomeCoachingUI) {
            loginBonusFlag.value = false
        } else {
            appPrefs.isShowHomeCoachingUI = true
            loginBonusFlag.value = true
        }
    }

    fun getRegisterDialogLiveData(): LiveData<DialogFragment> {
        return registerDialogView
    }

    fun getDialogLiveData(): LiveData<DialogFragment> {
        return dialogLiveDataView
    }

    /**
     * Reads isShowLocationPermissionPromoteDialog without writing it, so it emits true on every
     * call until something else sets that preference. Observed through getHasRetentionFlag.
     */
    fun updateDialogFlag() {
        val appPrefs = AppPrefs.settings

        if (appPrefs.isShowLocationPermissionPromoteDialog) {
            rewardDialogFlag.value = false
        } else {
            rewardDialogFlag.value = true
        }
    }

    /**
     * Emits the negation of isShowHomeMyPageCoaching on portaCubeDialogTrigger; setRetentionState
     * writes the same preference.
     */
    fun updatePortaCubeFlag() {
        val appPrefs = AppPrefs.settings

        if (appPrefs.isShowHomeMyPageCoaching) {
            portaCubeDialogTrigger.value = false
        } else {
            portaCubeDialogTrigger.value = true
        }
    }

    fun getRetentionCardListLiveData(): LiveData<RetentionCardList?> = retentionCardListView

    /**
     * A failure is only logged, so getHasLoginBonus keeps its last value.
     */
    fun shouldShowPortaCubeIntegratedDialog() = launch {
        try {
            val portacubeDialogStatus = apiRepository.fetchPortacubeDialogStatus()
            getHaveCard.value = portacubeDialogStatus
        } catch (e: Throwable) {
            Logger.logError(e)
        }
    }

    fun getRetentionCardList() = launch {
        loadState.value = LoadState.Loading
        try {
            val list = settingsRepository.getRetentionCardList(false)
            loadState.value = LoadState.Success
            getCardInfoOrNull.value = list
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.value = LoadState.LoadFailure(e)
        }
    }

    /**
     * Emits the negation of isShowPushNotificationPromoteDialog on portaCubeDialogFlag, which
     * getHasPortaFlag returns.
     */
    fun updateRetentionDialogFlag() {
        val appPrefs = AppPrefs.settings

        if (appPrefs.isShowPushNotificationPromoteDialog) {
            portaCubeDialogFlag.value = false
        } else {
            portaCubeDialogFlag.value = true
        }
    }

    fun rewardCoinStatusResult(): LiveData<Pair<RewardCoinStatus, Boolean>?> {
        return rewardCoinStatusResultView
    }

    /**
     * Emits the negation of isShowHomeRewardCoaching, the preference that setRewardState writes.
     */
    fun toggleRewardFlag() {
        val appPrefs = AppPrefs.settings

        if (appPrefs.isShowHomeRewardCoaching) {
            shouldShowDialogFlag.value = false
        } else {
            shouldShowDialogFlag.value = true
        }
    }

    /**
     * Pairs the status with the caller's flag. On failure nothing is emitted and loadState is left
     * alone.
     */
    fun getRewardCoinStatus(isPullToRefreshNeeded: Boolean = false) = launch {
        try {
            val result = rewardRepository.fetchRewardCoinStatus()
            rewardCoinStatusResult.value = Pair(result, isPullToRefreshNeeded)
        } catch (e: Throwable) {
            Logger.logError(e)
        }
    }

    /**
     * Does nothing when no HomeInfo is loaded, because the banner count is sent with its
     * originatorId.
     */
    fun updateBannerCount(bannerCount: Int) = launch {
        val orginatorId = getHomeInfo.value?.originatorId ?: return@launch
        try {
            settingsRepository.updateBannerCount(orginatorId, bannerCount)
        } catch (e: Throwable) {
            Logger.logError(e)
        }
    }

    /**
     * Stores the flag and at once emits its negation. For example, true stores true and emits
     * false, which is the same value updatePortaCubeFlag would emit on its next call.
     */
    fun setRetentionState(isActivated: Boolean) {
        AppPrefs.settings.isShowHomeMyPageCoaching = isActivated

        portaCubeDialogTrigger.value = (!isActivated)
    }

    fun getScListLiveData(): LiveData<ScList> = getBannerList

    /**
     * Same pattern for the reward coaching preference, emitting on shouldShowDialogFlag.
     */
    fun setRewardState(isActivated: Boolean) {
        AppPrefs.settings.isShowHomeRewardCoaching = isActivated

        shouldShowDialogFlag.value = (!isActivated)
    }

    fun getAddCardListPageLiveData(): LiveData<Unit> = getAddCardListPage

    fun updateServiceCount(serviceId: Int) = launch {
        try {
            settingsRepository.updateServiceCount(serviceId)
        } catch (e: Throwable) {
            Logger.logError(e)
        }
    }

    fun serviceListResult(): LiveData<ServiceList> = serviceListResultView

    /**
     * If the logout call fails, local data is still deleted and -1 is passed on.
     * deleteUserData starts its own coroutine, so this job ends before the deletion does.
     */
    fun wespoLogout() = launch {
        loadState.value = LoadState.Loading
        var resultCode = 0
        try {
            resultCode = accountRepository.logout()
            // resultCode carries the server's code into deleteUserData, which emits it on
            // deleteResult.
            deleteUserData(resultCode)
        } catch (e: Throwable) {
            Logger.logError(e)

            deleteUserData(-1)
        }
    }

    /**
     * Errors are only logged, and the previous ServiceList stays in serviceListResult.
     */
    fun getServiceList(page: Int) = launch {
        try {
            val serviceList = apiRepository.getServiceList(page)
            serviceListResult.value = serviceList
        } catch (e: Throwable) {
            Logger.logError(e)
        }
    }

    /**
     * Backed by retentionDialogFlag, which toggleRetention sets.
     */
    fun getHasServiceFlag(): LiveData<Boolean> = getRetentionCardListView

    /**
     * Backed by loginBonusFlag, which getVanishingPointList sets.
     */
    fun getHasDepositFlag(): LiveData<Boolean> = loginBonusFlagView

    /**
     * Backed by rewardDialogFlag, which updateDialogFlag sets.
     */
    fun getHasRetentionFlag(): LiveData<Boolean> = rewardDialogFlagView

    /**
     * loggedOutTrigger fires only after the bonus call succeeds.
     */
    fun earnDailyLoginBonus() = launch {
        try {
            rewardRepository.earnDailyLoginBonus()
            loggedOutTrigger.value = Unit
        } catch (e: Throwable) {
            Logger.logError(e)
        }
    }

    /**
     * Backed by portaCubeDialogTrigger, which updatePortaCubeFlag and setRetentionState set.
     */
    fun getHasReward(): LiveData<Boolean> = portaCubeDialogTriggerView

    fun getCardDataListLiveData(): LiveData<List<ListCardData.CardData>> = cardDataListView

    /**
     * Backed by getHaveCard, which shouldShowPortaCubeIntegratedDialog sets.
     */
    fun getHasLoginBonus(): LiveData<Boolean> = hasHomeInfoValue

    fun loadAddCardList() = launch {
        loadState.value = LoadState.Loading
        try {
            val cardList = addCardRepository.fetchCardList()
            loadState.value = LoadState.Success
            cardDataList.value = cardList.cardDataList
            // True only when isBirthdayVerifyThirdFailed equals the code of ThreeTimesOrMore; that
            // boolean is handed to setPushEnabled on the application.
            val isBirthdayVerifyFailedThreeTimes =
                cardList.isBirthdayVerifyThirdFailed == GetCardListApi.CardCountRange.ThreeTimesOrMore.code
            WespoApplication.getApplication().setPushEnabled(isBirthdayVerifyFailedThreeTimes)
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.value = LoadState.LoadFailure(e)
        }
    }

    /**
     * Backed by portaCubeDialogFlag, which updateRetentionDialogFlag sets.
     */
    fun getHasPortaFlag(): LiveData<Boolean> = portaCubeDialogFlagView

    fun loadBanner(page: Int) = launch {
        try {
            val list = apiRepository.getBannerList(page)
            bannerList.value = list
        } catch (e: Throwable) {
            Logger.logError(e)
        }
    }

    /**
     * Backed by shouldShowDialogFlag, which toggleRewardFlag and setRewardState set.
     */
    fun getHasRewardDialog(): LiveData<Boolean> = shouldShowDialogFlagView

    fun getBannerListLiveData(): LiveData<BannerList> = bannerListView

    /**
     * Returns without a request when no originatorId is known. Unlike getServiceList or
     * loadBanner, a failure here posts LoadFailure.
     */
    fun getStaffStart() = launch {
        val orginatorId = getHomeOriginatorId() ?: return@launch
        try {
            val result = apiRepository.fetchStaffStartInfo(orginatorId)
            staffStartInfo.value = result
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.value = LoadState.LoadFailure(e)
        }
    }

    fun getOfflineCardInfoListLiveData(): LiveData<OfflineCardInfoList> = offlineCardInfoListView

    fun getStaffStartInfo(): LiveData<StaffStartInfo> = staffStartInfoView
    fun getCouponInfoResult(): LiveData<Pair<Int, CouponInfo>> = couponResultView

    fun getTabBarInfo(): LiveData<TabBarInfo> = getTabBarInfoList

    /**
     * The originatorId is kept in the Pair so an observer can match the coupon to the originator
     * it asked for. On failure Success is posted, so any running loading state ends.
     */
    fun loadCouponInfo(originatorId: Int, readTrigger: ReadTriggerType) = launch {
        try {
            val couponInfo = couponRepository.fetchCouponInfo(originatorId, readTrigger)
            couponResult.value = Pair(originatorId, couponInfo)
        } catch (e: Throwable) {
            loadState.value = LoadState.Success

            Logger.logError(e)
        }
    }

    fun getTabBarInfoPage() = launch {
        try {
            val tabBarInfo = apiRepository.fetchTabBarInfo()
            getOfflineCardList.value = tabBarInfo
        } catch (e: Throwable) {
            Logger.logError(e)
        }
    }

    fun getLoggedOutTriggerLiveData(): LiveData<Unit> = loggedOutTriggerView

    fun getUserStatusLiveData(): LiveData<MembershipType> = userStatusView

    fun getOfflineLoadTriggerLiveData(): LiveData<Unit> = offlineLoadTriggerView

    /**
     * A code that MembershipType.fromCode does not map and any read failure both yield DummyId.
     */
    fun getUserStatus() = launch {
        try {
            val code = homeRepository.getUserStatus()
            userStatus.value = MembershipType.fromCode(code) ?: MembershipType.DummyId
        } catch (e: Throwable) {
            Logger.logError(e)
            userStatus.value = MembershipType.DummyId
        }
    }

    fun getHomeEventLiveData(): LiveData<HomeEvent> = homeEventTriggerView

    fun getVanishingPointInfoList(): LiveData<VanishingPointInfo> = vanishingPointInfoView

    /**
     * False until getTabBarInfoPage has stored a TabBarInfo, and also when the flag inside it is
     * null.
     */
    fun hasNotification(): Boolean = getOfflineCardList.value?.tabBarInfo?.hasUnreadNotifications ?: false

    fun getVanishingPointListPage() = launch {
        loadState.value = LoadState.Loading
        try {
            val info = userRepository.fetchVanishingPointInfo()
            loadState.value = LoadState.Success
            vanishingPointInfo.value = info
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.value = LoadState.LoadFailure(e)
        }
    }

    fun getHasCardFlagLiveData(): LiveData<Boolean> = hasCardFlagView

    /**
     * Backed by deleteResult, so it emits the logout result code from deleteUserData.
     */
    fun getBannerCount(): LiveData<Int> = deleteResultView

    fun loadHaveCard() = launch {
        try {
            val cardList = homeRepository.getCardList()
            // true as soon as one stored card is not a WESTER card
            hasCardFlag.value = cardList.any { it.isWester.not() }
        } catch (e: Throwable) {
            Logger.logError(e)
            hasCardFlag.value = false
        }
    }

    /**
     * Backed by getWesterFacilityUrl, which westerFacilityUrlPage fills.
     */
    fun getWesterUserSettingUrlData(): LiveData<String> = westerFacilityUrlView

    fun getHomeInfoLiveData(): LiveData<HomeInfo> {
        return homeInfoView
    }

    fun hasHomeInfoLoaded(): Boolean = getHomeInfo.value != null

    fun westerFacilityUrlPage() = launch {
        loadState.value = LoadState.Loading
        try {
            val url = settingsRepository.getWesterFacilityUrl()
            loadState.value = LoadState.Success
            getWesterFacilityUrl.value = url
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.value = LoadState.LoadFailure(e)
        }
    }

    /**
     * Returns the current value only: null before getHomeCardInfo has finished, or after it has
     * cleared the card.
     */
    fun getCardInfoOrNull(): CardInfo? = cardInfo.value

    fun getCardInfoIdLiveData(): LiveData<String?> = cardInfoIdView

    fun getWesterId(): LiveData<String> = westerIdView

    /**
     * getHomeCardInfo launches its own coroutine, so the Job returned here can finish before the
     * card is loaded.
     */
    fun loadHomeCardInfo(originatorId: Int?) = launch {
        getHomeCardInfo(originatorId)
    }

    fun getWesterId2() = launch {
        try {
            val cardInfo = homeRepository.getWesterCardInfo()

            getWesterId.value = cardInfo?.cardNumber
        } catch (e: Throwable) {
            Logger.logError(e)

            getWesterId.value = null
        }
    }

    fun getResettingOriginatorList(): LiveData<List<HomeVersionInfo.ResettingOriginatorList>> = getResettingOriginatorList

    fun getWesterLogoutUri(): LiveData<Uri> = westerLogoutUriView

    /**
     * A null originatorId clears cardInfo, and the mediator set up in init then sets cardInfoId to
     * null as well.
     */
    fun getHomeCardInfo(originatorId: Int?): Job = launch {
        if (originatorId == null) {
            cardInfo.postValue(null)
            return@launch
        }
        // In onSuccess the lambda parameter shadows the cardInfo field, hence the qualified
        // this@HomeViewModel reference; onFailure has no such parameter and uses the field
        // directly.
        runCatching {
            homeRepository.getCardInfoByOriginatorId(
                originatorId
            )
        }.fold(
            onSuccess = { cardInfo ->
                this@HomeViewModel.cardInfo.postValue(cardInfo)
            },
            onFailure = { e ->
                Logger.logError(e)
                cardInfo.postValue(null)
            }
        )
    }

    /**
     * Example: with skip false, a check result of (true, false, list) loads from the cloud and
     * (false, false, list) reads the local store. Any result whose update flag is true posts
     * Success and the resetting list and loads no HomeInfo. skip true bypasses the check and reads
     * locally.
     */
    fun getHomeInfo(skip: Boolean, isUpdating: Boolean): Job = launch {
        if (skip) {
            handleDefaultHomeInfo(isUpdating = isUpdating)
            return@launch
        }
        runCatching {
            apiRepository.checkHomeVersion()
        }.fold(
            onSuccess = { (isHomeLoggedIn, isShouldUpdate, newCardList) ->
                if (isShouldUpdate) {
                    loadState.postValue(LoadState.Success)
                    resettingOriginatorList.postValue(newCardList)
                } else if (isHomeLoggedIn) {
                    getHomeInfoFromCloud(refresh = isUpdating)
                } else {
                    handleDefaultHomeInfo(isUpdating = isUpdating)
                }
            },
            onFailure = { e ->
                Logger.logError(e)
                loadState.postValue(LoadState.LoadFailure(e))
            }
        )
    }


    companion object {

        /**
         * Read once from codeB of each repository when the companion initializes.
         */
        private val defaultPageSize = RenderingInfoRepository.codeB
        fun getDefaultPageSize() = defaultPageSize


        private val defaultCardPageSize = MailMagazineRepository.codeB
        fun getCardRequestCode() = defaultCardPageSize

        /**
         * Fragment-scoped and activity-scoped calls return different instances, so state set
         * through one is not visible through the other.
         */
        fun getInstance(fragment: Fragment): HomeViewModel = ViewModelProvider(fragment).get(HomeViewModel::class.java)

        fun getInstanceFromActivity(activity: FragmentActivity): HomeViewModel = ViewModelProvider(activity).get(HomeViewModel::class.java)
    }

    /**
     * Posted by showExchange, showRetained and showDepositVariation, and read through
     * getHomeEventLiveData.
     */
    enum class HomeEvent {
        Exchange,
        Retained,
        DepositVariation
    }
}
