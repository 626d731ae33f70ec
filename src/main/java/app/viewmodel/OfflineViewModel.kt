/*
 * Loads locally stored cards in a coroutine and splits them for observers. It publishes an offline
 * flag that is true when any card exists, the first card whose isWester is true, and the list of
 * all other cards.
 */
package app.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import app.repository.LocalRepository
import app.util.Logger
import jp.co.selvibex.wespo.model.entity.CardInfo
import kotlinx.coroutines.launch

class OfflineViewModel : BaseViewModel() {
    private val cardRepository = LocalRepository()

    private val mutableOfflineFlag = MutableLiveData<Boolean>()
    val offlineFlag: LiveData<Boolean> = mutableOfflineFlag

    private val mutableCard = MutableLiveData<CardInfo>()
    val card: LiveData<CardInfo> = mutableCard

    private val mutableCardList = MutableLiveData<List<CardInfo>>()
    val cardList: LiveData<List<CardInfo>> = mutableCardList

    fun getLocalCardList() = launch {
        val cards = try {
            cardRepository.getCardList()
        } catch (t: Throwable) {
            Logger.record(t)
            // On failure the error is recorded and none of the three LiveData values change, so
            // observers keep their previous state.
            return@launch
        }
        mutableOfflineFlag.value = cards.isNotEmpty()
        // With wester cards W1 and W2 and a plain card B, card becomes W1 and cardList becomes
        // [B], so W2 appears in neither.
        val westerCard = cards.firstOrNull { it.isWester }
        // When no wester card exists, the earlier card value is kept rather than cleared.
        if (westerCard != null) {
            mutableCard.value = westerCard
        }
        mutableCardList.value = cards.filterNot { it.isWester }
    }

    companion object {
        fun forFragment(fragment: Fragment) =
            ViewModelProviders.of(fragment).get(OfflineViewModel::class.java)

        fun forActivity(activity: FragmentActivity) =
                ViewModelProviders.of(activity).get(OfflineViewModel::class.java)
    }
}
