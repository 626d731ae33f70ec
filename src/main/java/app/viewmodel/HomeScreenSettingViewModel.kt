/*
 * Holds the home-screen settings state for originators: a cached OriginatorList and the chosen top
 * originator, each exposed read-only through LiveData. Both update methods post Loading to
 * loadState and then call MailMagazineRepository. They publish the new state and Success only
 * after that call returns; a thrown error is logged and reported as LoadFailure instead. The list
 * has to be supplied first through postOriginatorList, because updateFavoriteOriginator edits that
 * cached value rather than reloading it. Instances are scoped to an activity through obtain, so
 * all fragments of that activity share one.
 */
package app.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import app.repository.MailMagazineRepository
import app.repository.RenderingInfoRepository
import app.util.Logger
import jp.co.selvibex.wespo.model.data.OriginatorList
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HomeScreenSettingViewModel : BaseViewModel() {

    private val homeInfoRepository = RenderingInfoRepository()
    private val updateSignal = MutableLiveData<Unit>()
    private val updateSignalData: LiveData<Unit> = updateSignal

    private val originatorRepository = MailMagazineRepository()
    private val originatorListState = MutableLiveData<OriginatorList?>()
    val originatorListData: LiveData<OriginatorList?> = originatorListState

    private val topOriginatorState = MutableLiveData<OriginatorList.Originator?>()
    val topOriginatorData: LiveData<OriginatorList.Originator?> = topOriginatorState

    fun postOriginatorList(originatorList: OriginatorList) {
        originatorListState.postValue(originatorList)
    }

    /**
     * The success value of the fold is whatever apply returns, which is the cached list or null.
     * When no list was posted before, the repository call still runs and originatorListState is
     * then posted null.
     */
    fun updateFavoriteOriginator(originatorId: Int, isFavorite: Boolean): Job = launch {
        runCatching {
            loadState.postValue(LoadState.Loading)
            originatorRepository.updateFavorite(originatorId, isFavorite)
            // Reflect the new favorite flag in the cached list
            originatorListState.value?.apply {
                // Each originator object is changed in place and the same instances are kept. For
                // example, with originatorId 5 and isFavorite true, only the entry whose id is 5
                // gets its flag set, and every other entry passes through untouched.
                originatorList = originatorList.map { originator ->
                    if (originator.id == originatorId) {
                        originator.isFavorite = isFavorite
                    }
                    originator
                }
            }
        }.fold(
            onSuccess = { list ->
                loadState.postValue(LoadState.Success)
                originatorListState.postValue(list)
            },
            onFailure = { e ->
                Logger.logError(e)
                loadState.postValue(LoadState.LoadFailure(e))
            }
        )
    }

    /**
     * topOriginatorState changes only after the repository accepts the id, so a failed request
     * leaves the previous top originator in place.
     */
    fun updateTopOriginator(originator: OriginatorList.Originator): Job = launch {
        runCatching {
            loadState.postValue(LoadState.Loading)
            originatorRepository.updateTopOriginator(originator.id)
        }.fold(
            onSuccess = {
                loadState.postValue(LoadState.Success)
                topOriginatorState.postValue(originator)
            },
            onFailure = { e ->
                Logger.logError(e)
                loadState.postValue(LoadState.LoadFailure(e))
            }
        )
    }

    /**
     * Posts null, so observers of topOriginatorData see that no top originator is selected.
     */
    fun clearTopOriginator(){
        topOriginatorState.postValue(null)
    }

    companion object {
        fun obtain(owner: FragmentActivity): HomeScreenSettingViewModel {
            return ViewModelProviders.of(owner).get(HomeScreenSettingViewModel::class.java)
        }
    }
}
