package app.viewmodel

import app.util.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HomeViewModel : BaseViewModel() {
    /**
     * A null id skips the repository and posts null. A failed lookup also posts null, so observers
     * see one value for both.
     */
    fun getHomeCardInfo(originatorId: Int?): Job = launch {
        if (originatorId == null) {
            cardInfoId.postValue(null)
            return@launch
        }
        runCatching {
            cardRepository.getCardInfoByOriginatorId(
                originatorId
            )
        }.fold(
            onSuccess = { cardInfo ->
                cardInfoId.postValue(cardInfo)
            },
            onFailure = { e ->
                Logger.logError(e)
                cardInfoId.postValue(null)
            }
        )
    }

    fun getHomeInfo(skip: Boolean, isUpdating: Boolean): Job = launch {
        // skip bypasses the version check entirely.
        if (skip) {
            handleDefaultHomeInfo(isUpdating = isUpdating)
            return@launch
        }
        runCatching {
            cardDataListView.checkHomeVersion()
        }.fold(
            onSuccess = { (isHomeLoggedIn, isShouldUpdate, newCardList) ->
                if (isShouldUpdate) {
                    // A pending update wins over login state: the new card list is posted and
                    // neither home handler runs.
                    loadState.postValue(LoadState.Success)
                    cardInfoIdView.postValue(newCardList)
                } else if (isHomeLoggedIn) {
                    handleLoggedInHomeInfo(isUpdating = isUpdating)
                } else {
                    handleDefaultHomeInfo(isUpdating = isUpdating)
                }
            },
            onFailure = { e ->
                Logger.logError(e)
                loadState.postValue(LoadState.LoadFailure(e))
            }
        )
    }
}
