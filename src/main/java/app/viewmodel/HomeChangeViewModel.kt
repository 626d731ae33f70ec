/*
 * Holds the state for choosing and favoriting originators. Each action runs its repository work in
 * a coroutine, sets loadState to Loading, and then sets it to Success or LoadFailure. Results are
 * published through LiveData that observers watch. getOriginator and updateFavoriteOriginator both
 * fetch the groups and a list filtered to remaining stock and usable points, but only
 * getOriginator also fires refresh. updateTopOriginator publishes the chosen originator, and
 * clearSelectedOriginator resets that selection to null.
 */
package app.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import app.repository.MailMagazineRepository
import app.repository.RenderingInfoRepository
import app.util.Logger
import jp.co.selvibex.wespo.model.data.OriginatorGroupList
import jp.co.selvibex.wespo.model.data.OriginatorList
import kotlinx.coroutines.launch

class HomeChangeViewModel : BaseViewModel() {
    companion object {
        /**
         * The instance is scoped to the activity, so every fragment of that activity gets the same
         * instance and shares its LiveData.
         */
        fun of(owner: FragmentActivity): HomeChangeViewModel =
            ViewModelProviders.of(owner).get(HomeChangeViewModel::class.java)
    }

    private val originatorRepository = RenderingInfoRepository()
    private val favoriteRepository = MailMagazineRepository()

    /**
     * These Unit-valued triggers act as plain signals: observers react to each assignment, not to
     * the value carried.
     */
    private val refreshTrigger = MutableLiveData<Unit>()
    private val dismissTrigger = MutableLiveData<Unit>()
    private val originatorsResultTrigger = MutableLiveData<Pair<OriginatorGroupList, OriginatorList>>()
    private val selectedOriginatorTrigger = MutableLiveData<OriginatorList.Originator>()
    private val completionTrigger = MutableLiveData<Unit>()
    private val reloadTrigger = MutableLiveData<Unit>()
    private val completion = completionTrigger as LiveData<Unit>
    private val reload = reloadTrigger as LiveData<Unit>

    val refresh = refreshTrigger as LiveData<Unit>
    val dismissed = dismissTrigger as LiveData<Unit>
    /**
     * Observers receive the groups as first and the filtered list as second.
     */
    val originators = originatorsResultTrigger as LiveData<Pair<OriginatorGroupList, OriginatorList>>
    val selectedOriginator = selectedOriginatorTrigger as LiveData<OriginatorList.Originator>

    fun dismiss() {
        dismissTrigger.value = Unit
    }

    fun getOriginator() = launch {
        runCatching {
            // Loading is set inside runCatching before any network call, so a failure after this
            // point always ends in LoadFailure.
            loadState.value = LoadState.Loading

            // The two fetches run one after the other; if either throws, onSuccess is skipped and
            // the throwable is reported.
            val originatorGroups = originatorRepository.getOriginatorGroups()
            val originatorList = originatorRepository.getOriginatorList(
                remainingStockOnly = true,
                pointUsableOnly = true
            )

            originatorGroups to originatorList
        }.onSuccess {
            loadState.value = LoadState.Success
            // setValue dispatches synchronously, so refresh observers run while originators still
            // holds the previous pair, or nothing on the first load.
            refreshTrigger.value = Unit
            originatorsResultTrigger.value = it
        }.onFailure {
            Logger.logError(it)
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    fun updateFavoriteOriginator(id: Int, isFavorite: Boolean) = launch {
        runCatching {
            loadState.value = LoadState.Loading

            // The favorite update must finish before the refetch so the returned list reflects the
            // new state; if it throws, nothing is refetched.
            favoriteRepository.updateFavorite(id, isFavorite)

            val originatorGroups = originatorRepository.getOriginatorGroups()
            val originatorList = originatorRepository.getOriginatorList(
                remainingStockOnly = true,
                pointUsableOnly = true
            )

            originatorGroups to originatorList
        }.onSuccess {
            loadState.value = LoadState.Success
            // Unlike getOriginator, this path sends no refresh signal.
            originatorsResultTrigger.value = it
        }.onFailure {
            Logger.logError(it)
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    fun updateTopOriginator(originator: OriginatorList.Originator) = launch {
        runCatching {
            loadState.value = LoadState.Loading

            favoriteRepository.updateTopOriginator(originator.id)
        }.onSuccess {
            loadState.value = LoadState.Success
            // The selection is published only after the top-originator update succeeds; on failure
            // the previous selection stays.
            selectedOriginatorTrigger.value = originator
        }.onFailure {
            Logger.logError(it)
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    fun clearSelectedOriginator() {
        // Observers receive null, so a consumed selection is not delivered again when an observer
        // re-attaches.
        selectedOriginatorTrigger.value = null
    }
}
