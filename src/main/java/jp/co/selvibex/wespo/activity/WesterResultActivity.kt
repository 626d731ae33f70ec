/*
 * Handles a link whose data carries a "mode" query parameter and, for login, an "access_token"
 * parameter. Missing data, an unknown mode or a missing or empty token finishes the activity at
 * once. On login it shows loading, registers LoginViewModel observers, marks data ready and saves
 * the token; a homeInfo result then registers a push token when push is enabled and allowed, and
 * goes to RootActivity. On logout it clears local data, adds a shortcut, marks data not ready,
 * cancels notifications and restarts the top screen.
 */
package jp.co.selvibex.wespo.activity

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import app.analytics.AnalyticsLogger
import app.analytics.ShortcutHelper
import app.analytics.ShortcutHelper.ShortcutType
import app.prefs.AppPrefs
import app.repository.LocalRepository
import app.viewmodel.BaseViewModel.LoadState
import app.viewmodel.LoginViewModel
import com.google.firebase.messaging.FirebaseMessaging
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

/**
 * ログインの場合はModeを1, ログアウトの場合はModeを2で呼び出される
 * ログインの場合のみ、トークンをaccess_tokenに同梱して呼び出される。
 */
class WesterResultActivity : BaseActivity() {
    enum class LoginMode(val code: Int) {
        Login(1),
        Logout(2)
        ;
        companion object {
            /**
             * Non-numeric or null input gives null; "1" gives Login, "2" gives Logout, and any
             * other number gives null.
             */
            fun parse(query: String?): LoginMode? {
                val code = query?.toIntOrNull() ?: return null
                return values().firstOrNull { it.code == code }
            }
        }
    }
    private lateinit var loginViewModel: LoginViewModel

    private fun finishActivity() {
        finish()
    }

    private fun handleIntent(intent: Intent?) {
        // finishActivity returns Unit, so these early returns both finish the activity and end
        // handleIntent.
        val data = intent?.data ?: return finishActivity()
        val mode = LoginMode.parse(data.getQueryParameter("mode")) ?: return finishActivity()
        when (mode) {
            LoginMode.Login -> {
                val token = data.getQueryParameter("access_token") ?: return finishActivity()
                if (token.isEmpty()) return finishActivity()
                showLoading()
                // Observers are bound before the token is saved so that the load state and results
                // it produces are observed.
                bindLoginViewModel()
                WespoApplication.setDataReady(true)
                loginViewModel.saveWesterLoginData(token)
            }
            LoginMode.Logout -> {
                // The delete runs in a new scope not tied to this activity, and the steps below do
                // not wait for it to complete.
                CoroutineScope(Dispatchers.Main + SupervisorJob())
                    .launch {
                        LocalRepository().deleteAllData()
                    }
                ShortcutHelper.addShortcut(this, ShortcutType.SplashBarcodeShortcut)
                WespoApplication.setDataReady(false)
                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
                TopActivity.restart(this)
            }
        }
    }

    private fun handleAuthState(loadState: LoadState) = when(loadState) {
        LoadState.Loading -> {
            showLoading()
        }
        LoadState.Success -> {
            hideProgress()
        }
        is LoadState.LoadFailure -> {
            hideProgress()
            super.handleCommonError(loadState.cause)
        }
        else -> Unit
    }

    /**
     * A message from observeMessages triggers the daily login bonus request. A homeInfo result
     * with push enabled fetches the Firebase token: success registers it, and failure goes to
     * RootActivity; any pushTokenEvents emission also goes to RootActivity.
     */
    private fun bindLoginViewModel() {
        val viewModel = LoginViewModel.getInstance(this)
        viewModel.observeMessages(this) {
            viewModel.requestDailyLoginBonus()
        }
        viewModel.homeInfo.observe(this) {
            if (AppPrefs.isPushEnabled && NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                FirebaseMessaging.getInstance().token.addOnSuccessListener {
                    viewModel.registerPushToken(it)
                }.addOnFailureListener {
                    goToRoot()
                }
            } else {
                goToRoot()
            }
        }
        viewModel.pushTokenEvents.observe(this) {
            goToRoot()
        }
        viewModel.observeLoadStateInActivity(this) { state ->
            when (state) {
                null -> return@observeLoadStateInActivity
                else -> handleAuthState(state)
            }
        }
        loginViewModel = viewModel
    }

    /**
     * Unlike the exit in the walk-through, this starts RootActivity without finishing this
     * activity.
     */
    private fun goToRoot() {
        AnalyticsLogger.syncCardStatusAsync()
        RootActivity.start(this)
    }

    /**
     * Always true.
     */
    override fun shouldBlockFinish() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wester_login_result)
        handleIntent(intent)
    }

    companion object
}
