/*
 * Loads offline data and then either home rendering info or the card list, and reports progress
 * through the shared loadState and two LiveData outputs. Each private step runs in its own
 * coroutine and hands success to the next step through a Boolean callback, so the order is offline
 * info, then the offline card list, then either the home version check or the card list fetch. Any
 * failing step posts LoadFailure and stops the chain.
 */
package app.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.MutableLiveData
import app.repository.CardRepository
import app.repository.LocalRepository
import app.repository.RenderingInfoRepository
import app.util.Logger
import jp.co.selvibex.wespo.model.data.ListCardData
import kotlinx.coroutines.launch

class CardRegistrationCompleteViewModel : BaseViewModel() {

    companion object {
        val cardListLimit = CardRepository.codeOne

        val maxVersion = 99999

        /**
         * Scoped to the activity, so every fragment of the same activity gets one shared instance
         * and observes the same LiveData.
         */
        fun getViewModel(owner: FragmentActivity): CardRegistrationCompleteViewModel {
            return ViewModelProviders.of(owner).get(CardRegistrationCompleteViewModel::class.java)
        }
    }

    private val cardRepository = CardRepository()
    private val offlineRepository = LocalRepository()
    private val homeRepository = RenderingInfoRepository()

    // カードリスト
    private val cardListData =
        MutableLiveData<List<ListCardData.CardData>>()
    val cardList: LiveData<List<ListCardData.CardData>> = cardListData

    // データ取得完了
    private val completeData =
        MutableLiveData<Unit>()
    /**
     * Emits once the home path finishes successfully, either after the home info fetch or straight
     * after a version check that needs no fetch.
     */
    val complete: LiveData<Unit> = completeData


    private fun getHomeInfoFromCloud() = launch {
        try {
            val data = homeRepository.getHomeInfo()
        } catch (error: Throwable) {
            Logger.d(error)
            loadState.postValue(LoadState.LoadFailure(error))
            return@launch
        }
        loadState.postValue(LoadState.Success)
        completeData.postValue(Unit)
    }

    /**
     * The callback is invoked on both outcomes, with false only when the fetch throws, and in that
     * case only after LoadFailure has been posted.
     */
    private fun getOfflineCardInfoList(callback: (Boolean) -> Unit) = launch {
        var success = true
        try {
            val data = offlineRepository.getOfflineCardInfoList()
        } catch (error: Throwable) {
            Logger.d(error)
            loadState.postValue(LoadState.LoadFailure(error))
            success = false
        }
        callback(success)
    }

    // オフライン情報の取得後、オフラインカード情報リストを取得する
    private fun getOfflineInfo(callback: (Boolean) -> Unit) = launch {
        // Both public entry points pass through here, so each load begins by posting Loading.
        loadState.postValue(LoadState.Loading)
        try {
            val data = offlineRepository.getOfflineInfo()
        } catch (error: Throwable) {
            Logger.d(error)
            loadState.postValue(LoadState.LoadFailure(error))
            // Returning here keeps the card list step from starting, and the caller's if (it) ends
            // the chain.
            callback(false)
            return@launch
        }
        // The same callback is passed on, so the caller's callback runs once, after the offline
        // card list step.
        getOfflineCardInfoList(callback)
    }

    // renderingのバージョンを取得
    private fun checkHomeVersion() = launch {
        val version = try {
            homeRepository.checkHomeVersion()
        } catch (error: Throwable) {
            Logger.d(error)
            loadState.postValue(LoadState.LoadFailure(error))
            return@launch
        }
        // When the first value of the returned pair is true, home info is fetched before
        // completion is posted. Otherwise, completion is posted at once.
        if (version.first) {
            getHomeInfoFromCloud()
        } else {
            loadState.postValue(LoadState.Success)
            completeData.postValue(Unit)
        }
    }


    /**************************
     *****  home 情報まで取得
     **************************/
    fun loadUserData() = launch {
        // Chain is offline info, then the offline card list, then the version check. A false
        // result from either offline step leaves the LoadFailure state in place.
        getOfflineInfo() {
            if (it) {
                checkHomeVersion()
            }
        }
    }


    /**************************
     ***** カードリストを更新
     **************************/
    fun refreshAddCardList() {
        // Runs the same offline steps before fetching, so cardList is updated only when all three
        // fetches succeed.
        getOfflineInfo() {
            if (it) {
                launch {

                    val listCardData = try {
                        cardRepository.fetchCardList()
                    } catch (error: Throwable) {
                        Logger.d(error)
                        loadState.postValue(LoadState.LoadFailure(error))
                        return@launch
                    }
                    loadState.postValue(LoadState.Success)
                    listCardData.let { cardList ->
                        cardListData.postValue(cardList.cardDataList)
                    }
                }
            }
        }
    }
}
