/*
 * Loads a card's stored info and then its rank resource info in two chained coroutines, and
 * publishes both through LiveData. load sets Loading synchronously. getCardInfo hands its result
 * to getRankInfo only on success, so a failed card lookup ends the chain with LoadFailure and
 * publishes neither value.
 */
package app.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import app.repository.LocalRepository
import app.repository.PointRepository
import app.util.Logger
import jp.co.selvibex.wespo.model.data.CardResourceInfoWithRank
import jp.co.selvibex.wespo.model.entity.CardInfo
import kotlinx.coroutines.launch

class RankInfoViewModel : BaseViewModel() {
    companion object {
        fun of(owner: Fragment): RankInfoViewModel =
            ViewModelProviders.of(owner).get(RankInfoViewModel::class.java)
    }

    private val cardRepository = LocalRepository()
    private val rankRepository = PointRepository()

    private val cardInfoTrigger = MutableLiveData<CardInfo>()
    private val rankInfoTrigger = MutableLiveData<CardResourceInfoWithRank>()

    val cardInfo = cardInfoTrigger as LiveData<CardInfo>
    val rankInfo = rankInfoTrigger as LiveData<CardResourceInfoWithRank>

    /**
     * Callers start here rather than at the private steps, because only this method sets Loading
     * before the chain begins.
     */
    fun load(kgCd: String, memberNumber: String) {
        loadState.value = LoadState.Loading

        getCardInfo(kgCd, memberNumber)
    }

    private fun getCardInfo(kgCd: String, memberNumber: String) = launch {
        runCatching {
            cardRepository.getCardInfoByKgCd(kgCd)
        }.onSuccess {
            // This starts a second coroutine and carries the card result, which may be null, until
            // the rank fetch settles.
            getRankInfo(it, kgCd, memberNumber)
        }.onFailure {
            Logger.logError(it)
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    private fun getRankInfo(
        cardInfo: CardInfo?,
        kgCd: String,
        memberNumber: String
    ) = launch {
        runCatching {
            rankRepository.fetchCardResourceInfo(kgCd, memberNumber)
        }.onSuccess {
            loadState.value = LoadState.Success

            // Both values are published only after loadState becomes Success, with cardInfo first.
            cardInfoTrigger.value = cardInfo
            rankInfoTrigger.value = it
        }.onFailure {
            Logger.logError(it)
            loadState.value = LoadState.LoadFailure(it)

            // The card info is published even when the rank lookup fails
            cardInfoTrigger.value = cardInfo
        }
    }
}
