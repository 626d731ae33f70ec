package app.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.e_2
import androidx.lifecycle.LiveData
import androidx.lifecycle.f0_2
import androidx.lifecycle.p_2
import app.repository.MailMagazineRepository
import app.repository.RenderingInfoRepository
import jp.co.selvibex.wespo.model.data.ScList
import jp.co.selvibex.wespo.model.data.UpdatePushSetting
import kotlinx.coroutines.launch

class PushRegistrationViewModel : BaseViewModel() {

    companion object {

        fun forFragment(owner: Fragment): PushRegistrationViewModel {
            return f0_2.c(owner).a(PushRegistrationViewModel::class.java)
        }

        fun forActivity(owner: e_2): PushRegistrationViewModel {
            return f0_2.e(owner).a(PushRegistrationViewModel::class.java)
        }
    }

    private val repository = RenderingInfoRepository()
    private val settingRepository = MailMagazineRepository()

    private val loadedSignal = p_2<Unit>()
    val loaded: LiveData<Unit> = loadedSignal

    private val updateCountSignal = p_2<Int>()
    val updateCount: LiveData<Int> = updateCountSignal

    private val scListSignal = p_2<ScList>()

    val scList: LiveData<ScList> = scListSignal

    private var originatorId: String = ""

    /**
     * loaded and scList are set only after a successful fetch; a failure leaves both untouched and
     * reports through loadState.
     */
    fun fetchScList(originatorId: String) = launch {
        loadState.l(LoadState.Loading)
        val scList = try {
            // the other parameters keep their default values
            repository.getScList(originatorId = originatorId, isPush = true)
        } catch (e: Throwable) {
            u6.a_2.d(e)
            loadState.l(LoadState.LoadFailure(e))
            return@launch
        }

        // Kept only once the fetch succeeds, so a failed fetch leaves the previous originator id
        // in place.
        this@PushRegistrationViewModel.originatorId = originatorId

        loadState.l(LoadState.Success)
        loadedSignal.l(Unit)
        scListSignal.l(scList)
    }

    fun updatePushSettings(updatePushSettings: List<UpdatePushSetting>) = launch {
        try {
            loadState.l(LoadState.Loading)
            settingRepository.updatePushSettings(updatePushSettings)
        } catch (e: Throwable) {
            u6.a_2.d(e)
            loadState.l(LoadState.LoadFailure(e))
            // updateCount is emitted only after the settings update succeeds.
            return@launch
        }
        loadState.l(LoadState.Success)
        // The count emitted is the originator id from the last successful fetch, parsed as an Int.
        updateCountSignal.l(originatorId.toInt())
    }
}
