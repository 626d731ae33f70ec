/*
 * A settings view model that keeps a card holder's identifiers, mail magazine settings, originator
 * list and facility lists as LiveData, and loads or saves them through repositories inside
 * coroutines started with launch. create seeds kgCd, card number, mail magazine info, magazine
 * flag and registration flag on the activity-scoped instance, and several loaders and updaters
 * read those values and stop early when they are missing, so create has to run first. Every
 * repository call except loadUserStatus posts Loading, then either LoadFailure with the caught
 * throwable or Success followed by its result. Update results become Booleans by comparing the
 * returned code with ApiStatus.Status200Code0.code.
 */
package app.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.MembershipType
import app.network.ApiStatus
import app.repository.AccountRepository
import app.repository.CardRepository
import app.repository.LocalRepository
import app.repository.MailMagazineRepository
import app.repository.RenderingInfoRepository
import jp.co.selvibex.wespo.model.data.MailMagazineInfo
import jp.co.selvibex.wespo.model.data.OriginatorList
import jp.co.selvibex.wespo.model.data.ScList
import jp.co.selvibex.wespo.model.data.UpdatePushSetting
import jp.co.selvibex.wespo.model.data.UpdateScInfo
import kotlinx.coroutines.launch
import app.util.Logger

class CardRegisteredSettingsViewModel : BaseViewModel() {
    private val settingsRepository = AccountRepository()
    private val cardRepository = CardRepository()
    private val userStatusRepository = LocalRepository()
    private val mailMagazineRepository = MailMagazineRepository()
    private val scRepository = RenderingInfoRepository()

    private val mutableUserStatus = MediatorLiveData<MembershipType>()
    val userStatus: LiveData<MembershipType> = mutableUserStatus

    private val mutableKgCd = MediatorLiveData<String>()
    val kgCd: LiveData<String> = mutableKgCd

    private val mutableCardNumber = MediatorLiveData<String>()
    val cardNumber: LiveData<String> = mutableCardNumber

    private val mutableMagazineFlag = MediatorLiveData<Boolean>()
    val magazineFlag: LiveData<Boolean> = mutableMagazineFlag

    /**
     * Stays private and is read only by registerCardInvitationStoreCode; create is the only place
     * that sets it.
     */
    private val mutableIsRegistered = MutableLiveData<Boolean>()
    private val isRegistered: LiveData<Boolean> = mutableIsRegistered

    private val mutableMailMagazineInfo = MediatorLiveData<MailMagazineInfo>()
    val mailMagazineInfo: LiveData<MailMagazineInfo> = mutableMailMagazineInfo

    private val mutableMailMagazineUpdated = MediatorLiveData<Boolean>()
    val mailMagazineUpdated: LiveData<Boolean> = mutableMailMagazineUpdated

    private val mutableRefreshTrigger = MediatorLiveData<Unit>()
    val refreshTrigger: LiveData<Unit> = mutableRefreshTrigger

    private val mutableScList = MediatorLiveData<List<ScList.SC>>()
    val scList: LiveData<List<ScList.SC>> = mutableScList

    private val mutablePushUpdated = MutableLiveData<Boolean>()
    val pushUpdated: LiveData<Boolean> = mutablePushUpdated

    private val mutableOriginatorList = MediatorLiveData<OriginatorList>()
    val originatorList: LiveData<OriginatorList> = mutableOriginatorList

    private val mutableTopOriginatorId = MediatorLiveData<Int?>()
    val topOriginatorId: LiveData<Int?> = mutableTopOriginatorId

    /**
     * Holds the originator id the facility list was loaded for, next to that list;
     * updateScFrequentlyFacilitySettings reads the id from first to know which originator to save
     * against.
     */
    private val mutableScFrequentlyFacility = MediatorLiveData<Pair<Int, List<ScList.SC>>>()
    val scFrequentlyFacility: LiveData<Pair<Int, List<ScList.SC>>> = mutableScFrequentlyFacility

    private val mutableScFrequentlyUpdated = MutableLiveData<Boolean>()
    val scFrequentlyUpdated: LiveData<Boolean> = mutableScFrequentlyUpdated

    private val mutableCardRegistered = MutableLiveData<Boolean>()
    val cardRegistered: LiveData<Boolean> = mutableCardRegistered

    /**
     * When kgCd is set, the fetched list is narrowed in place before posting, so with kgCd "A" an
     * entry stays only if it is the top originator or its kgCd is "A"; when kgCd is null, the
     * whole list is published.
     */
    fun loadOriginatorList() = launch {
        loadState.postValue(LoadState.Loading)
        val result = try {
            scRepository.getOriginatorList()
        } catch (e: Throwable) {
            Logger.d(e)
            loadState.postValue(LoadState.LoadFailure(e))
            return@launch
        }

        // 認証USERと違うお気に入り設定を変更させないようにする
        kgCd.value?.let { value ->
            result.originatorList = result.originatorList.filter { controller ->
                controller.isTopOriginator || controller.kgCd == value
            }
        }

        loadState.postValue(LoadState.Success)
        mutableOriginatorList.postValue(result)
    }

