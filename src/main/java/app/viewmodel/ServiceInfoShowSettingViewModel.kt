/*
 * Fetches service groups and services for a display-settings screen and sends display-setting
 * updates, reporting progress through the inherited loadState. getSc requests groups and then
 * services, and publishes both as one pair only when both calls succeed. clearScList resets that
 * pair to null.
 */
package app.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import app.repository.MailMagazineRepository
import app.repository.RenderingInfoRepository
import app.util.Logger
import jp.co.selvibex.wespo.model.data.ScGroupList
import jp.co.selvibex.wespo.model.data.ScList
import jp.co.selvibex.wespo.model.data.UpdateNoticeDispSetting
import kotlinx.coroutines.launch

class ServiceInfoShowSettingViewModel : BaseViewModel() {

    private val scRepository: RenderingInfoRepository = RenderingInfoRepository()
    private val noticeRepository = MailMagazineRepository()

    private val mutableScList = MutableLiveData<Pair<List<ScGroupList.SCGroup>, List<ScList.SC>>>()
    val scList: LiveData<Pair<List<ScGroupList.SCGroup>, List<ScList.SC>>> = mutableScList

    /**
     * Starts as false, and only setMutableLoading changes it; no load in this class touches it.
     */
    private val mutableLoading = MutableLiveData<Boolean>(false)
    val loading: LiveData<Boolean> = mutableLoading

    fun clearScList() {
        mutableScList.value = null
    }

    fun getSc() = launch {
        // Both requests share one try block, so a failure in either sets LoadFailure and leaves
        // scList unchanged. On success, loadState moves to Success before the pair is published.
        val scLists = try {
            loadState.value = LoadState.Loading
            val scGroup = scRepository.getScGroupList()
            val sc = scRepository.getScList(withCast = true)
            Pair(scGroup.scGroupList, sc.scList)
        } catch (t: Throwable) {
            Logger.log(t)
            loadState.value = LoadState.LoadFailure(t)
            return@launch
        }
        loadState.value = LoadState.Success
        mutableScList.value = scLists
    }

    fun setMutableLoading(isLoading: Boolean) {
        mutableLoading.value = isLoading
    }

    /**
     * Unlike getSc, this publishes no data: callers learn the outcome only when loadState moves to
     * Success or LoadFailure.
     */
    fun updateNoticeDispSetting(sc: List<UpdateNoticeDispSetting>) = launch {
        try {
            loadState.value = LoadState.Loading
            noticeRepository.updateNoticeDispSetting(sc)
        } catch (t: Throwable) {
            Logger.log(t)
            loadState.value = LoadState.LoadFailure(t)
            return@launch
        }
        loadState.value = LoadState.Success
    }

    companion object {
        fun forActivity(activity: FragmentActivity) =
            ViewModelProviders.of(activity).get(ServiceInfoShowSettingViewModel::class.java)
    }

}
