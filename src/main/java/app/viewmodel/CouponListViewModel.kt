/*
 * Holds the coupon list screen's state for one activity and runs the server requests behind it.
 * The search condition is a single mutable object: the filter and paging methods change its fields
 * and mostly reassign it so observers hear of the change, and requestCouponList later reads it to
 * fetch a page. Each request launches a coroutine that records Loading, calls a repository, and
 * then records either LoadFailure (after logging) or Success before publishing its result to its
 * own LiveData. Most requests do nothing while the shared loading state is non-null, so a screen
 * must call clearLoadingState after handling a result before the next guarded request can run.
 * requestCouponList also waits until a category list has been loaded.
 */
package app.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import app.repository.CouponRepository
import app.repository.RenderingInfoRepository
import app.util.Logger
import app.viewmodel.BaseViewModel.LoadState
import jp.co.selvibex.wespo.model.data.CouponCategoryList
import jp.co.selvibex.wespo.model.data.CouponInfo
import jp.co.selvibex.wespo.model.data.CouponList
import jp.co.selvibex.wespo.model.data.CouponListSearchCondition
import jp.co.selvibex.wespo.model.data.CouponStoreCodeFlag
import jp.co.selvibex.wespo.model.data.HashTagInfo
import jp.co.selvibex.wespo.model.data.ReadTriggerType
import jp.co.selvibex.wespo.model.data.ScList
import jp.co.selvibex.wespo.model.data.SuggestTagList
import jp.co.selvibex.wespo.model.data.UpdateCouponBookmark
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Suppress("DuplicatedCode")
class CouponListViewModel : BaseViewModel() {

    /**
     * Ties a load state to the request that produced it, because every request reports through the
     * one loadingState LiveData.
     */
    data class CouponLoadingState(val loadingType: CouponLoadingType, val state: BaseViewModel.LoadState)

    enum class CouponLoadingType {
        ScList,
        CouponCategoryList,
        CouponList,
        CouponInfo,
        CouponScSetting,
        CouponHashTag,
        SuggestTag,
        UpdateCouponBookmark,
        UseCoupon,
        CheckStoreCode,
        InitializeCouponDispSetting,
        UpdateCouponSettings
    }

    companion object {
        /**
         * ViewModelProviders scopes the instance to the activity, so every fragment that passes
         * the same activity gets the same object and shares its state.
         */
        fun getInstance(owner: FragmentActivity): CouponListViewModel {
            return ViewModelProviders.of(owner).get(CouponListViewModel::class.java)
        }

        // The id is accepted but not used when obtaining the shared instance.
        fun getInstanceById(owner: FragmentActivity, id: Int?): CouponListViewModel {
            return ViewModelProviders.of(owner).get(CouponListViewModel::class.java)
        }
    }

    private val couponRepository = CouponRepository()
    private val settingRepository = RenderingInfoRepository()

    /**
     * Starts from a default condition, so it is non-null unless a method reassigns it from a null
     * value.
     */
    private val _searchCondition = MutableLiveData(CouponListSearchCondition())
    val searchCondition: LiveData<CouponListSearchCondition> = _searchCondition

    /**
     * The Boolean is true when the list came from requestScList and false when
     * updateCouponSettings echoes the settings it just saved.
     */
    private val _scListPair = MutableLiveData<Pair<List<ScList.SC>, Boolean>>()
    val scListPair: LiveData<Pair<List<ScList.SC>, Boolean>> = _scListPair

    private val _categoryList = MutableLiveData<CouponCategoryList>()
    val categoryList: LiveData<CouponCategoryList> = _categoryList

    private val _couponList = MutableLiveData<CouponList>()
    val couponList: LiveData<CouponList> = _couponList

    private val _couponInfoPair = MutableLiveData<Pair<Int, CouponInfo>>()
    val couponInfoPair: LiveData<Pair<Int, CouponInfo>> = _couponInfoPair

    private val _pushCouponInfoPair = MutableLiveData<Pair<Int, CouponInfo>>()
    val pushCouponInfoPair: LiveData<Pair<Int, CouponInfo>> = _pushCouponInfoPair

    private val _scSettings = MutableLiveData<List<ScList.SC>>()
    val scSettings: LiveData<List<ScList.SC>> = _scSettings

    private val _hashTag = MutableLiveData<HashTagInfo>()
    val hashTag: LiveData<HashTagInfo> = _hashTag

    private val _suggestTagPair = MutableLiveData<Pair<String, List<SuggestTagList.SuggestTag>>>()
    val suggestTagPair: LiveData<Pair<String, List<SuggestTagList.SuggestTag>>> = _suggestTagPair

    private val _bookmark = MutableLiveData<UpdateCouponBookmark>()
    val bookmark: LiveData<UpdateCouponBookmark> = _bookmark