    /**
     * The originatorId argument is stored with the result, so a later save targets the originator
     * that was loaded rather than one passed in again.
     */
    fun loadScFrequentlyFacilitySettings(originatorId: Int) = launch {
        loadState.postValue(LoadState.Loading)
        val result = try {
            scRepository.getScList(originatorId = originatorId.toString(), isFrequentlyFacility = true)
        } catch (e: Throwable) {
            Logger.d(e)
            loadState.postValue(LoadState.LoadFailure(e))
            return@launch
        }
        loadState.postValue(LoadState.Success)
        mutableScFrequentlyFacility.postValue(originatorId to result.scList)
    }

    fun loadScPushSettings() = launch {
        // Without a kgCd the call ends at once and posts no load state, so observers see neither
        // Loading nor a failure.
        val kgCd = kgCd.value ?: return@launch
        loadState.postValue(LoadState.Loading)
        val result = try {
            scRepository.getScList(kgCd = kgCd, isPush = true)
        } catch (e: Throwable) {
            Logger.d(e)
            loadState.postValue(LoadState.LoadFailure(e))
            return@launch
        }
        loadState.postValue(LoadState.Success)
        mutableScList.postValue(result.scList)
    }

    /**
     * Posts no load state; a thrown error or a code that MembershipType.fromCode does not map both
     * fall back to MembershipType.Wester, so userStatus always receives a value.
     */
    fun loadUserStatus() = launch {
        val status = try {
            userStatusRepository.getUserStatus()
        } catch (e: Throwable) {
            Logger.d(e)
            mutableUserStatus.postValue(MembershipType.Wester)
            return@launch
        }
        mutableUserStatus.postValue(MembershipType.fromCode(status) ?: MembershipType.Wester)
    }

    /**
     * Changes the held MailMagazineInfo object in place without posting it, so observers of
     * mailMagazineInfo are not notified; updateMailMagazine later reads the changed codes. Does
     * nothing while the info is null.
     */
    fun updateDirectMailSendType(type: MailMagazineInfo.DirectMailSendType) {
        mutableMailMagazineInfo.value?.apply {
            directMailSendType = type.code
        }
    }

    fun updateMailMagazineSendType(type: MailMagazineInfo.MailMagazineSendType) {
        mutableMailMagazineInfo.value?.apply {
            mailMagazineSendType = type.code
        }
    }

    /**
     * 帰りカードお誘い目的専用の店舗コード登録用
     */
    fun registerCardInvitationStoreCode(code: String?) = launch {
        // If kgCd, card number or the registration flag is missing, the call posts true to
        // cardRegistered and ends with no request and no load state change.
        val kgCd = mutableKgCd.value ?: run {
            mutableCardRegistered.postValue(true)
            return@launch
        }
        val cardNumber = mutableCardNumber.value ?: run {
            mutableCardRegistered.postValue(true)
            return@launch
        }
        val isRegistered = mutableIsRegistered.value ?: run {
            mutableCardRegistered.postValue(true)
            return@launch
        }

        loadState.postValue(LoadState.Loading)
        val result = try {
            // A null store code is passed on to the repository as it is.
            cardRepository.registerStoreCode(kgCd, cardNumber, code, isRegistered)
        } catch (e: Throwable) {
            Logger.d(e)
            loadState.postValue(LoadState.LoadFailure(e))
            return@launch
        }
        loadState.postValue(LoadState.Success)
        // The repository's Boolean is posted directly, unlike the other updates, which compare a
        // status code.
        mutableCardRegistered.postValue(result)
    }

    fun triggerRefresh() {
        // postValue keeps only the latest pending value, so several calls before the main thread
        // runs may reach observers as one event.
        mutableRefreshTrigger.postValue(Unit)
    }

    fun updateMailMagazine(scMagaZineReceiveSetting: List<Int>) = launch {
        val kgCd = kgCd.value ?: return@launch
        // Both send types are rebuilt from the codes currently held in mailMagazineInfo; a null
        // info or a code that fromCode does not recognise ends the call with no request and no
        // load state.
        val sendType = MailMagazineInfo.MailMagazineSendType.fromCode(mutableMailMagazineInfo.value?.mailMagazineSendType) ?: return@launch
        val directMailSendType = MailMagazineInfo.DirectMailSendType.fromCode(mutableMailMagazineInfo.value?.directMailSendType) ?: return@launch
        loadState.postValue(LoadState.Loading)
        val result = try {
            mailMagazineRepository.updateMailMagazine(kgCd = kgCd,
                                                      sendTypeCode = sendType,
                                                      mailSendType = directMailSendType,
                                                      magaZineReceiveSetting = scMagaZineReceiveSetting)
        } catch (e: Throwable) {
            Logger.d(e)
            loadState.postValue(LoadState.LoadFailure(e))
            return@launch
        }
        loadState.postValue(LoadState.Success)
        // True only when the returned code equals Status200Code0.code; any other code posts false
        // after Success.
        mutableMailMagazineUpdated.postValue(result == ApiStatus.Status200Code0.code)
    }

