/*
 * A ViewModel that loads the sections of a status screen in coroutines started by `launch` and
 * publishes each result through its own LiveData. Each loader posts a `SectionType`/`LoadState`
 * pair to `state`: first Loading, then Success or LoadFailure, so observers can tell the sections
 * apart on one shared stream. Two loaders chain into private ones. `fetchUserStatus` starts
 * `loadBanner` on both outcomes, and `fetchOfflineInfo` starts `fetchOfflineCardInfoList` on
 * success. `cardInfoList` is written both by a mediator over the repository's card LiveData and
 * directly by `fetchCardInfoList`.
 */
package app.viewmodel

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModelProviders
import app.analytics.MembershipType
import app.api.GetCardListApi.CardCountRange
import app.repository.AccountRepository
import app.repository.CardRepository
import app.repository.LocalRepository
import app.repository.PointRepository
import app.repository.RenderingInfoRepository
import app.util.Logger
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.BannerList
import jp.co.selvibex.wespo.model.data.ListCardData
import jp.co.selvibex.wespo.model.data.WesterInfo
import jp.co.selvibex.wespo.model.entity.CardInfo
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class WesterStatusViewModel : BaseViewModel() {
    private val loginRepository: AccountRepository = AccountRepository()
    private val addCardRepository: CardRepository = CardRepository()
    private val localRepository: LocalRepository = LocalRepository()
    private val bannerRepository: RenderingInfoRepository = RenderingInfoRepository()
    private val westerRepository: PointRepository = PointRepository()

    /**
     * All sections share this one LiveData, and it keeps only the latest pair. An observer that
     * becomes active after several quick loads sees just the last section's state.
     */
    private val _state = MutableLiveData<Pair<SectionType, LoadState>>()
    val state: LiveData<Pair<SectionType, LoadState>> = _state

    private val _selectedCard = MutableLiveData<CardInfo>()
    val selectedCard: LiveData<CardInfo> = _selectedCard

    private val _westerInfo = MutableLiveData<WesterInfo?>()
    val westerInfo: LiveData<WesterInfo?> = _westerInfo
    /**
     * Drops every card whose `isWester` is true. For example, [W, A, B] maps to [A, B]. The
     * selected card is taken from the list separately in `fetchCardInfoList`.
     */
    private val cardInfoListSource: LiveData<List<CardInfo>> =
        Transformations.map(localRepository.getCardListLiveData()) {
            it.filter { card -> !card.isWester }
        }

    private val _cardInfoList = MediatorLiveData<List<CardInfo>>()
    val cardInfoList: LiveData<List<CardInfo>> = _cardInfoList

    private val _banner = MutableLiveData<BannerList>()
    val banner: LiveData<BannerList> = _banner

    /**
     * Set true by `fetchOfflineInfo`, `fetchUserStatus` and `fetchWesterInfo`, but set back to
     * false only inside `loadBanner`.
     */
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    private val _addCardList = MutableLiveData<List<ListCardData.CardData>>()
    val addCardList: LiveData<List<ListCardData.CardData>> = _addCardList

    private val _westerLoginUri = MutableLiveData<Uri>()
    val westerLoginUri: LiveData<Uri> = _westerLoginUri

    private val _userStatus = MutableLiveData<MembershipType>()
    val userStatus: LiveData<MembershipType> = _userStatus

    // 再取得通知
    private val _offlineInfoRefresh = MutableLiveData<Unit>()
    val offlineInfoRefresh: LiveData<Unit> = _offlineInfoRefresh

    init {
        // The mediator observes the filtered source only while `cardInfoList` has an active
        // observer. Each repository emission then overwrites whatever `fetchCardInfoList` last
        // set.
        _cardInfoList.addSource(cardInfoListSource) {
            _cardInfoList.value = it
        }
    }


    /**
     * Tags which loader a `state` pair belongs to.
     */
    enum class SectionType {
        WesterInfo,
        Banner,
        CardInfo,
        AddCardList,
        WesterLogin,
        UserStatus,
        OfflineInfo,
    }

    /**
     * Clears `loading` on both outcomes, which ends the loading indicator raised by
     * `fetchUserStatus`.
     */
    private fun loadBanner(): Job = launch {
        _state.value = Pair(SectionType.Banner, LoadState.Loading)
        kotlin.runCatching {
            bannerRepository.getBannerList()
        }.onFailure {
            Logger.d(it)
            _state.value = Pair(SectionType.Banner, LoadState.LoadFailure(it))
            _loading.value = false
        }.onSuccess { result ->
            _state.value = Pair(SectionType.Banner, LoadState.Success)
            _loading.value = false
            _banner.value = result
        }
    }

    /**
     * Publishes the OfflineInfo Success state on behalf of `fetchOfflineInfo`, which posts no
     * Success of its own. The list returned by the repository is not stored here.
     */
    private fun fetchOfflineCardInfoList(): Job = launch {
        kotlin.runCatching {
            localRepository.getOfflineCardInfoList()
        }.onFailure {
            Logger.d(it)
            _state.value = Pair(SectionType.OfflineInfo, LoadState.LoadFailure(it))
        }.onSuccess {
            _state.value = Pair(SectionType.OfflineInfo, LoadState.Success)
            _offlineInfoRefresh.value = Unit // 再取得通知
        }
    }

    fun fetchAddCardList(): Job = launch {
        _state.value = Pair(SectionType.AddCardList, LoadState.Loading)
        kotlin.runCatching {
            addCardRepository.fetchCardList()
        }.onFailure {
            Logger.d(it)
            _state.value = Pair(SectionType.AddCardList, LoadState.LoadFailure(it))
        }.onSuccess { result ->
            _state.value = Pair(SectionType.AddCardList, LoadState.Success)
            _addCardList.value = result.cardDataList
            // Push is enabled only when the response's `isBirthdayVerifyThirdFailed` equals the
            // `ThreeTimesOrMore` code; any other value disables it.
            WespoApplication.getApplication().setPushEnabled(
                result.isBirthdayVerifyThirdFailed == CardCountRange.ThreeTimesOrMore.code)
        }
    }

    fun fetchCardInfoList(): Job = launch {
        _state.value = Pair(SectionType.CardInfo, LoadState.Loading)
        kotlin.runCatching {
            localRepository.getCardList()
        }.onFailure {
            _state.value = Pair(SectionType.CardInfo, LoadState.LoadFailure(it))
            Logger.d(it)
        }.onSuccess { result ->
            _state.value = Pair(SectionType.CardInfo, LoadState.Success)
            // The result is copied into a mutable list so that `removeIf` can edit it.
            val list = result.toMutableList()
            // 表示するカードの情報を反映
            list.firstOrNull { it.isWester }?.let { _selectedCard.value = it }
            list.removeIf {
                it.isWester
            }
            _cardInfoList.value = list
        }
    }

    fun fetchOfflineInfo(): Job = launch {
        _state.value = Pair(SectionType.OfflineInfo, LoadState.Loading)
        _loading.value = true
        kotlin.runCatching {
            localRepository.getOfflineInfo()
        }.onFailure {
            Logger.d(it)
            _state.value = Pair(SectionType.OfflineInfo, LoadState.LoadFailure(it))
        }.onSuccess {
            // The offline info itself is discarded; only the success leads on to the card-list
            // step.
            fetchOfflineCardInfoList()
        }
    }

    fun fetchUserStatus(): Job = launch {
        _state.value = Pair(SectionType.UserStatus, LoadState.Loading)
        // ローディング開始
        _loading.value = true
        kotlin.runCatching {
            localRepository.getUserStatus()
        }.onFailure {
            Logger.d(it)
            // A failed status lookup is published as Success with a `DummyId` fallback, so
            // observers treat it like a normal result.
            _state.value = Pair(SectionType.UserStatus, LoadState.Success)
            _userStatus.value = MembershipType.DummyId
            // ステータス取得に失敗した場合もバナーを取得
            loadBanner()
        }.onSuccess { responseCode ->
            _state.value = Pair(SectionType.UserStatus, LoadState.Success)
            // A code that `fromCode` cannot map yields null, which also falls back to `DummyId`.
            _userStatus.value = MembershipType.fromCode(responseCode) ?: MembershipType.DummyId
            loadBanner()
        }
    }

    fun fetchWesterInfo(): Job = launch {
        _state.value = Pair(SectionType.WesterInfo, LoadState.Loading)
        _loading.value = true
        kotlin.runCatching {
            westerRepository.fetchWesterInfo()
        }.onFailure {
            Logger.d(it)
            _state.value = Pair(SectionType.WesterInfo, LoadState.LoadFailure(it))
            // Cleared to null so that observers do not keep showing info from an earlier
            // successful load.
            _westerInfo.value = null
        }.onSuccess { result ->
            _state.value = Pair(SectionType.WesterInfo, LoadState.Success)
            _westerInfo.value = result
        }
    }

    fun fetchWesterLoginPage(): Job = launch {
        _state.value = Pair(SectionType.WesterLogin, LoadState.Loading)
        kotlin.runCatching {
            loginRepository.getLoginUrl()
        }.onFailure {
            Logger.d(it)
            _state.value = Pair(SectionType.WesterLogin, LoadState.LoadFailure(it))
        }.onSuccess { result ->
            _state.value = Pair(SectionType.WesterLogin, LoadState.Success)
            _westerLoginUri.value = result
        }
    }

    companion object {
        /**
         * Scoping the instance to the activity means every fragment of that activity gets the same
         * ViewModel, and so the same LiveData.
         */
        fun obtain(owner: FragmentActivity): WesterStatusViewModel {
            return ViewModelProviders.of(owner)[WesterStatusViewModel::class.java]
        }
    }
}
