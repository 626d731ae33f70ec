/*
 * Non-cancelable dialog asking the user to allow push notifications, driven entirely by its
 * positive button. From API 33 (TIRAMISU) the tap only hands the dialog to
 * HomeViewModel.dismissDialog. Below that, the tap enables mail-magazine push and requests the FCM
 * token, which is registered asynchronously in onTokenReceived. It then saves the shown flag,
 * initializes push settings once right after account creation, and passes the dialog to
 * setActiveDialog.
 */
package app.dialog

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.prefs.AppPrefs
import app.repository.MailMagazineRepository
import app.viewmodel.HomeViewModel
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

/**
 * プッシュ通知許可促しダイアログ
 */
class NotificationPromoteDialogFragment : BaseDialogFragment() {
  val viewCache = mutableMapOf<Int, View>()
  private lateinit var homeViewModel: HomeViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Assigned in onCreate so it is ready before any click or token callback uses it.
    homeViewModel = HomeViewModel.getInstanceFromActivity(requireActivity())
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Called for the base dim and no-title setup; its returned view is discarded in favor of this
    // layout.
    super.onCreateView(inflater, container, savedInstanceState)
    return inflater.inflate(R.layout.fragment_notification_promote_dialog, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViews()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    isCancelable = false
    v<TextView>(ViewIds.positiveButton)!!.setOnClickListener {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        homeViewModel.dismissDialog(this)
      }
      else {
        // メルマガも許可する
        MailMagazineRepository().setPushEnabled(true)
        // デバイストークン取得 -> 取得後の登録処理
        FirebaseMessaging.getInstance().token.addOnCompleteListener(::onTokenReceived)
        // 表示済みフラグの保存
        val prefs = AppPrefs
        prefs.isShowPushNotificationPromoteDialog = true

        // アカウント作成直後の場合はプッシュ設定を初期化する
        if (prefs.isFromAccountCreate) {
          homeViewModel.initializedPushSetting()
        }
        // アカウント作成直後フラグの枯らし
        prefs.isFromAccountCreate = false
        homeViewModel.setActiveDialog(this)
      }
    }
  }

  /** デバイストークンの受信通知 */
  private fun onTokenReceived(task: Task<String>) {
    // A failed task is ignored, and task.result is read only on success because reading it from a
    // failed task throws.
    if (task.isSuccessful) {
      homeViewModel.registerPushToken(task.result)
    }
  }

  /** viewキャッシュのクリア */
  override fun clearViews() {
    viewCache.clear()
  }

  /** viewキャッシュ機能のv */
  @Suppress("UNCHECKED_CAST")
  fun <V : View> v(id: Int): V? {
    var result = viewCache[id]
    if (result == null) {
      result = view?.findViewById(id)
      if (result != null) viewCache[id] = result
    }
    return result as V?
  }

  companion object Factory {
    /**
     * プッシュ通知のpromoteダイアログの生成.
     * @return インスタンス
     */
    fun newInstance(): NotificationPromoteDialogFragment {
      val fragment = NotificationPromoteDialogFragment()
      return fragment
    }
  }
}
