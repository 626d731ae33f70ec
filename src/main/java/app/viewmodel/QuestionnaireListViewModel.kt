/*
 * Holds the questionnaire list, its sort order, a filter choice and the reward coin status as
 * LiveData for a fragment. Fetching loads the list from the repository and sorts it by the current
 * sort, defaulting to NEW. A later sort change re-sorts the list already held. The filter value is
 * only stored and exposed. Both fetches write the same loadState, so the last one to finish sets
 * it.
 */
package app.viewmodel

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.repository.QuestionnaireRepository
import app.repository.RewardRepository
import app.util.Logger
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.model.data.QuestionnaireList
import jp.co.selvibex.wespo.model.data.RewardCoinStatus
import kotlinx.coroutines.launch
import java.util.Comparator

class QuestionnaireListViewModel : BaseViewModel() {
    enum class QuestionnaireFilter {
        ALL,
        NO_ANSWER
    }

    enum class QuestionnaireSort(@StringRes val labelRes: Int) {
        NEW(R.string.questionnaire_sort_new),
        DEADLINE(R.string.questionnaire_sort_deadline)
    }

    companion object {
        /**
         * The instance is scoped to the given fragment, so calls for that same fragment get the
         * same instance.
         */
        fun obtain(owner: Fragment): QuestionnaireListViewModel {
            return ViewModelProvider(owner).get(QuestionnaireListViewModel::class.java)
        }
    }

    private val questionnaireRepository = QuestionnaireRepository()
    private val rewardCoinRepository = RewardRepository()

    private val mutableFilter = MutableLiveData<QuestionnaireFilter>()
    private val filter: LiveData<QuestionnaireFilter> = mutableFilter

    private val mutableQuestionnaires =
        MediatorLiveData<List<QuestionnaireList.QuestionnaireItem>>()
    private val questionnaires: LiveData<List<QuestionnaireList.QuestionnaireItem>> =
        mutableQuestionnaires

    private val mutableSort = MutableLiveData<QuestionnaireSort>()
    private val sort: LiveData<QuestionnaireSort> = mutableSort

    private val mutableRewardCoinStatus = MutableLiveData<RewardCoinStatus>()
    private val rewardCoinStatus: LiveData<RewardCoinStatus> = mutableRewardCoinStatus

    /**
     * Sort changes reach onSortChanged only while the list LiveData has an active observer; the
     * latest sort is delivered once it becomes active.
     */
    init {
        // MediatorLiveDataでソートを設定する
        mutableQuestionnaires.addSource(sort) { newSortOrder ->
            onSortChanged(newSortOrder)
        }
    }

    private fun onSortChanged(sortType: QuestionnaireSort?) {
        if (sortType == null) return
        // Before the first successful fetch there is nothing to sort; that fetch reads sort.value
        // itself.
        val questions = mutableQuestionnaires.value ?: return
        mutableQuestionnaires.value = filterAndSort(questions, sortType)
    }

    private fun filterAndSort(
        list: List<QuestionnaireList.QuestionnaireItem>,
        sortType: QuestionnaireSort
    ): List<QuestionnaireList.QuestionnaireItem> {
        // まずid順にソートしておく
        val questions = list.sortedWith(QuestionIdComparator())
        return when (sortType) {
            // NEW puts the latest deadlineFrom first.
            QuestionnaireSort.NEW -> questions.sortedWith(DeadlineFromDescComparator())
            QuestionnaireSort.DEADLINE -> questions.sortedWith(DeadlineToComparator())
        }
    }

    fun setFilter(select: QuestionnaireFilter) {
        mutableFilter.value = select
    }

    fun setSort(sortType: QuestionnaireSort) {
        mutableSort.value = sortType
    }

    /**
     * On failure the held list is left unchanged and only the error is logged and published.
     */
    fun fetchQuestionnaires() = launch {
        loadState.value = LoadState.Loading
        // runCatching catches any exception thrown by the repository call, so a failed request
        // never escapes the coroutine.
        runCatching {
            questionnaireRepository.fetchQuestionnaireList()
        }.onSuccess { result ->
            loadState.value = LoadState.Success
            // ソートしておく
            mutableQuestionnaires.value =
                filterAndSort(result.questionnaires, sort.value ?: QuestionnaireSort.NEW)
        }.onFailure { t ->
            Logger.error(t)
            loadState.value = LoadState.LoadFailure(t)
        }
    }

    fun getQuestionnaireList(): LiveData<List<QuestionnaireList.QuestionnaireItem>> {
        return questionnaires
    }

    /**
     * A failure leaves the last reward coin status in place.
     */
    fun fetchRewardCoinStatus() = launch {
        loadState.value = LoadState.Loading
        runCatching {
            rewardCoinRepository.fetchRewardCoinStatus()
        }.onSuccess { result ->
            loadState.value = LoadState.Success
            mutableRewardCoinStatus.value = result
        }.onFailure { t ->
            Logger.error(t)
            loadState.value = LoadState.LoadFailure(t)
        }
    }

    fun getRewardCoinStatus(): LiveData<RewardCoinStatus> {
        return rewardCoinStatus
    }

    fun getFilter(): LiveData<QuestionnaireFilter> {
        return filter
    }

    fun getSort(): LiveData<QuestionnaireSort> {
        return sort
    }

    private class DeadlineFromDescComparator : Comparator<QuestionnaireList.QuestionnaireItem> {
        override fun compare(
            p0: QuestionnaireList.QuestionnaireItem,
            p1: QuestionnaireList.QuestionnaireItem
        ): Int {
            // The arguments are swapped, which makes the order descending. compareValues ranks
            // null below any value, so a null deadlineFrom, if the type allows it, sorts last
            // here.
            return compareValues(p1.deadlineFrom, p0.deadlineFrom)
        }
    }

    private class DeadlineToComparator : Comparator<QuestionnaireList.QuestionnaireItem> {
        override fun compare(
            p0: QuestionnaireList.QuestionnaireItem,
            p1: QuestionnaireList.QuestionnaireItem
        ): Int {
            // Ascending order puts the earliest deadlineTo first. A null deadlineTo, if the type
            // allows it, sorts first.
            return compareValues(p0.deadlineTo, p1.deadlineTo)
        }
    }

    private class QuestionIdComparator : Comparator<QuestionnaireList.QuestionnaireItem> {
        override fun compare(
            p0: QuestionnaireList.QuestionnaireItem,
            p1: QuestionnaireList.QuestionnaireItem
        ): Int {
            return compareValues(p0.id, p1.id)
        }
    }
}
