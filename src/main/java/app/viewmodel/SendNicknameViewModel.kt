/*
 * Sends the user's mail address and optional birthday through UserRepository.sendNickname and
 * reports the outcome. Progress goes to loadState. Only a success is also posted to sendResult,
 * which screens receive through observe. A failure appears only on loadState, so screens must
 * watch both. The retry limit comes from UserRepository.codeSix, but this class does not count
 * retries.
 */
package app.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.repository.UserRepository
import kotlinx.coroutines.launch
import app.util.Logger

/**
 * ニックネーム変更viewmodel
 */
class SendNicknameViewModel : BaseViewModel() {

    companion object {
        // ユーザー仮登録リトライ制限回数
        private val MAX_RETRIES = UserRepository.codeSix

        fun get(owner: FragmentActivity): SendNicknameViewModel {
            return ViewModelProviders.of(owner).get(SendNicknameViewModel::class.java)
        }
        /**
         * Only exposes the limit; callers must count attempts themselves.
         */
        fun getRetryLimit() : Int {
            return MAX_RETRIES
        }
    }

    // リポジトリ
    private val repository = UserRepository()

    // ニックネーム変更結果
    private val sendResult = MutableLiveData<Boolean>()

    /**
     * ニックネーム変更結果
     *
     * @param owner [FragmentActivity]
     * @param callee 結果コールバック
     */
    fun observe(owner: FragmentActivity, callee: (success: Boolean) -> Unit) {
        // Each call adds one more lifecycle-bound observer, so calling it twice with the same
        // owner runs both callbacks.
        sendResult.observe(owner, Observer { callee(it) })
    }


    /**
     * ニックネーム変更
     *
     * @param mailAddress メールアドレス
     * @param birthday 生年月日
     */
    fun sendNickName(mailAddress: String, birthday: String?) = launch {
        loadState.value = LoadState.Loading

        try {
            repository.sendNickname(mailAddress, birthday)
            loadState.value = LoadState.Success
            // Only true is ever posted here, so the callback never receives false.
            sendResult.value = true

        } catch (t: Throwable) {
            Logger.d(t)
            loadState.value = LoadState.LoadFailure(t)
        }
    }


}
