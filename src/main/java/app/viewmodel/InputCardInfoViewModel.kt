/*
 * Drives a card-input screen. Each load or register call sets the shared loadState to Loading,
 * runs one repository call inside runCatching in a launched coroutine, and then publishes either
 * Success with the result in a LiveData, or LoadFailure with the thrown error. A card-status
 * lookup spreads its result over four separate LiveData fields, which the activity subscribes to
 * through the observe functions. Callers get the instance through obtain, so everything scoped to
 * one activity shares the same state.
 */
package app.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import app.api.CardStatusApiException
import app.api.GetCardStatusApi
import app.repository.CardRepository
import app.repository.MailMagazineRepository
import app.util.Logger
import jp.co.selvibex.wespo.model.data.MailMagazineInfo
import kotlinx.coroutines.launch

class InputCardInfoViewModel : BaseViewModel() {
    private val cardRepository: CardRepository = CardRepository()
    private val mailMagazineRepository: MailMagazineRepository = MailMagazineRepository()
    private val resultCode = MutableLiveData<Int>()
    private val kgCd = MutableLiveData<String>()
    private val cardNumber = MutableLiveData<String>()
    private val birthdayVerifyThirdFailed = MutableLiveData<Boolean>()

    /**
     * Emits true once a status lookup reports the birthday-verification count at the
     * ThreeTimesOrMore threshold.
     */
    fun observeBoolean(owner: FragmentActivity, callee: (it: Boolean) -> Unit) {
        birthdayVerifyThirdFailed.observe(owner) { callee(it) }
    }

    fun observeInteger(owner: FragmentActivity, callee: (it: Int) -> Unit) {
        resultCode.observe(owner) { callee(it) }
    }

    /**
     * Delivers the card number from the last successful status lookup.
     */
    fun observeString(owner: FragmentActivity, callee: (it: String) -> Unit) {
        cardNumber.observe(owner) { callee(it) }
    }

    /**
     * Despite the name, this delivers the kgCd value from the last successful status lookup.
     */
    fun observeCardNumber(owner: FragmentActivity, callee: (it: String) -> Unit) {
        kgCd.observe(owner) { callee(it) }
    }

    /**
     * The card number is not sent to the repository; it is paired with the fetched info so
     * observers know which card the info belongs to.
     */
    fun loadMailMagazineInfo(cardNumber: String, kgCd: String) = launch {
        loadState.value = LoadState.Loading
        kotlin.runCatching {
            mailMagazineRepository.getMailMagazineInfo(kgCd)
        }.onSuccess {
            loadState.value = LoadState.Success
            mailMagazineResult.value = Pair(cardNumber, it)
        }.onFailure {
            Logger.d(it)
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    /**
     * The repository takes the arguments in a different order, with cardNumber after selectedTab;
     * the nullable birthday parts are passed on as given.
     */
    fun loadCardStatus(kgCd: String, cardNumber: String, authenticationType: Boolean, selectedTab: String, birthdayYear: String?, birthdayMonthDay: String?) = launch {
        loadState.value = LoadState.Loading
        kotlin.runCatching {
            cardRepository.fetchCardStatus(kgCd, authenticationType, selectedTab, cardNumber, birthdayYear, birthdayMonthDay)
        }.onSuccess {
            loadState.value = LoadState.Success

            // The this@ qualifier is needed because the kgCd and cardNumber parameters shadow
            // these properties.
            this@InputCardInfoViewModel.kgCd.value = it.kgCd
            this@InputCardInfoViewModel.cardNumber.value = it.cardNumber
            resultCode.value = it.resultCode
            // Any count value other than the threshold gives false, which clears an earlier lock
            // flag.
            birthdayVerifyThirdFailed.value = it.isBirthdayVerifyThirdFailed == GetCardStatusApi.CountThreshold.ThreeTimesOrMore.value
        }.onFailure {
            Logger.d(it)
            // The API error still carries the card status, so the lock state is updated from it
            if (it is CardStatusApiException) {
                birthdayVerifyThirdFailed.value = it.cardStatus.isBirthdayVerifyThirdFailed == GetCardStatusApi.CountThreshold.ThreeTimesOrMore.value
            }
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    fun registerDigitalCard(kgCd: String) = launch {
        loadState.value = LoadState.Loading
        kotlin.runCatching {
            cardRepository.issueDigitalCard(kgCd)
        }.onSuccess {
            loadState.value = LoadState.Success
            registeredCard.value = it
        }.onFailure {
            Logger.d(it)
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    fun registerPhysicalCard(kgCd: String, cardNumber: String) = launch {
        loadState.value = LoadState.Loading
        kotlin.runCatching {
            cardRepository.issuePhysicalCard(kgCd, cardNumber)
        }.onSuccess {
            loadState.value = LoadState.Success
            registeredCard.value = it
        }.onFailure {
            Logger.d(it)
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    /**
     * Both register calls write here, so an observer cannot tell a digital issue from a physical
     * one.
     */
    private val registeredCard = MutableLiveData<String>()
    val registeredCardLiveData: LiveData<String> = registeredCard

    private val mailMagazineResult = MutableLiveData<Pair<String, MailMagazineInfo>>()
    val mailMagazineResultLiveData: LiveData<Pair<String, MailMagazineInfo>> = mailMagazineResult

    companion object {
        /**
         * Input length limits for the UI, read from CardRepository constants.
         */
        val kgCdLength: Int = CardRepository.codeSix
        val cardNumberLength: Int = CardRepository.codeTwo
        /**
         * ViewModelProviders creates the instance on the first request and returns that same
         * instance for later requests from the same activity.
         */
        fun obtain(owner: FragmentActivity): InputCardInfoViewModel =
            ViewModelProviders.of(owner).get(InputCardInfoViewModel::class.java)
    }
}
