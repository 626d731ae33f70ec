/*
 * Loads the mail magazine settings for a kgCd and sends updated delivery settings. Each result
 * reaches callers only through callbacks bound to an activity's lifecycle. Both requests set
 * loadState to Loading, then to Success or LoadFailure, and log any error. On success the result
 * goes into its own LiveData, which the observe methods forward to the registered callee. Because
 * LiveData replays its latest value, a callback registered after a load still receives it.
 */
package app.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import app.util.Logger
import app.repository.MailMagazineRepository
import jp.co.selvibex.wespo.model.data.MailMagazineInfo
import kotlinx.coroutines.launch

class MailMagazineDetailViewModel : BaseViewModel() {

    companion object {

        // MailMagazineRepository の値を流用
        private val defaultSendSetting = MailMagazineRepository.getDefaultSendSetting()
        private val defaultDirectSendSetting = MailMagazineRepository.getDefaultDirectSendSetting()

        /**
         * Activity-scoped, so screens in the same activity share the loaded info and update
         * result.
         */
        fun of(owner: FragmentActivity) =
            ViewModelProviders.of(owner).get(MailMagazineDetailViewModel::class.java)
    }

    private val repository = MailMagazineRepository()

    /**
     * Pairs the requested kgCd with its info, so the observer knows which entry the data belongs
     * to.
     */
    private val mailMagazineInfoData = MutableLiveData<Pair<String, MailMagazineInfo>>()

    /**
     * Holds whatever Int the repository update returns, passed on unchanged.
     */
    private val updateResultData = MutableLiveData<Int>()

    /**
     * Only forwards the value. Delivery could be changed here without touching the observe
     * methods.
     */
    private fun deliverMailMagazineInfo(
        callee: (Pair<String, MailMagazineInfo>) -> Unit,
        data: Pair<String, MailMagazineInfo>
    ) {
        callee(data)
    }

    private fun deliverUpdateResult(
        callee: (Int) -> Unit,
        data: Int
    ) {
        callee(data)
    }

    fun getMailMagazineDetailInfo(kgCd: String) = launch {
        loadState.value = LoadState.Loading
        runCatching {
            repository.getMailMagazineInfo(kgCd)
        }.onSuccess {
            loadState.value = LoadState.Success
            // A load for kgCd "A1" emits "A1" paired with the fetched info. A later load replaces
            // it.
            mailMagazineInfoData.value = kgCd to it
        }.onFailure {
            Logger.d(it)
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    fun observeMailMagazineInfo(
        owner: FragmentActivity,
        callee: (Pair<String, MailMagazineInfo>) -> Unit
    ) {
        // Each call adds a new observer. Calling it twice with the same owner invokes both
        // callbacks on every change.
        mailMagazineInfoData.observe(owner) { deliverMailMagazineInfo(callee, it) }
    }

    fun observeUpdateResult(owner: FragmentActivity, callee: (Int) -> Unit) {
        updateResultData.observe(owner) { deliverUpdateResult(callee, it) }
    }

    /**
     * メルマガ配信設定、局アド配信設定更新
     */
    fun updateMailMagazine(
        kgCd: String,
        mailMagazineSetting: MailMagazineInfo.MailMagazineSendType,
        directMailSetting: MailMagazineInfo.DirectMailSendType,
        scMagaZineReceiveSetting: List<Int>
    ) = launch {
        loadState.value = LoadState.Loading
        runCatching {
            repository.updateMailMagazine(
                kgCd,
                mailMagazineSetting,
                directMailSetting,
                scMagaZineReceiveSetting
            )
        }.onSuccess {
            loadState.value = LoadState.Success
            // Set only after loadState turns to Success. On failure the previous result stays.
            updateResultData.value = it
        }.onFailure {
            Logger.d(it)
            loadState.value = LoadState.LoadFailure(it)
        }
    }
}
