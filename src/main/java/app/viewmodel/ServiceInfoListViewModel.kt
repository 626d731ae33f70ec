/*
 * Loads notice categories, each carrying its own notices, and lets a screen pick one category to
 * show. loadNoticeHeaderList fills the category list and reports progress through loadState.
 * selectCategory then looks up the chosen id in whichever list is currently held and publishes
 * that category's notices to a separate LiveData.
 */
package app.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import app.repository.RenderingInfoRepository
import app.util.Logger
import jp.co.selvibex.wespo.model.data.NoticeHeaderList.Notice
import jp.co.selvibex.wespo.model.data.NoticeHeaderList.NoticeCategory
import kotlinx.coroutines.launch

class ServiceInfoListViewModel : BaseViewModel() {
    companion object Factory {
        fun fromFragment(owner: Fragment): ServiceInfoListViewModel {
            return ViewModelProviders.of(owner).get(ServiceInfoListViewModel::class.java)
        }
    }

    private val repository = RenderingInfoRepository()
    private val noticeCategories = MutableLiveData<List<NoticeCategory>>()
    private val notices = MutableLiveData<List<Notice>>()

    fun loadNoticeHeaderList() = launch {
        loadState.value = LoadState.Loading
        val header = try {
            repository.getNoticeHeaders()
        } catch (cause: Throwable) {
            Logger.log(cause)
            loadState.value = LoadState.LoadFailure(cause)
            return@launch
        }
        loadState.value = LoadState.Success
        // Only the categories are stored here; the notices LiveData keeps its old value until a
        // category is selected.
        noticeCategories.value = header.noticeCategories
    }

    fun observeNoticeCategories(owner: Fragment, callee: (List<NoticeCategory>) -> Unit) {
        noticeCategories.observe(owner) { callee(it) }
    }

    fun observeNotices(owner: Fragment, callee: (List<Notice>) -> Unit) {
        notices.observe(owner) { callee(it) }
    }

    /**
     * Takes the first category with a matching id; if none matches, or nothing has loaded yet,
     * notices becomes null.
     */
    fun selectCategory(categoryId: Int) {
        notices.value = noticeCategories.value?.firstOrNull {
            it.noticeCategoryId == categoryId
        }?.notices
    }
}
