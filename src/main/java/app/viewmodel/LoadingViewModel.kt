/*
 * Holds one loading flag, starting false, that an activity and its fragments can share by fetching
 * the view model through the activity's provider; setLoading writes it directly, so it must be
 * called on the main thread.
 */
package app.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders

class LoadingViewModel : BaseViewModel() {
    companion object Factory {
        fun fromActivity(owner: FragmentActivity): LoadingViewModel {
            return ViewModelProviders.of(owner).get(LoadingViewModel::class.java)
        }
    }

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean>
        get() = _loading

    fun setLoading(isLoading: Boolean) {
        _loading.value = isLoading
    }
}
