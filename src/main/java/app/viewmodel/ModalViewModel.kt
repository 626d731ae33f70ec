/*
 * Fetches modal information for a caller type and holds a modal chosen for display, each as
 * LiveData. loadModalInfo runs on the main-thread scope and marks loadState as Loading. It then
 * either records the failure and stops, or marks Success and publishes the result. Screens watch
 * that result through observeModalInfo and pass a Modal to showModal, which the modal LiveData
 * re-emits. The two clear methods reset either value to null.
 */
package app.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import app.api.GetModalInfoApi
import app.repository.RenderingInfoRepository
import app.util.Logger
import jp.co.selvibex.wespo.model.data.ModalInfo
import jp.co.selvibex.wespo.model.data.ModalInfo.Modal
import kotlinx.coroutines.launch

class ModalViewModel : BaseViewModel() {
    companion object Factory {
        fun fromFragment(owner: Fragment): ModalViewModel {
            return ViewModelProviders.of(owner).get(ModalViewModel::class.java)
        }

        fun fromActivity(owner: FragmentActivity): ModalViewModel {
            return ViewModelProviders.of(owner).get(ModalViewModel::class.java)
        }
    }

    private val repository = RenderingInfoRepository()
    private val modalInfoData = MutableLiveData<ModalInfo?>()
    private val _modal = MediatorLiveData<Modal?>()
    private val modalLiveData: LiveData<Modal?> = _modal
    val modal: LiveData<Modal?>
        get() = modalLiveData

    fun clearModalInfo() {
        modalInfoData.value = null
    }

    fun clearModal() {
        _modal.value = null
    }

    /**
     * Success is set before the data, so an active loadState observer runs before the modal info
     * observer sees the new value.
     */
    fun loadModalInfo(callerType: GetModalInfoApi.CallerType) = launch {
        loadState.value = LoadState.Loading
        val modalInfo: ModalInfo = try {
            repository.getModalInfo(callerType)
        } catch (cause: Throwable) {
            Logger.log(cause)
            loadState.value = LoadState.LoadFailure(cause)
            return@launch
        }
        loadState.value = LoadState.Success
        modalInfoData.value = modalInfo
    }

    fun observeModalInfo(owner: Fragment, callee: (ModalInfo?) -> Unit) {
        modalInfoData.observe(owner) { callee(it) }
    }

    fun showModal(modal: Modal) {
        _modal.value = modal
    }
}
