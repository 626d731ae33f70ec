/*
 * Runs subclass coroutines on the main thread and exposes their progress as one LiveData of
 * LoadState. Subclasses launch requests in this scope and write loadState, while screens subscribe
 * through the observe helpers. Clearing the view model cancels the shared job, which stops any
 * request still running.
 */
package app.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

abstract class BaseViewModel : ViewModel(), CoroutineScope {

    protected val loadState = MutableLiveData<LoadState>()

    /**
     * A supervisor job, so one failing child coroutine does not cancel the others in this scope.
     */
    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onCleared() {
        super.onCleared()
        coroutineContext.cancel()
    }

    fun observeLoadStateInFragment(owner: Fragment, callee: (LoadState) -> Unit) {
        loadState.observe(owner) { callee(it) }
    }

    fun observeLoadStateInActivity(owner: FragmentActivity, callee: (LoadState) -> Unit) {
        loadState.observe(owner) { callee(it) }
    }

    sealed class LoadState {
        object Idle : LoadState()
        object Loading : LoadState()

        data class LoadFailure(val cause: Throwable) : LoadState()
        object Success : LoadState()
    }
}