    private val _useCoupon = MutableLiveData<Int>()
    val useCoupon: LiveData<Int> = _useCoupon

    /**
     * Starts as true and changes only through setEnabled.
     */
    private val _enabled = MutableLiveData<Boolean>(true)
    val enabled: LiveData<Boolean> = _enabled

    private val _storeCodeCheckPair = MutableLiveData<Pair<String, CouponStoreCodeFlag>>()
    val storeCodeCheckPair: LiveData<Pair<String, CouponStoreCodeFlag>> = _storeCodeCheckPair

    private val _resetEvent = MutableLiveData<Unit>()
    val resetEvent: LiveData<Unit> = _resetEvent

    /**
     * Null means idle. Any non-null value, Success and LoadFailure included, blocks the guarded
     * requests until clearLoadingState runs.
     */
    private val _loadingState = MutableLiveData<CouponLoadingState?>(null)
    val loadingState: LiveData<CouponLoadingState?> = _loadingState

    private val _initEvent = MutableLiveData<Unit>()
    val initEvent: LiveData<Unit> = _initEvent

    /**
     * No sources are added; it is only set through scrollToTop().
     */
    private val _reloadEvent = MediatorLiveData<Unit>()
    val reloadEvent: LiveData<Unit> = _reloadEvent

    fun clearStoreCodeCheck() {
        _storeCodeCheckPair.value = null
    }

    fun clearLoadingState() {
        _loadingState.value = null
    }

    fun resetSearchPage() {
        // Reassigning the same object is enough to re-notify observers, because LiveData
        // dispatches on every setValue. If the value is null, null is set again.
        _searchCondition.value = _searchCondition.value.apply {
            this?.page = 1
        }
    }

    fun emitResetEvent() {
        _resetEvent.value = Unit
    }

    fun scrollToTop() {
        _reloadEvent.value = Unit
    }

    fun removeHashTag(hashTag: String) {
        // Only the first matching entry is removed from the selected tags. The page goes back to 1
        // so the next fetch starts a new result set.
        _searchCondition.value = _searchCondition.value.apply {
            this?.let {
                if (it.inputHashTag == hashTag) it.inputHashTag = null
                it.selectedHashTags.remove(hashTag)
                it.page = 1
            }
        }
    }

    fun incrementSearchPage() {
        _searchCondition.value = _searchCondition.value.apply {
            // Moves to the next page, for example from 2 to 3, and notifies observers so they can
            // fetch and append it.
            this?.let { it.page++ }
        }
    }

    fun requestInitializeCouponDispSettings(): Job {
        // Not guarded by the loading state, so it can run while another request is in flight.
        return launch {
            val loadingType = CouponLoadingType.InitializeCouponDispSetting
            setLoadingState(loadingType, LoadState.Loading)

            try {
                couponRepository.initializeCouponDispSettings()
            } catch (e: Throwable) {
                Logger.d(e)
                setLoadingState(loadingType, LoadState.LoadFailure(e))
                return@launch
            }

            setLoadingState(loadingType, LoadState.Success)

            // The page is reset in place; observers are notified through the init event.
            _searchCondition.value?.page = 1
            _initEvent.value = Unit
        }
    }

    fun searchByTappedHashTag(detailTapHashTag: String) {
        // An empty selection means the tapped tag replaces every tag chosen earlier.
        searchWithHashTags(detailTapHashTag, listOf())
    }

    fun searchWithHashTags(inputTag: String?, selectedHashTags: List<String>) {
        // An empty string is treated like no input. The selected list is copied, so the caller's
        // list is never changed.
        val newInputTag = if (inputTag.isNullOrEmpty()) null else inputTag
        val newSelectedTags = selectedHashTags.toMutableList()
        if (newInputTag != null) {
            // Keeps the typed tag from also appearing among the selected tags. For example, input
            // "a" with selected ["a", "b"] gives input "a" and selected ["b"].
            newSelectedTags.remove(newInputTag)
        }
        _searchCondition.value = _searchCondition.value?.apply {
            inputHashTag = newInputTag
            this.selectedHashTags = newSelectedTags
            page = 1
        }
    }

    fun filterByBookmark() {
        // Bookmark filtering and category filtering exclude each other: each method clears the
        // other's flag and resets the page to 1.
        _searchCondition.value = _searchCondition.value?.apply {
            selectCategoryId = null
            isBookmark = true
            page = 1
        }
    }

    fun filterByCategory(categoryId: Int) {
        _searchCondition.value = _searchCondition.value?.apply {
            selectCategoryId = categoryId
            isBookmark = false
            page = 1
        }
    }

    // Updates the condition in place without notifying observers.
    fun filterByScId(scId: Int?) {
        _searchCondition.value?.apply {
            this.scId = scId
            // Sets the category to 0 here, whereas filterByBookmark sets it to null.
            selectCategoryId = 0
            isBookmark = false
            page = 1
        }
    }

