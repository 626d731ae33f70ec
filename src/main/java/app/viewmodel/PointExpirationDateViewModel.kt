package app.viewmodel

import androidx.fragment.app.FragmentActivity as e_2
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders as f0_2
import androidx.lifecycle.MutableLiveData as r_2
import app.repository.PointRepository
import app.util.Logger
import jp.co.selvibex.wespo.model.data.ExpirationPoints
import kotlinx.coroutines.launch

class PointExpirationDateViewModel : BaseViewModel() {
    private val pointRepository = PointRepository()

    private val expirationPointData =
        r_2<List<ExpirationPoints.ExpirationPoint>>()
    val expirationPoints: LiveData<List<ExpirationPoints.ExpirationPoint>> = expirationPointData

    companion object {
        val limitPointLimit = PointRepository.codeNine

        fun getViewModel(owner: e_2): PointExpirationDateViewModel {
            return f0_2.of(owner).get(PointExpirationDateViewModel::class.java)
        }
    }

    fun loadLimitPoint() = launch {
        loadState.postValue(LoadState.Loading)
        val water = try {
            pointRepository.fetchWesterInfo()
        } catch (e: Throwable) {
            Logger.d(e)
            loadState.postValue(LoadState.LoadFailure(e))
            // On failure expirationPoints keeps its previous value; only loadState changes.
            return@launch
        }
        loadState.postValue(LoadState.Success)
        // A null response publishes an empty list, so observers never receive null from this path.
        expirationPointData.postValue(water?.expirationPoints ?: emptyList())
    }
}
