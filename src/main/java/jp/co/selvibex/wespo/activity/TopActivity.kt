/*
 * Runs the entry screen, which shows one of three menus chosen by the stored account type and
 * wires each menu button to analytics and navigation. Two view models work together: when
 * TopViewModel reports an update, it asks LoginViewModel for the daily login bonus.
 * LoginViewModel's home info then either goes straight to the root screen or first fetches and
 * registers a Firebase push token, and the push-token event then moves to the root screen. Both
 * view models send their load states to the same progress and error handling. setupViewModels()
 * must run before setupMenu(), because the menu click handlers use topViewModel.
 */
package jp.co.selvibex.wespo.activity

import app.analytics.AccountType
import app.analytics.AnalyticsLogger
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessaging
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import app.prefs.AppPrefs
import app.viewmodel.BaseViewModel
import app.viewmodel.LoginViewModel
import app.viewmodel.TopViewModel

/**
 * トップ画面
 */
class TopActivity : BaseActivity() {
    /**
     * Both fields are lateinit; they are assigned inside setupViewModels() and used by the click
     * handlers and onPositiveClick().
     */
    private lateinit var topViewModel: TopViewModel
    private lateinit var loginViewModel: LoginViewModel

    private fun setupViewModels() {
        // LoginViewModelの初期化と監視イベントの設定
        LoginViewModel.getInstance(this).apply {
            // Push registration is skipped when the app setting is off or the system has
            // notifications turned off for the app; in either case the user goes directly to the
            // root screen.
            homeInfo.observe(this@TopActivity) {
                // プッシュ通知設定がOFFの時
                if (!AppPrefs.isPushEnabled || NotificationManagerCompat.from(this@TopActivity).areNotificationsEnabled().not()) {
                    navigateToRoot()
                } else {
                    // プッシュトークンを取得して登録
                    FirebaseMessaging.getInstance().token.addOnSuccessListener { pushToken ->
                        registerPushToken(pushToken)
                    }.addOnFailureListener {
                        // Navigation still happens when token retrieval fails, so the user is not
                        // left on this screen.
                        navigateToRoot()
                    }
                }
            }

            // The event's value is ignored; any registration result leads to the root screen.
            pushTokenEvents.observe(this@TopActivity) {
                navigateToRoot()
            }

            // Either view model entering Loading shows the progress indicator, and the one that
            // reaches Success hides it.
            observeLoadStateInActivity(this@TopActivity) { state ->
                when (state) {
                    BaseViewModel.LoadState.Idle -> Unit
                    BaseViewModel.LoadState.Loading -> showLoading()
                    BaseViewModel.LoadState.Success -> hideProgress()
                    is BaseViewModel.LoadState.LoadFailure -> handleCommonError(state.cause)
                }
            }
            // This must be assigned before the TopViewModel observers run, because updateDoneLive
            // calls loginViewModel.
            loginViewModel = this
        }

        // TopViewModelの初期化と監視イベントの設定
        TopViewModel.obtain(this).apply {
            updateDoneLive.observe(this@TopActivity) {
                // An update completing is what starts the bonus request, which precedes the
                // homeInfo observer above.
                loginViewModel.requestDailyLoginBonus()
            }

            loginUriLive.observe(this@TopActivity) {
                // The login URI from the view model opens in a Custom Tab rather than a WebView.
                openCustomTab(it)
            }

            observeLoadStateInActivity(this@TopActivity) { state ->
                when (state) {
                    BaseViewModel.LoadState.Idle -> Unit
                    BaseViewModel.LoadState.Loading -> showLoading()
                    BaseViewModel.LoadState.Success -> hideProgress()
                    is BaseViewModel.LoadState.LoadFailure -> handleCommonError(state.cause)
                }
            }

            topViewModel = this
        }
    }