    fun setEnabled(enabled: Boolean) {
        _enabled.value = enabled
    }

    fun requestBookmarkChange(couponId: Int, isBookmark: Boolean): Job {
        return launch {
            // Returns before touching any state if another result has not yet been cleared.
            if (_loadingState.value != null) return@launch
            val loadingType = CouponLoadingType.UpdateCouponBookmark
            setLoadingState(loadingType, LoadState.Loading)

            val result = try {
                couponRepository.updateCouponBookmark(couponId, isBookmark)
            } catch (e: Throwable) {
                Logger.d(e)
                setLoadingState(loadingType, LoadState.LoadFailure(e))
                return@launch
            }

            setLoadingState(loadingType, LoadState.Success)
            // Observers of loadingState see Success before this value arrives, so a result handler
            // should not depend on it already being present.
            _bookmark.value = result
        }
    }

    fun requestCheckStoreCode(couponId: Int, storeCode: String): Job {
        // Has no loading-state guard, so a store code check can start while another request is
        // pending.
        return launch {
            val loadingType = CouponLoadingType.CheckStoreCode
            setLoadingState(loadingType, LoadState.Loading)

            val result = try {
                couponRepository.fetchCouponStoreCodeFlag(couponId, storeCode)
            } catch (e: Throwable) {
                Logger.d(e)
                setLoadingState(loadingType, LoadState.LoadFailure(e))
                return@launch
            }

            setLoadingState(loadingType, LoadState.Success)
            // The store code travels with the flag so an observer can tell which entered code the
            // answer belongs to. clearStoreCodeCheck resets it to null.
            _storeCodeCheckPair.value = Pair(storeCode, result)
        }
    }

    fun requestCouponCategoryList(): Job {
        return launch {
            if (_loadingState.value != null) return@launch
            val loadingType = CouponLoadingType.CouponCategoryList
            setLoadingState(loadingType, LoadState.Loading)

            val result = try {
                // Uses the service center id currently in the search condition, which may be null.
                couponRepository.fetchCouponCategories(scId = _searchCondition.value?.scId)
            } catch (e: Throwable) {
                Logger.d(e)
                setLoadingState(loadingType, LoadState.LoadFailure(e))
                return@launch
            }

            // Sorts categories by ascending sortNo before publishing, so observers never see the
            // server order. For example, sortNo 3, 1, 2 becomes 1, 2, 3. sortedWith is stable, so
            // equal numbers keep their order.
            result.categories = result.categories.sortedWith { o1, o2 -> compareValues(o1.sortNo, o2.sortNo) }
            setLoadingState(loadingType, LoadState.Success)
            _categoryList.value = result
        }
    }

    fun requestCouponHashTag(): Job {
        return launch {
            if (_loadingState.value != null) return@launch
            val loadingType = CouponLoadingType.CouponHashTag
            setLoadingState(loadingType, LoadState.Loading)

            val result = try {
                couponRepository.fetchHashTags()
            } catch (e: Throwable) {
                Logger.d(e)
                setLoadingState(loadingType, LoadState.LoadFailure(e))
                return@launch
            }

            setLoadingState(loadingType, LoadState.Success)
            _hashTag.value = result
        }
    }

    fun requestCouponInfo(coupon: CouponList.CouponListItem): Job {
        return launch {
            // Only the id of the list item is sent. The id is returned again in the pair so the
            // observer can match the details to the row that was tapped.
            if (_loadingState.value != null) return@launch
            val couponId = coupon.id
            val loadingType = CouponLoadingType.CouponInfo
            setLoadingState(loadingType, LoadState.Loading)

            val result = try {
                couponRepository.fetchCouponInfo(couponId, ReadTriggerType.CouponList)
            } catch (e: Throwable) {
                Logger.d(e)
                setLoadingState(loadingType, LoadState.LoadFailure(e))
                return@launch
            }

            setLoadingState(loadingType, LoadState.Success)
            _couponInfoPair.value = Pair(couponId, result)
        }
    }

    fun requestCouponList(): Job {
        return launch {
            if (_loadingState.value != null) return@launch
            // Without a category list this returns silently and sets no loading state, so the
            // caller gets no Success or failure signal.
            if (_categoryList.value == null) return@launch
            val loadingType = CouponLoadingType.CouponList
            setLoadingState(loadingType, LoadState.Loading)

            val result = try {
                // A null condition throws inside the try, so it is reported as a LoadFailure
                // instead of crashing.
                val condition = _searchCondition.value!!
                couponRepository.fetchCouponList(condition)
            } catch (e: Throwable) {
                Logger.d(e)
                setLoadingState(loadingType, LoadState.LoadFailure(e))
                return@launch
            }

            setLoadingState(loadingType, LoadState.Success)
            _couponList.value = result
        }
    }

