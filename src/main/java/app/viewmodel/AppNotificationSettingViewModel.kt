/*
 * Loads the push-notification settings screen's data and sends the user's changes back to the
 * server. getSc fetches a group list and a push-filtered list and publishes them together as a
 * pair through scData. syncPushToken compares the new switch state with AppPrefs and registers
 * either the Firebase token or an empty token. updatePushSettings sends edited settings and, only
 * on success, reloads through getSc. Every async call writes the shared loadState: first Loading,
 * then Success or LoadFailure.
 */
package app.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import app.prefs.AppPrefs
import app.repository.MailMagazineRepository
import app.repository.RenderingInfoRepository
import com.google.firebase.messaging.FirebaseMessaging
import jp.co.selvibex.wespo.model.data.ScGroupList
import jp.co.selvibex.wespo.model.data.ScList
import jp.co.selvibex.wespo.model.data.UpdatePushSetting
import kotlinx.coroutines.launch
import app.util.Logger

/**
 * アプリ内通知設定画面 viewmodel
 */
class AppNotificationSettingViewModel : BaseViewModel() {

    // リポジトリ
    private val repository = RenderingInfoRepository()
    /**
     * Handles the push side of the screen: the enabled switch, token registration and setting
     * updates.
     */
    private val pushRepository = MailMagazineRepository()

    // 購入アプリ情報レスポンス
    private val scResult = MutableLiveData<Pair<ScGroupList, ScList>>()
    /**
     * Read-only view of scResult, so only this class can publish a new pair.
     */
    val scData : LiveData<Pair<ScGroupList, ScList>> = scResult

    companion object {
        fun get(owner: Fragment): AppNotificationSettingViewModel {
            return ViewModelProviders.of(owner).get(AppNotificationSettingViewModel::class.java)
        }
        fun get(owner: FragmentActivity): AppNotificationSettingViewModel {
            return ViewModelProviders.of(owner).get(AppNotificationSettingViewModel::class.java)
        }
    }

    fun getSc() = launch {
        try {
            loadState.value = LoadState.Loading
            val scGroupResponse = repository.getScGroupList()
            // 3番目の引数のみ指定し、他はデフォルト値を使う
            val scListResponse = repository.getScList(isPush = true)
            // Success is set before scResult, so loadState observers see Success one step before
            // scData changes.
            loadState.value = LoadState.Success
            scResult.value = Pair(scGroupResponse, scListResponse)

        } catch (t: Throwable) {
            Logger.d(t)
            loadState.value = LoadState.LoadFailure(t)
        }
    }

    fun setPushEnabled(enabled: Boolean) {
        pushRepository.setPushEnabled(enabled)
    }

    /**
     * プッシュ設定変更チェックに変更が入った場合、必要に応じてpush tokenの登録を行う。
     */
    fun syncPushToken(newPushEnabled: Boolean) {
        // Compared with the stored preference, so call this before AppPrefs is set to the new
        // value, or nothing is registered.
        if (AppPrefs.isPushEnabled == newPushEnabled) {
            return
        }

        if (newPushEnabled) {
            // 通知を有効化したので push token をサーバーに登録する
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) return@addOnCompleteListener
                // Reached only when the task succeeded, since failures return above.
                val token = task.result
                // Runs inside the Firebase callback and starts its own coroutine, so it finishes
                // after syncPushToken has returned.
                registerPushToken(token)
            }
        } else {
            // 通知を無効化したので push token を空にしてサーバーに登録する
            registerPushToken("")
        }
    }

    private fun registerPushToken(token: String) = launch {
        loadState.value = LoadState.Loading
        try {
            pushRepository.registerPushToken(token)
            loadState.value = LoadState.Success
        } catch (t: Throwable) {
            Logger.d(t)
            loadState.value = LoadState.LoadFailure(t)
        }
    }

    /**
     * サーバーにプッシュ通知設定変更を送信する。
     *
     * 送信に成功した場合は [getSc] でサーバーから設定を再取得する
     */
    fun updatePushSettings(updatePushSettings: List<UpdatePushSetting>) = launch {
        try {
            loadState.value = LoadState.Loading
            pushRepository.updatePushSettings(updatePushSettings)
            loadState.value = LoadState.Success
            // 成功時のみ再度UI更新
            getSc()
        } catch (t: Throwable) {
            Logger.d(t)
            loadState.value = LoadState.LoadFailure(t)
        }
    }
}