    fun updateScFrequentlyFacilitySettings(scList: List<ScList.SC>) = launch {
        // Needs loadScFrequentlyFacilitySettings to have posted a pair first; otherwise the call
        // returns before Loading is posted.
        val orignatorId = mutableScFrequentlyFacility.value?.first ?: return@launch
        loadState.postValue(LoadState.Loading)
        // Only id and isFrequently are copied from each facility into the request body.
        val scInfoList = mutableListOf<UpdateScInfo>()
        scList.forEach { sc ->
            scInfoList.add(UpdateScInfo().apply {
                id = sc.id
                isFrequently = sc.isFrequently
            })
        }

        val result = try {
            scRepository.updateScList(originatorId = orignatorId, scList = scInfoList)
        } catch (e: Throwable) {
            Logger.d(e)
            loadState.postValue(LoadState.LoadFailure(e))
            return@launch
        }
        loadState.postValue(LoadState.Success)
        mutableScFrequentlyUpdated.postValue(result == ApiStatus.Status200Code0.code)
    }

    fun updateScPushSettings(scList: List<ScList.SC>) = launch {
        loadState.postValue(LoadState.Loading)
        // The new list is published before the request, so the screen shows the edited toggles
        // even when the request then fails; nothing restores the previous list. Assigning value
        // here has to run on the main thread.
        mutableScList.value = scList

        // Only id and isPushSend are copied from each facility into the request body.
        val updateScList = mutableListOf<UpdatePushSetting>()
        scList.forEach { sc ->
            updateScList.add(UpdatePushSetting().apply {
                id = sc.id
                isPushSend = sc.isPushSend
            })
        }

        val result = try {
            mailMagazineRepository.updatePushSettings(updateScList)
        } catch (e: Throwable) {
            Logger.d(e)
            loadState.postValue(LoadState.LoadFailure(e))
            return@launch
        }
        loadState.postValue(LoadState.Success)
        mutablePushUpdated.postValue(result == ApiStatus.Status200Code0.code)
    }

    fun updateTopOriginator(originatorId: Int?) = launch {
        // A null id ends the call with no request and no load state.
        val setOriginatorId = originatorId ?: return@launch
        loadState.postValue(LoadState.Loading)
        try {
            mailMagazineRepository.updateTopOriginator(setOriginatorId)
        } catch (e: Throwable) {
            Logger.d(e)
            loadState.postValue(LoadState.LoadFailure(e))
            return@launch
        }
        // After a successful save the cached entries are edited in place so that only the matching
        // id is marked top: with ids 3, 5 and 7 and a new top of 5, only entry 5 ends up true.
        // originatorList itself is not re-posted; observers learn of the change through
        // topOriginatorId.
        mutableOriginatorList.value?.originatorList?.forEach {
            val id = it.id
            it.isTopOriginator = setOriginatorId != null && id == setOriginatorId
        }
        loadState.postValue(LoadState.Success)
        mutableTopOriginatorId.postValue(setOriginatorId)
    }

    companion object {
        /**
         * Returns the instance scoped to the activity, so fragments of that activity share its
         * state; it seeds nothing, so create must already have run for the identifiers to be
         * present.
         */
        fun getInstance(owner: FragmentActivity): CardRegisteredSettingsViewModel {
            return ViewModelProviders.of(owner).get(CardRegisteredSettingsViewModel::class.java)
        }

        fun create(
            owner: FragmentActivity,
            kgCd: String,
            cardNumber: String,
            magazineInfo: MailMagazineInfo,
            magazineFlag: Boolean,
            isRegistered: Boolean,
        ): CardRegisteredSettingsViewModel {
            // Uses the same activity-scoped provider, so calling create again overwrites the
            // seeded values on the existing instance. The values are assigned with value rather
            // than postValue, so create must run on the main thread.
            val vm = ViewModelProviders.of(owner).get(CardRegisteredSettingsViewModel::class.java)
            vm.mutableKgCd.value = kgCd
            vm.mutableCardNumber.value = cardNumber
            vm.mutableMailMagazineInfo.value = magazineInfo
            vm.mutableMagazineFlag.value = magazineFlag
            vm.mutableIsRegistered.value = isRegistered
            return vm
        }
    }
}