    /** アカウントの種類によってMenuの表示を切り替える
     */
    private fun setupMenu() {
        // Each branch sets the visibility of all three layouts itself, so the shown menu never
        // depends on an earlier state.
        when (AppPrefs.appUsedState) {
            // 初期状態（未利用）
            AccountType.NonUsed -> {

                findViewById<LinearLayout>(ViewIds.nonUsedLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(ViewIds.wespoLayout).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.westerLayout).visibility = View.GONE

                // FROM_HTML_MODE_LEGACY turns the HTML markup in the string resource into styled
                // text.
                findViewById<TextView>(ViewIds.nonUsedDescriptionText).text = Html.fromHtml(getString(R.string.top_not_login_description), Html.FROM_HTML_MODE_LEGACY)

                findViewById<TextView>(ViewIds.nonUsedNewStartText).setOnClickListener {
                    AnalyticsLogger.trackNonMemberNewTap()
                    topViewModel.newStart()
                }
                findViewById<LinearLayout>(ViewIds.loginSelectButton).setOnClickListener {
                    AnalyticsLogger.trackNonMemberLoginSelectTap()
                    LoginTypeSelectActivity.start(this)
                    overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
                }
            }
            // WESPO会員
            AccountType.LoggedInWespo -> {
                findViewById<LinearLayout>(ViewIds.nonUsedLayout).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.wespoLayout).visibility = View.VISIBLE
                // INVISIBLE keeps the Wester layout's space in the layout, unlike GONE in the
                // other branches.
                findViewById<LinearLayout>(ViewIds.westerLayout).visibility = View.INVISIBLE
                findViewById<LinearLayout>(ViewIds.wespoLoginButton).setOnClickListener {
                    AnalyticsLogger.trackNonMemberWespoLoginTap()
                    LoginActivity.start(this)
                    overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
                }
                findViewById<TextView>(ViewIds.wespoNewStartText).also {
                    it.text = Html.fromHtml(getString(R.string.top_new_start), Html.FROM_HTML_MODE_LEGACY)
                    it.setOnClickListener {
                        topViewModel.newStart()
                    }
                }
            }
            // ウエスター会員
            AccountType.LoggedInWester -> {
                findViewById<LinearLayout>(ViewIds.nonUsedLayout).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.wespoLayout).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.westerLayout).visibility = View.VISIBLE
                // ウエスター会員ログイン
                findViewById<LinearLayout>(ViewIds.westerLoginButton).setOnClickListener {
                    AnalyticsLogger.trackNonMemberWesterLoginTap()
                    topViewModel.westerLoginPage()
                }
                // ウエスター会員退会
                findViewById<TextView>(ViewIds.westerWithdrawalText).also {
                    it.text = Html.fromHtml(getString(R.string.top_wester_withdrawal), Html.FROM_HTML_MODE_LEGACY)
                    it.setOnClickListener {
                        AnalyticsLogger.trackNonMemberWithdrawalTap()
                        // Withdrawing from the Wester account uses the same newStart() flow as
                        // starting fresh.
                        topViewModel.newStart()
                    }
                }
            }
            else -> {
                // その他の区分の場合は何もしない
            }
        }
    }

    /** ルート画面へ遷移する
     */
    private fun navigateToRoot() {
        // ルート画面へ遷移
        RootActivity.start(this)
        // This activity is not finished, so it stays below RootActivity in the back stack.
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top)
        // View models are set up first so that topViewModel exists before setupMenu() attaches the
        // handlers that call it.
        setupViewModels()
        setupMenu()
    }

    override fun onPositiveClick(code: Int) {
        when (code) {
            // Dialog confirmations reuse the same view model actions as the menu buttons:
            // startCode starts fresh, and endCode opens the Wester login page.
            TopViewModel.startCode -> topViewModel.newStart()
            TopViewModel.endCode -> topViewModel.westerLoginPage()
            else -> super.onPositiveClick(code)
        }
    }

    companion object {
        fun start(context: Context) {
            // Adds to the existing task without clearing it; use restart() to make this the
            // only screen.
            context.startActivity(Intent(context, TopActivity::class.java))
        }

        // 最上位のアクティビティとして起動（スタックをクリア）
        fun restart(context: Context) {
            // CLEAR_TASK only takes effect together with NEW_TASK; combined, they remove every
            // activity in the task and make TopActivity its only screen.
            val intent = Intent(context, TopActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
