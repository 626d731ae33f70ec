package viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

/**
 * Holds whether the user has ticked the withdrawal confirmation; the screen's next button follows
 * it. Starts unconfirmed.
 */
class WithdrawalConfirmViewModel : ViewModel() {
    companion object {
        fun create(owner: FragmentActivity): WithdrawalConfirmViewModel {
            return ViewModelProviders.of(owner).get(WithdrawalConfirmViewModel::class.java)
        }
    }

    private val _confirmed = MutableLiveData(false)
    val confirmed: LiveData<Boolean> = _confirmed

    fun setConfirmed(isConfirmed: Boolean) {
        _confirmed.value = isConfirmed
    }
}
