/*
 * Loads and updates the user's nickname through UserRepository in coroutines, reporting progress
 * through the shared loadState. A fetched nickname goes to the nickname LiveData, which
 * observeFragmentResult watches. A successfully saved one goes to updatedNickname, which
 * observeActivityResult watches. Failures are logged and emit nothing to either.
 */
package app.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.repository.UserRepository
import app.util.Logger
import jp.co.selvibex.wespo.model.data.NickName
import kotlinx.coroutines.launch

class UpdateNicknameViewModel : BaseViewModel() {
    // *** Properties ***
    private val repository = UserRepository()
    /**
     * Holds the value fetched from the server, not the edited one; it stays unset until nickname()
     * succeeds.
     */
    private val nickname = MutableLiveData<String>()
    private val updatedNickname = MutableLiveData<String>()

    // *** Public Functions ***
    // App固有の関数
    fun nickname() = launch {
        loadState.value = LoadState.Loading
        //kotlin.Result内でコルーチンを実行
        runCatching {
            repository.fetchNickName()
        }.onSuccess { name: NickName ->
            loadState.value = LoadState.Success
            nickname.value = name.nickname
        }.onFailure {
            Logger.logError(it)
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    fun observeFragmentResult(owner: Fragment, callee: (String) -> Unit) {
        // The observer is tied to the fragment's lifecycle, so callee only runs while the fragment
        // is at least started.
        nickname.observe(owner) { result ->
            callee(result)
        }
    }

    fun observeActivityResult(owner: FragmentActivity, callee: (String) -> Unit) {
        updatedNickname.observe(owner) { result ->
            callee(result)
        }
    }

    fun updateNickname(newNickname: String) = launch {
        loadState.value = LoadState.Loading
        //kotlin.Result内でコルーチンを実行
        runCatching {
            repository.updateNickname(newNickname)
        }.onSuccess {
            loadState.value = LoadState.Success
            // Echoes the argument back rather than a server response, and only after
            // updateNickname returns without throwing.
            updatedNickname.value = newNickname
        }.onFailure {
            Logger.logError(it)
            loadState.value = LoadState.LoadFailure(it)
        }
    }

    // *** Inner/Nested Members ***
    companion object {
        fun obtain(owner: FragmentActivity): UpdateNicknameViewModel =
            ViewModelProvider(owner).get(UpdateNicknameViewModel::class.java)
    }
}
