/*
 * Fetches a notice detail for an id and read trigger, and delivers the detail with that trigger to
 * callbacks registered from a Fragment or an Activity. Both observe methods share one LiveData, so
 * every registered callback sees each successful load made on this instance. loadState moves from
 * Loading to Success, or to LoadFailure with the error logged. Instances scoped to a fragment and
 * to an activity are separate, so a load started on one is not seen by observers of the other.
 */
package app.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import app.util.Logger
import app.repository.RenderingInfoRepository
import jp.co.selvibex.wespo.model.data.NoticeDetail
import jp.co.selvibex.wespo.model.data.ReadTriggerType
import kotlinx.coroutines.launch

class ServiceInfoDetailViewModel : BaseViewModel() {

    companion object {
        /**
         * Scoped to the fragment, so it is a different instance from the one getInstance returns
         * for its activity.
         */
        fun getInstanceFromFragment(owner: Fragment) =
            ViewModelProviders.of(owner).get(ServiceInfoDetailViewModel::class.java)

        fun getInstance(owner: FragmentActivity) =
            ViewModelProviders.of(owner).get(ServiceInfoDetailViewModel::class.java)
    }

    private val repository = RenderingInfoRepository()

    private val noticeDetailData = MutableLiveData<Pair<NoticeDetail, ReadTriggerType>>()

    private fun deliverNoticeDetail(
        callee: (Pair<NoticeDetail, ReadTriggerType>) -> Unit,
        data: Pair<NoticeDetail, ReadTriggerType>
    ) {
        callee(data)
    }

    /**
     * Identical to deliverNoticeDetail. It is kept separate so the fragment path can change on its
     * own.
     */
    private fun deliverNoticeDetailTrigger(
        callee: (Pair<NoticeDetail, ReadTriggerType>) -> Unit,
        data: Pair<NoticeDetail, ReadTriggerType>
    ) {
        callee(data)
    }

    fun getNoticeDetail(
        id: Int,
        triggerType: ReadTriggerType
    ) = launch {
        loadState.value = LoadState.Loading
        runCatching {
            repository.getNoticeDetail(id, triggerType)
        }.onSuccess {
            loadState.value = LoadState.Success
            // Only the notice detail of the repository result is kept. The requested triggerType
            // is sent along so observers know what caused the load.
            noticeDetailData.value = it.second to triggerType
        }.onFailure {
            Logger.d(it)
            // noticeDetailData is left unchanged, so observers keep the last successful detail.
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    fun observeNoticeDetailFragment(
        owner: Fragment,
        callee: (Pair<NoticeDetail, ReadTriggerType>) -> Unit
    ) {
        // The observer is bound to the fragment's own lifecycle, not its view's, so it stays until
        // the fragment is destroyed.
        noticeDetailData.observe(owner) { deliverNoticeDetailTrigger(callee, it) }
    }

    fun observeNoticeDetailActivity(
        owner: FragmentActivity,
        callee: (Pair<NoticeDetail, ReadTriggerType>) -> Unit
    ) {
        noticeDetailData.observe(owner) { deliverNoticeDetail(callee, it) }
    }
}
