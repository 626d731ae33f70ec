/*
 * Loads my-page content from rendering-info, coupon, questionnaire and reward repositories, each
 * inside the inherited launch, and publishes every result to its own LiveData. Progress goes to
 * the inherited loadState and also to loadStates, tagged with a ContentType so observers can tell
 * which request changed. Coaching comments flow through a MediatorLiveData that picks a random
 * comment, trying to avoid the previously shown index. Topics are paged through pageNumber, which
 * is set before each fetch. checkRewardBalloon reads the last reward coin status stored by
 * refreshTopics, so it only posts an action other than None after that load has succeeded.
 */
package app.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.analytics.RewardAction
import app.util.Logger
import app.prefs.AppPrefs
import app.repository.CouponRepository
import app.repository.QuestionnaireRepository
import app.repository.RenderingInfoRepository
import app.repository.RewardRepository
import jp.co.selvibex.wespo.model.data.CouponInfo
import jp.co.selvibex.wespo.model.data.CouponList
import jp.co.selvibex.wespo.model.data.CouponListSearchCondition
import jp.co.selvibex.wespo.model.data.QuestionnaireList
import jp.co.selvibex.wespo.model.data.ReadTriggerType
import jp.co.selvibex.wespo.model.data.RewardCoinStatus
import jp.co.selvibex.wespo.model.data.TopicsList
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MyPageViewModel : BaseViewModel() {

    private val myPageRepository = RenderingInfoRepository()

    private val couponRepository = CouponRepository()

    private val questionnaireRepository = QuestionnaireRepository()

    private val rewardRepository = RewardRepository()

    companion object {
        // ViewModelProvider scopes the instance to the given activity, so every caller passing the
        // same activity shares one ViewModel and its LiveData.
        fun getInstance(owner: FragmentActivity): MyPageViewModel {
            return ViewModelProvider(owner)[MyPageViewModel::class.java]
        }
    }

    /**
     * Setting this list is what drives comment selection, through the mediator source added in
     * init.
     */
    private val coachingComments: MutableLiveData<List<String>> = MutableLiveData()

    /**
     * Holds the chosen comment's index and text; (-1, "") means there is no comment to show.
     */
    private val pageIndexMediator = MediatorLiveData<Pair<Int, String>>()
    val pageIndex: LiveData<Pair<Int, String>> = pageIndexMediator

    private val refreshSignal: MutableLiveData<Unit> = MutableLiveData()
    val refreshLive: LiveData<Unit> = refreshSignal

    private val toastMessageData: MutableLiveData<String> = MutableLiveData()
    val toastMessage: LiveData<String> = toastMessageData

    private val dialogMessageData: MutableLiveData<String> = MutableLiveData()
    val dialogMessage: LiveData<String> = dialogMessageData

    private val couponListData: MutableLiveData<CouponList> = MutableLiveData()
    val couponList: LiveData<CouponList> = couponListData

    private val couponInfoData: MutableLiveData<Pair<Int, CouponInfo>> = MutableLiveData()
    val couponInfo: LiveData<Pair<Int, CouponInfo>> = couponInfoData

    private val questionnaireData: MutableLiveData<QuestionnaireList> = MutableLiveData()
    val questionnaire: LiveData<QuestionnaireList> = questionnaireData

    private val rewardCoinStatusData: MutableLiveData<Pair<RewardCoinStatus, Boolean>> = MutableLiveData()
    val rewardCoinStatus: LiveData<Pair<RewardCoinStatus, Boolean>> = rewardCoinStatusData

    private val showBalloonData: MutableLiveData<Boolean> = MutableLiveData()
    val showBalloon: LiveData<Boolean> = showBalloonData

    private val pageResetTrigger: MutableLiveData<Unit> = MutableLiveData()
    val pageResetSignal: LiveData<Unit> = pageResetTrigger

    private val balloonCloseTrigger: MutableLiveData<Unit> = MutableLiveData()
    val balloonCloseSignal: LiveData<Unit> = balloonCloseTrigger

    private val rewardBalloonShownData: MutableLiveData<Boolean> = MutableLiveData()
    val rewardBalloonShown: LiveData<Boolean> = rewardBalloonShownData

    /**
     * Shared by every tagged load, so the value only reflects the most recent transition, and
     * observers must branch on the ContentType and accept null after clearLoadStates.
     */
    private val loadStatesData: MutableLiveData<Pair<ContentType, LoadState>?> = MutableLiveData()
    val loadStates: LiveData<Pair<ContentType, LoadState>?> = loadStatesData

    private val rewardActionData: MutableLiveData<RewardAction> = MutableLiveData()
    val rewardAction: LiveData<RewardAction> = rewardActionData

    private val dailyLoginBonusData: MutableLiveData<Unit> = MutableLiveData()
    val dailyLoginBonus: LiveData<Unit> = dailyLoginBonusData

    /**
     * Starts at 1 and changes only through resetPageNumber and nextPage, each of which fetches the
     * new page right after.
     */
    var pageNumber: Int = 1
        private set

    private val topicsData: MutableLiveData<List<TopicsList.Topic>> = MutableLiveData()
    val topics: LiveData<List<TopicsList.Topic>> = topicsData

    init {
        // MediatorLiveData forwards source changes only while it has an active observer, so a
        // comment is picked when pageIndex is observed.
        pageIndexMediator.addSource(coachingComments) { list -> selectRandomComment(list) }
    }

    private fun selectRandomComment(comments: List<String>) {
        // A missing previous value counts as index -1, so the first pick on a list of two or more
        // accepts any index.
        val oldIndex = pageIndexMediator.value?.first ?: -1

        if (comments.isEmpty()) {
            pageIndexMediator.value = Pair(-1, "")
        } else if (comments.size == 1) {
            // With one comment there is no alternative, so index 0 is shown again even if it was
            // shown before.
            pageIndexMediator.value = Pair(0, comments[0])
        } else {
            // 以前と違うコメントが出るまで最大51回試行
            var newIndex: Int? = null
            for (count in 0..50) {
                // Example with three comments and old index 1: draws in 0..2 stop at the first
                // result other than 1; if every draw is 1, the last draw is kept and the comment
                // repeats.
                newIndex = comments.indices.random()
                if (newIndex != oldIndex) break
            }
            val index = newIndex ?: 0
            pageIndexMediator.value = Pair(index, comments[index])
        }
    }

    /**
     * Setting null lets observers tell a handled state apart from a pending Loading, Success or
     * LoadFailure pair.
     */
    fun clearLoadStates() {
        loadStatesData.value = null
    }

    /**
     * Posts Loading, then Success or LoadFailure, to both loadState and loadStates;
     * dailyLoginBonus emits only on success, so observers never see it for a failed claim.
     */
    fun earnDailyLoginBonus() = launch {
        val type = ContentType.DailyLoginBonus
        var state: LoadState = LoadState.Loading
        loadState.value = state
        loadStatesData.value = Pair(type, state)
        runCatching {
            rewardRepository.earnDailyLoginBonus()
        }.onSuccess {
            state = LoadState.Success
            loadState.value = state
            loadStatesData.value = Pair(type, state)
            dailyLoginBonusData.value = Unit
        }.onFailure {
            Logger.d(it)
            state = LoadState.LoadFailure(it)
            loadState.value = LoadState.LoadFailure(it)
            loadStatesData.value = Pair(type, state)
        }
    }

    /**
     * The fetched detail is paired with coupon.id, so an observer can match it to the list item
     * that requested it.
     */
    fun getCouponInfo(coupon: CouponList.CouponListItem) = launch {
        val type = ContentType.CouponInfo
        var state: LoadState = LoadState.Loading
        loadState.value = state
        loadStatesData.value = Pair(type, state)
        runCatching {
            couponRepository.fetchCouponInfo(coupon.id, ReadTriggerType.MyPage)
        }.onSuccess {
            state = LoadState.Success
            loadState.value = state
            loadStatesData.value = Pair(type, state)
            couponInfoData.value = Pair(coupon.id, it)
        }.onFailure {
            Logger.d(it)
            state = LoadState.LoadFailure(it)
            loadState.value = state
            loadStatesData.value = Pair(type, state)
        }
    }

    /**
     * The search condition marks the request as coming from the my-page screen; a successful
     * result replaces the whole couponList value.
     */
    fun loadCouponList() = launch {
        val condition = CouponListSearchCondition().apply {
            requestScreenType = CouponListSearchCondition.RequestScreenType.MyPage
        }
        val type = ContentType.CouponList
        var state: LoadState = LoadState.Loading
        loadState.value = state
        loadStatesData.value = Pair(type, state)
        runCatching {
            couponRepository.fetchCouponList(condition)
        }.onSuccess {
            state = LoadState.Success
            loadState.value = state
            loadStatesData.value = Pair(type, state)
            couponListData.value = it
        }.onFailure {
            Logger.d(it)
            state = LoadState.LoadFailure(it)
            loadState.value = state
            loadStatesData.value = Pair(type, state)
        }
    }

    /**
     * Unlike the other loads, this one updates only loadState, because ContentType has no entry
     * for coaching comments; success sets coachingComments, which triggers a new random pick.
     */
    fun getMyPageCoachingComment() = launch {
        loadState.value = LoadState.Loading
        runCatching {
            myPageRepository.getMyPageCoachingMessage()
        }.onSuccess {
            loadState.value = LoadState.Success
            coachingComments.value = it.coachingCommentList
        }.onFailure {
            Logger.d(it)
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    /**
     * Success replaces the questionnaire value, and a failure leaves the last value in place.
     */
    fun getQuestionnaireList() = launch {
        val type = ContentType.QuestionnaireList
        var state: LoadState = LoadState.Loading
        loadState.value = state
        loadStatesData.value = Pair(type, state)
        runCatching {
            questionnaireRepository.fetchQuestionnaireList()
        }.onSuccess {
            state = LoadState.Success
            loadState.value = state
            loadStatesData.value = Pair(type, state)
            questionnaireData.value = it
        }.onFailure {
            Logger.d(it)
            state = LoadState.LoadFailure(it)
            loadState.value = state
            loadStatesData.value = Pair(type, state)
        }
    }

    /**
     * Fetches reward coin status, tagged RewardCoinStatus, and stores it with the caller's flag,
     * which checkRewardBalloon later reads to choose between Questionnaire and Balloon.
     */
    fun refreshTopics(flag: Boolean = false) = launch {
        val type = ContentType.RewardCoinStatus
        var state: LoadState = LoadState.Loading
        loadState.value = state
        loadStatesData.value = Pair(type, state)
        runCatching {
            rewardRepository.fetchRewardCoinStatus()
        }.onSuccess {
            state = LoadState.Success
            loadState.value = state
            loadStatesData.value = Pair(type, state)
            rewardCoinStatusData.value = Pair(it, flag)
        }.onFailure {
            Logger.d(it)
            state = LoadState.LoadFailure(it)
            loadState.value = LoadState.LoadFailure(it)
            loadStatesData.value = Pair(type, state)
        }
    }

    /**
     * Each call replaces topics with only the requested page's list, so an observer that shows
     * several pages must keep the earlier pages itself.
     */
    private fun getMyPageTopicsList(page: Int) = launch {
        val type = ContentType.TopicsList
        var state: LoadState = LoadState.Loading
        loadState.value = state
        loadStatesData.value = Pair(type, state)
        runCatching {
            myPageRepository.getMyPageTopics(page)
        }.onSuccess {
            state = LoadState.Success
            loadState.value = state
            loadStatesData.value = Pair(type, state)
            topicsData.value = it.topicsList
        }.onFailure {
            state = LoadState.LoadFailure(it)
            loadState.value = state
            loadStatesData.value = Pair(type, state)
        }
    }

    /**
     * Each call sets Unit again, so observers are notified once for every request rather than only
     * on a change of value.
     */
    fun requestPageReset() {
        pageResetTrigger.value = Unit
    }

    fun requestBalloonClose() {
        balloonCloseTrigger.value = Unit
    }

    /**
     * Despite the name, this only emits on refreshLive, and an observer performs the actual
     * scrolling.
     */
    fun scrollToTop() {
        refreshSignal.value = Unit
    }

    fun setOptionA(flag: Boolean) {
        // updateShowBalloon reads this preference back.
        AppPrefs.settings.isShowMyPageRewardCoaching = flag
    }

    fun setOptionB(flag: Boolean) {
        // updateRewardBalloonShown reads this preference back.
        AppPrefs.settings.isShowMyPageRewardHelp = flag
    }

    fun refreshCoachingComment() {
        // Before any coaching comments have loaded, this falls back to an empty list, which posts
        // (-1, "").
        val comments = coachingComments.value ?: emptyList()
        selectRandomComment(comments)
    }

    fun resetPageNumber() {
        // Resets to 1 and reloads from the first page.
        pageNumber = 1
        getMyPageTopicsList(pageNumber)
    }

    fun nextPage() {
        // There is no upper bound; the repository's response decides what a page past the end
        // returns.
        pageNumber += 1
        getMyPageTopicsList(pageNumber)
    }

    /**
     * Null is passed through, so observers must handle a null message.
     */
    fun setDialogMessage(message: String?) {
        dialogMessageData.value = message
    }

    fun setToastMessage(message: String?) {
        toastMessageData.value = message
    }

    fun setRewardAction(rewardType: RewardAction) {
        rewardActionData.value = rewardType
    }

    fun updateShowBalloon() {
        // The logic is inverted: a stored true hides the balloon (false), and a stored false shows
        // it.
        if (AppPrefs.settings.isShowMyPageRewardCoaching) {
            showBalloonData.value = false
        } else {
            showBalloonData.value = true
        }
    }

    fun checkRewardBalloon() {
        // With no status loaded yet, None is posted, so observers always receive some action.
        if (rewardCoinStatus.value == null) {
            rewardActionData.value = RewardAction.None
        } else {
            val status = rewardCoinStatus.value!!.first
            val flag = rewardCoinStatus.value!!.second
            // When coins were added, the flag given to refreshTopics picks the action: true
            // gives Questionnaire and false gives Balloon. When no coins were added, the shown
            // state comes from the stored preference instead.
            if (status.addRewardCoin > 0) {
                if (flag) {
                    rewardActionData.value = RewardAction.Questionnaire
                } else {
                    rewardActionData.value = RewardAction.Balloon
                }
            } else {
                updateRewardBalloonShown()
            }
        }
    }

    fun updateRewardBalloonShown() {
        // This is inverted in the same way as updateShowBalloon: a stored true gives false, and a
        // stored false gives true.
        if (AppPrefs.settings.isShowMyPageRewardHelp) {
            rewardBalloonShownData.value = false
        } else {
            rewardBalloonShownData.value = true
        }
    }

    /**
     * These values tag the entries in loadStates, with one entry for each tagged load; the
     * coaching comment load has no entry and reports only through loadState.
     */
    enum class ContentType {
        RewardCoinStatus,
        CouponList,
        CouponInfo,
        QuestionnaireList,
        DailyLoginBonus,
        TopicsList
    }
}
