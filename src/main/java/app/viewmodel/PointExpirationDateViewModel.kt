/*
 * Fetches the point data in one coroutine and publishes its list of expiration points, reporting
 * Loading, Success or LoadFailure through the shared loadState.
 */
package app.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.MutableLiveData
import app.repository.PointRepository
import app.util.Logger
import jp.co.selvibex.wespo.model.data.ExpirationPoints
import kotlinx.coroutines.launch

class PointExpirationDateViewModel : BaseViewModel() {
    private val pointRepository = PointRepository()

    private val expirationPointData =
        MutableLiveData<List<ExpirationPoints.ExpirationPoint>>()
    val expirationPoints: LiveData<List<ExpirationPoints.ExpirationPoint>> = expirationPointData

    companion object {
        val limitPointLimit = PointRepository.codeNine

        /**
         * Activity-scoped, so fragments of one activity share this instance and its LiveData.
         */
        fun getViewModel(owner: FragmentActivity): PointExpirationDateViewModel {
            return ViewModelProviders.of(owner).get(PointExpirationDateViewModel::class.java)
        }
    }

    fun loadLimitPoint() = launch {
        loadState.postValue(LoadState.Loading)
        // On a throw, the early return leaves expirationPoints at its previous value.
        val water = try {
            pointRepository.fetchWesterInfo()
        } catch (e: Throwable) {
            Logger.d(e)
            loadState.postValue(LoadState.LoadFailure(e))
            return@launch
        }
        loadState.postValue(LoadState.Success)
        // A null result or a null list is posted as an empty list, so observers never receive null
        // here.
        expirationPointData.postValue(water?.expirationPoints ?: emptyList())
    }
}
