/*
 * Loads the push-target list for one originator and sends updated push settings, reporting
 * progress through the inherited loadState. fetchScList stores the originator id only when it
 * succeeds. updatePushSettings later parses that stored id into the number it posts on
 * updateCount, so a successful fetchScList must run first.
 */
package app.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.MediatorLiveData
import app.repository.MailMagazineRepository
import app.repository.RenderingInfoRepository
import jp.co.selvibex.wespo.model.data.ScList
import jp.co.selvibex.wespo.model.data.UpdatePushSetting
import kotlinx.coroutines.launch

class PushRegistrationViewModel : BaseViewModel() {

    companion object {

        /**
         * Both factories go through ViewModelProviders, so repeated calls with the same owner
         * share one instance.
         */
        fun forFragment(owner: Fragment): PushRegistrationViewModel {
            return ViewModelProviders.of(owner).get(PushRegistrationViewModel::class.java)
        }

        fun forActivity(owner: FragmentActivity): PushRegistrationViewModel {
            return ViewModelProviders.of(owner).get(PushRegistrationViewModel::class.java)
        }
    }

    private val repository = RenderingInfoRepository()
    private val settingRepository = MailMagazineRepository()

    private val loadedSignal = MediatorLiveData<Unit>()
    val loaded: LiveData<Unit> = loadedSignal

    private val updateCountSignal = MediatorLiveData<Int>()
    val updateCount: LiveData<Int> = updateCountSignal

    private val scListSignal = MediatorLiveData<ScList>()

    val scList: LiveData<ScList> = scListSignal

    private var originatorId: String = ""

    /**
     * On failure, the previously stored originator id and list stay unchanged. On success, Success
     * is posted before loaded and the list.
     */
    fun fetchScList(originatorId: String) = launch {
        loadState.postValue(LoadState.Loading)
        val scList = try {
            // the other parameters keep their default values
            repository.getScList(originatorId = originatorId, isPush = true)
        } catch (e: Throwable) {
            app.util.Logger.d(e)
            loadState.postValue(LoadState.LoadFailure(e))
            return@launch
        }

        this@PushRegistrationViewModel.originatorId = originatorId

        loadState.postValue(LoadState.Success)
        loadedSignal.postValue(Unit)
        scListSignal.postValue(scList)
    }

    fun updatePushSettings(updatePushSettings: List<UpdatePushSetting>) = launch {
        try {
            loadState.postValue(LoadState.Loading)
            settingRepository.updatePushSettings(updatePushSettings)
        } catch (e: Throwable) {
            app.util.Logger.d(e)
            loadState.postValue(LoadState.LoadFailure(e))
            return@launch
        }
        loadState.postValue(LoadState.Success)
        // The stored id must be numeric for toInt to parse it; for a stored id of "12", observers
        // of updateCount receive 12.
        updateCountSignal.postValue(originatorId.toInt())
    }
}