    fun requestCouponScSettings(): Job {
        return launch {
            if (_loadingState.value != null) return@launch
            val loadingType = CouponLoadingType.CouponScSetting
            setLoadingState(loadingType, LoadState.Loading)

            val result = try {
                // Makes the same repository call as requestScList but publishes only the list, to
                // scSettings, and reports itself under its own loading type.
                settingRepository.getScList(checkSubEnableToGetStartMessage = true)
            } catch (e: Throwable) {
                Logger.d(e)
                setLoadingState(loadingType, LoadState.LoadFailure(e))
                return@launch
            }

            setLoadingState(loadingType, LoadState.Success)
            _scSettings.value = result.scList
        }
    }

    fun requestPushCouponInfo(couponId: Int): Job {
        // A push-triggered fetch skips the loading-state guard and records no loading state at
        // all. A failure is only logged, so observers get nothing.
        return launch {
            val result = try {
                // ReadTriggerType.Push tells the repository the read came from a notification, not
                // from the list.
                couponRepository.fetchCouponInfo(couponId, ReadTriggerType.Push)
            } catch (e: Throwable) {
                Logger.d(e)
                return@launch
            }

            _pushCouponInfoPair.value = Pair(couponId, result)
        }
    }

    fun requestScList(): Job {
        return launch {
            if (_loadingState.value != null) return@launch
            val loadingType = CouponLoadingType.ScList
            setLoadingState(loadingType, LoadState.Loading)

            val result = try {
                settingRepository.getScList(checkSubEnableToGetStartMessage = true)
            } catch (e: Throwable) {
                Logger.d(e)
                setLoadingState(loadingType, LoadState.LoadFailure(e))
                return@launch
            }

            setLoadingState(loadingType, LoadState.Success)
            // true marks this list as fetched from the server, as opposed to the echo published by
            // updateCouponSettings.
            _scListPair.value = Pair(result.scList, true)
        }
    }

    fun requestSuggestTag(inputTag: String): Job {
        return launch {
            if (_loadingState.value != null) return@launch
            val loadingType = CouponLoadingType.SuggestTag
            setLoadingState(loadingType, LoadState.Loading)

            val result = try {
                settingRepository.fetchSuggestTags(inputTag)
            } catch (e: Throwable) {
                Logger.d(e)
                setLoadingState(loadingType, LoadState.LoadFailure(e))
                return@launch
            }

            setLoadingState(loadingType, LoadState.Success)
            // The input tag is paired with the suggestions so an observer can drop answers for
            // text the user has since changed.
            _suggestTagPair.value = Pair(inputTag, result.suggests)
        }
    }

    fun requestUseCoupon(couponId: Int, triggerType: ReadTriggerType, code: String?): Job {
        return launch {
            if (_loadingState.value != null) return@launch
            val loadingType = CouponLoadingType.UseCoupon
            setLoadingState(loadingType, LoadState.Loading)

            val result = try {
                // The Int returned by markCouponRead is published unchanged through useCoupon.
                couponRepository.markCouponRead(couponId, triggerType, code)
            } catch (e: Throwable) {
                Logger.d(e)
                setLoadingState(loadingType, LoadState.LoadFailure(e))
                return@launch
            }

            setLoadingState(loadingType, LoadState.Success)
            _useCoupon.value = result
        }
    }

    fun updateCouponSettings(settings: List<ScList.SC>): Job {
        return launch {
            // Not guarded, so saving settings can overlap another request.
            val loadingType = CouponLoadingType.UpdateCouponSettings
            setLoadingState(loadingType, LoadState.Loading)

            try {
                couponRepository.updateCouponScList(settings)
            } catch (e: Throwable) {
                Logger.d(e)
                setLoadingState(loadingType, LoadState.LoadFailure(e))
                return@launch
            }

            setLoadingState(loadingType, LoadState.Success)
            // On success the settings that were sent are republished as the current list, with
            // false, and are not fetched again.
            _scListPair.value = Pair(settings, false)
        }
    }

    /**
     * Observers receive null after this and must treat it as "no result". The null is posted, so
     * every observer of the use (the coupon page that closes among them) sees it first.
     */
    fun clearUseCoupon() {
        // postValue hands the null to the main thread later, unlike the setValue calls elsewhere,
        // which apply at once.
        _useCoupon.postValue(null)
    }

    private fun setLoadingState(loadingType: CouponLoadingType, state: LoadState) {
        // The base class's loadState gets the plain state first, then the typed state is
        // published. LiveData setValue, used for both, is allowed only on the main thread.
        loadState.value = state
        _loadingState.value = CouponLoadingState(loadingType, state)
    }
}
