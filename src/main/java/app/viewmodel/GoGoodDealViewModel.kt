/*
 * Backs a deals screen. It fetches categories, campaigns and contents from GoGoodDealRepository in
 * coroutines started with the inherited launch, and publishes the results through read-only
 * LiveData over private mutable fields. All three loads write the shared loadState, so when they
 * overlap, whichever finishes last decides its value. The remaining methods only push UI events
 * (tab or button selection, scroll-to-top, first-launch dialog) for observers to react to.
 */
package app.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import app.util.Logger
import app.prefs.AppPrefs
import app.repository.GoGoodDealRepository
import jp.co.selvibex.wespo.model.data.GoGoodDealCampaignCategories
import jp.co.selvibex.wespo.model.data.GoGoodDealCampaigns
import jp.co.selvibex.wespo.model.data.GoGoodDealContents
import kotlinx.coroutines.launch

class GoGoodDealViewModel : BaseViewModel() {
    companion object {
        /**
         * Scoped to the given activity, so every fragment that passes the same activity gets one
         * shared instance and sees the same LiveData.
         */
        fun getViewModel(owner: FragmentActivity): GoGoodDealViewModel {
            return ViewModelProviders.of(owner)[GoGoodDealViewModel::class.java]
        }
    }

    private val repository = GoGoodDealRepository()

    /**
     * Starts true and is cleared only by loadCampaigns, on success or failure; the
     * category and contents loads never touch it.
     */
    private val _isLoading = MutableLiveData<Boolean>(true)
    val loading: LiveData<Boolean> = _isLoading

    private val _contentsLoaded = MutableLiveData<Unit>()
    /**
     * Set only after all five content lists of a successful load have been assigned, so an
     * observer of this signal can read those lists together.
     */
    val contentsLoaded: LiveData<Unit> = _contentsLoaded

    private val _points = MutableLiveData<List<GoGoodDealContents.GoGoodDealContent>>()
    val points: LiveData<List<GoGoodDealContents.GoGoodDealContent>> = _points

    //ポイント/マイルがたまる！
    private val _morePoints = MutableLiveData<List<GoGoodDealContents.GoGoodDealContent>>()
    val morePoints: LiveData<List<GoGoodDealContents.GoGoodDealContent>> = _morePoints

    //日常のサービスに使える
    private val _dailyService = MutableLiveData<List<GoGoodDealContents.GoGoodDealContent>>()
    val dailyService: LiveData<List<GoGoodDealContents.GoGoodDealContent>> = _dailyService

    //電車や旅行に使える
    private val _trainTravel = MutableLiveData<List<GoGoodDealContents.GoGoodDealContent>>()
    val trainTravel: LiveData<List<GoGoodDealContents.GoGoodDealContent>> = _trainTravel

    //ポイント交換
    private val _exchangePoints = MutableLiveData<List<GoGoodDealContents.GoGoodDealContent>>()
    val exchangePoints: LiveData<List<GoGoodDealContents.GoGoodDealContent>> = _exchangePoints

    //キャンペーンカテゴリーの情報
    private val _categories = MutableLiveData<List<GoGoodDealCampaignCategories.Category>>()
    val categories: LiveData<List<GoGoodDealCampaignCategories.Category>> = _categories


    private val _campaigns = MutableLiveData<List<GoGoodDealCampaigns.Campaign>>()
    val campaigns: LiveData<List<GoGoodDealCampaigns.Campaign>> = _campaigns

    /**
     * Tab and button selections are separate streams even though both carry DisplayType, and
     * setting the same value again still notifies observers.
     */
    private val _tabSelection = MutableLiveData<DisplayType>()
    val tabSelection: LiveData<DisplayType> = _tabSelection

    private val _buttonSelection = MutableLiveData<DisplayType>()
    val buttonSelection: LiveData<DisplayType> = _buttonSelection

    private val _refreshTrigger = MutableLiveData<Unit>()
    val refreshTrigger: LiveData<Unit> = _refreshTrigger

    private val _firstLaunchDialog = MutableLiveData<Boolean>()
    /**
     * True only on the call that first finds the AppPrefs flag unset; every call after that emits
     * false.
     */
    val firstLaunchDialog: LiveData<Boolean> = _firstLaunchDialog


    enum class DisplayType {
        Tab,
        Button
    }

    /**
     * For example, the first call sees isShowGoodDealDialog false, stores true and emits true; a
     * second call sees true and emits false. The flag is written before the dialog is shown, so it
     * is never offered again.
     */
    fun checkFirstLaunch() {
        AppPrefs.apply {
            if (isShowGoodDealDialog) {
                _firstLaunchDialog.value = false
            } else {
                isShowGoodDealDialog = true
                _firstLaunchDialog.value = true
            }
        }
    }

    fun selectTab(type: DisplayType) {
        _tabSelection.value = type
    }

    fun selectButton(type: DisplayType) {
        _buttonSelection.value = type
    }

    /**
     * On failure, categories keeps whatever it held before and only loadState reports the error.
     */
    fun loadCategories() = launch {
        loadState.value = LoadState.Loading

        val result = runCatching {
            repository.fetchGoGoodDealCategories()
        }

        result.onSuccess {
            loadState.value = LoadState.Success
            _categories.value = it.categories
        }

        result.onFailure {
            Logger.d(it)
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    /**
     * ids is forwarded to the repository unchanged, including null. Clearing _isLoading on both
     * paths ends the initial loading state whether or not the fetch works.
     */
    fun loadCampaigns(ids: List<Int>?) = launch {
        loadState.value = LoadState.Loading

        val result = runCatching {
            repository.fetchGoGoodDealCampaigns(ids)
        }

        result.onSuccess {
            loadState.value = LoadState.Success
            _campaigns.value = it.campaigns
            _isLoading.value = false
        }

        result.onFailure {
            Logger.d(it)
            loadState.value = LoadState.LoadFailure(it)
            _isLoading.value = false
        }
    }

    /**
     * On failure, all five lists keep their old values and contentsLoaded does not fire, so
     * observers of that signal see nothing.
     */
    fun loadContents() = launch {
        loadState.value = LoadState.Loading

        val result = runCatching {
            repository.fetchGoGoodDealContents()
        }

        result.onSuccess {
            loadState.value = LoadState.Success

            // Missing contents or lists are published as empty lists
            val con = it.contents
            _points.value = con?.pointsContents ?: emptyList()
            _morePoints.value = con?.morePointsContents ?: emptyList()
            _dailyService.value = con?.useInDailyService ?: emptyList()
            _trainTravel.value = con?.useTrainAndTravel ?: emptyList()
            _exchangePoints.value = con?.exchangePointsContents ?: emptyList()

            _contentsLoaded.value = Unit

        }

        result.onFailure {
            Logger.d(it)
            loadState.value = LoadState.LoadFailure(it)
        }
    }


    /**
     * Emits a bare event; any view observing refreshTrigger decides how to scroll.
     */
    fun scrollToTop() {
        _refreshTrigger.value = Unit
    }
}
