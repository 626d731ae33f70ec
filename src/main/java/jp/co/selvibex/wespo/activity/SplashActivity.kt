/*
 * Splash screen that saves launch payloads from notification extras or Firebase dynamic links into
 * AppPrefs, then routes the user once SplashViewModel reports a route. onResume starts
 * SplashViewModel.initLoading unless maintenance is active. Its observers form a chain: done leads
 * to submitUserInfo, then migrateUserInfo, then migrated, then fetchTosInfo. When the app is
 * already initialized, HomeViewModel runs its own chain: offline info, reward info, registered
 * user, one-time password, then push token registration, and finally navigateToRoot. pendingUri is
 * shared between the dynamic-link callback and the route observer, and load failures from both
 * view models go to handleViewState.
 */
package jp.co.selvibex.wespo.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.core.app.NotificationManagerCompat

import app.analytics.AnalyticsLogger
import app.analytics.MembershipType
import app.analytics.ResponseDialogFactory
import app.analytics.ShortcutHelper
import app.dialog.BaseDialogFragment
import app.dialog.MaintenanceDialog
import app.maintenance.MaintenanceChecker
import app.network.ApiStatus
import app.prefs.AppPrefs
import app.repository.LocalRepository
import app.util.Logger
import app.validation.ApiException
import app.viewmodel.BaseViewModel
import app.viewmodel.HomeViewModel
import app.viewmodel.SplashViewModel

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.messaging.FirebaseMessaging

import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.entity.UserInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * スプラッシュ画面の処理を実装した画面
 */
class SplashActivity : BaseActivity() {

    /**
     * Starts the splash screen as a fresh task, for example to restart the app flow from anywhere.
     */
    companion object Launcher {

        /**
         * スプラッシュ画面を起動する
         * @param context コンテキスト
         */
        fun launch(context: Context?) {
            // A null context is ignored and nothing is started.
            context?.let {
                val intent = Intent(it, SplashActivity::class.java).apply {
                    // CLEAR_TASK only works together with NEW_TASK, and it removes every activity
                    // already in the task so the splash screen becomes its root.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                it.startActivity(intent)
            }
        }

    }

    private var readyToProceed: Boolean = true
    /**
     * Deep link kept for a user without an access token; it is only opened in the route branch
     * that starts TopActivity.
     */
    private var pendingUri: Uri? = null
    private lateinit var splashViewModel: SplashViewModel
    private lateinit var homeViewModel: HomeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        // Runs before any observer is wired, so notification extras are written to AppPrefs before
        // loading starts; the dynamic-link part finishes later, asynchronously.
        handleLaunchIntent(intent)

        SplashViewModel.get(this@SplashActivity).also { vm ->
            // 画面遷移できるなら遷移する
            vm.observeRoute(this@SplashActivity) { route ->
                route ?: return@observeRoute
                // Computed from the same check as the third branch below, so the shortcut is added
                // only for a user who has not been initialized.
                if (!vm.isAppInitialized()) {
                    ShortcutHelper.addShortcut(this@SplashActivity, ShortcutHelper.ShortcutType.SplashBarcodeShortcut)
                }
                // Branch order matters: walkthrough first, then terms of service, then the
                // initialization state. For example, a stored walkThroughVersion of 5 shows the
                // walkthrough, while 6 falls through to the terms check.
                if (AppPrefs.walkThroughVersion < 6) {
                    // ウォークスルーを表示する
                    WalkThroughActivity.start(this@SplashActivity, false)
                    overridePendingTransition(
                        R.anim.activity_slide_in_left,
                        R.anim.activity_slide_out_left
                    )
                    finish()
                } else if (!AppPrefs.isAgreedToTos) {
                    // 利用規約へ同意
                    TermsOfServiceActivity.start(this@SplashActivity, false)
                    overridePendingTransition(
                        R.anim.activity_slide_in_left,
                        R.anim.activity_slide_out_left
                    )
                    finish()
                } else if (!vm.isAppInitialized()) {
                    TopActivity.start(this@SplashActivity)
                    // With a held deep link, an ACTION_VIEW intent is started on top of
                    // TopActivity and the slide animation is skipped.
                    if (pendingUri != null) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                pendingUri
                            )
                        )
                    } else {
                        overridePendingTransition(
                            R.anim.activity_slide_in_left,
                            R.anim.activity_slide_out_left
                        )
                    }
                    finish()
                } else {
                    // Initialized users start the HomeViewModel chain instead of leaving here;
                    // homeViewModel is assigned further down in onCreate, so this branch relies on
                    // that assignment having happened first.
                    homeViewModel.loadOfflineInfo()
                }
            }
            vm.done.observe(this@SplashActivity) {
                submitUserInfo()
            }
            vm.migrated.observe(this@SplashActivity) {
                // A false emission is ignored; only a successful migration moves on to fetching
                // the terms info.
                if (!it) return@observe
                readyToProceed = true
                vm.fetchTosInfo()
            }
            // Both view models report load failures through the same handleViewState.
            vm.observeLoadStateInActivity(this@SplashActivity, ::handleViewState)
            splashViewModel = vm
        }

        // Each observer below triggers the next request, so the order of emissions defines the
        // startup sequence that ends in navigateToRoot.
        homeViewModel = HomeViewModel.getInstanceFromActivity(this@SplashActivity).also { vm ->
            vm.offlineLoadTriggerView.observe(this@SplashActivity) {
                vm.loadRegisterRewardInfo(false)
            }
            vm.getRegisteredUserResultHolder.observe(this@SplashActivity) {
                vm.getOnetimePasswordConfirmedInfo()
            }
            vm.getOnetimePasswordInfo().observe(this@SplashActivity) {
                // fetchPushToken always ends in either registerPushToken or navigateToRoot, so the
                // chain cannot stop here.
                fetchPushToken()
            }
            vm.pushSettingResultView.observe(this@SplashActivity) {
                navigateToRoot()
            }
            vm.observeLoadStateInActivity(this@SplashActivity, ::handleViewState)
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so returning from the background after maintenance restarts
        // loading.
        val isMaintenance = MaintenanceChecker.isMaintenance(this@SplashActivity)
        if (!isMaintenance) {
            // メンテナンスが終わっているので処理を開始
            splashViewModel.initLoading()
            return
        }
        // The tag matches the one handleViewState uses for the maintenance dialog. If maintenance
        // is active and no such dialog is showing, nothing is started.
        val dlg = supportFragmentManager.findFragmentByTag(
            "maintenance") as BaseDialogFragment?
        dlg?.let {
            it.dismiss()
            // 初期処理をスタートする
            splashViewModel.initLoading()
        }
    }

    override fun onPositiveClick(requestCode: Int) {
        // Retry hooks: a positive click on a dialog with one of these request codes repeats the
        // request that failed.
        when (requestCode) {
            SplashViewModel.tosRequestCode() -> {
                // SplashViewModel の利用規約情報取得を行う
                splashViewModel.fetchTosInfo()
            }
            HomeViewModel.getCardRequestCode() -> {
                // カード登録情報取得を行う
                homeViewModel.loadRegisterRewardInfo(false)
            }
            else -> {
                super.onPositiveClick(requestCode)
            }
        }
    }

    /**
     * インテントを処理する
     */
    private fun handleLaunchIntent(intent: Intent?) {
        intent ?: return
        // A launch from recents can replay old extras, so they are ignored here.
        if (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0) {
            // 履歴画面からの起動なので何もせず戻る
            Logger.log("start from history.")
            return
        }
        val noticeIdBySystemTray = intent.getStringExtra("notice_id")
        val topicsIdBySystemTray = intent.getStringExtra("topics_id")
        val topicsUrlBySystemTray = intent.getStringExtra("topics_detail_url")
        val couponIdBySystemTray = intent.getStringExtra("coupon_id")
        val questionnaireIdBySystemTray = intent.getStringExtra("questionnaire_id")
        val questionnaireUrlBySystemTray = intent.getStringExtra("questionnaire_detail_url")
        val questionnaireTitleBySystemTray = intent.getStringExtra("questionnaire_name") ?: ""
        Logger.log("[by system tray] infoId: $noticeIdBySystemTray, topicsId: $topicsIdBySystemTray, " +
                "topicsUrl: $topicsUrlBySystemTray, couponId: $couponIdBySystemTray, " +
                "questionnaire_id: $questionnaireIdBySystemTray, " +
                "questionnaire_url: $questionnaireUrlBySystemTray, " +
                "questionnaire_name: $questionnaireTitleBySystemTray")
        // Only the first complete group is stored, in priority order: topics, then coupon, then
        // questionnaire. For example, a topics_id with an empty topics URL plus a coupon_id stores
        // only the coupon.
        if (noticeIdBySystemTray != null && noticeIdBySystemTray.isNotEmpty()) {
            // システムトレイからの起動なので各種情報を保持
            AppPrefs.setServiceInfoId(noticeIdBySystemTray)
            if (topicsIdBySystemTray != null && topicsIdBySystemTray.isNotEmpty() &&
                topicsUrlBySystemTray != null && topicsUrlBySystemTray.isNotEmpty()) {
                AppPrefs.topicsId = topicsIdBySystemTray
                AppPrefs.topicsUrl = topicsUrlBySystemTray
            } else if (couponIdBySystemTray != null && couponIdBySystemTray.isNotEmpty()) {
                AppPrefs.couponId = couponIdBySystemTray
            } else if (questionnaireIdBySystemTray != null && questionnaireIdBySystemTray.isNotEmpty() &&
                questionnaireUrlBySystemTray != null && questionnaireUrlBySystemTray.isNotEmpty()) {
                Logger.log("[by system tray]questionnaireId: $questionnaireIdBySystemTray, " +
                "questionnaireUrl: $questionnaireUrlBySystemTray, questionnaireTitle: $questionnaireTitleBySystemTray")
                AppPrefs.setLateOpenQuestionnaireId(questionnaireIdBySystemTray)
                AppPrefs.setLateOpenQuestionnaireUrl(questionnaireUrlBySystemTray)
                AppPrefs.setLateOpenQuestionnaireTitle(questionnaireTitleBySystemTray)
            }
            // Returning here means the service-style extras and dynamic links are not examined for
            // a tray launch.
            return
        }
        // Same priority rules as the tray path, but keyed on "infoId" instead of "notice_id".
        val noticeIdByServiceTray = intent.getStringExtra("infoId")
        val topicsIdByServiceTray = intent.getStringExtra("topics_id")
        val topicsUrlByServiceTray = intent.getStringExtra("topics_detail_url")
        val couponIdByServiceTray = intent.getStringExtra("coupon_id")

        val questionnaireIdByServiceTray = intent.getStringExtra("questionnaire_id")
        val questionnaireUrlByServiceTray = intent.getStringExtra("questionnaire_detail_url")
        val questionnaireTitleByServiceTray = intent.getStringExtra("questionnaire_name") ?: ""
        Logger.log("[by service] infoId: $noticeIdByServiceTray, topicsId: $topicsIdByServiceTray, " +
                "topicsUrl: $topicsUrlByServiceTray, couponId: $couponIdByServiceTray, " +
                "questionnaireId: $questionnaireIdByServiceTray, " +
                "questionnaireUrl: $questionnaireUrlByServiceTray, " +
                "questionnaireTitle: $questionnaireTitleByServiceTray")

        if (noticeIdByServiceTray != null && noticeIdByServiceTray.isNotEmpty()) {
            // アプリ内プッシュなので各種情報を保持
            AppPrefs.setServiceInfoId(noticeIdByServiceTray)
            if (topicsIdByServiceTray != null && topicsIdByServiceTray.isNotEmpty() &&
                topicsUrlByServiceTray != null && topicsUrlByServiceTray.isNotEmpty()) {
                AppPrefs.topicsId = topicsIdByServiceTray
                AppPrefs.topicsUrl = topicsUrlByServiceTray
            } else if (couponIdByServiceTray != null && couponIdByServiceTray.isNotEmpty()) {
                AppPrefs.couponId = couponIdByServiceTray
            } else if (questionnaireIdByServiceTray != null && questionnaireIdByServiceTray.isNotEmpty() &&
                questionnaireUrlByServiceTray != null && questionnaireUrlByServiceTray.isNotEmpty()) {
                AppPrefs.setLateOpenQuestionnaireId(questionnaireIdByServiceTray)
                AppPrefs.setLateOpenQuestionnaireUrl(questionnaireUrlByServiceTray)
                AppPrefs.setLateOpenQuestionnaireTitle(questionnaireTitleByServiceTray)
            }
            return
        }
        // Resolved asynchronously; a null result means the intent carried no dynamic link.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
            .addOnSuccessListener { pendingDynamicLinkData ->
                // ダイナミックリンクが存在しないのでスタンダードに起動
                pendingDynamicLinkData ?: return@addOnSuccessListener
                CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
                    // A non-empty access token counts as logged in, and this value gates every
                    // branch below.
                    val isLoggedIn = LocalRepository().getAccessToken().isNotEmpty()
                    WespoApplication.setDataReady(isLoggedIn)
                    pendingDynamicLinkData.link?.apply {
                        // A link that compares equal to the bare site root carries nothing to
                        // store and is dropped.
                        if (compareTo(Uri.parse("https://wespo.selvibex.co.jp/")) == 0) return@apply
                        // This is a substring match on the whole URI, query included. A link whose
                        // query mentions "coupon" takes this branch even if its path is a topics
                        // page.
                        if (this.toString().contains("coupon", ignoreCase = true)) {
                            // クーポンURLなので保存
                            if (!isLoggedIn) {
                                // Logged-out users keep a coupon link only when redirect=1, so it
                                // can be opened after TopActivity; otherwise the link is dropped.
                                if (getQueryParameter("redirect") == "1") {
                                    // ディープリンクで取得したURIを保持しておく
                                    pendingUri = this
                                    return@launch
                                }
                                return@apply
                            }
                            AppPrefs.sharedCouponUrl = this.toString()
                        } else if (this.toString().contains("topics", ignoreCase = true)) {
                            // トピックスURLなので保存
                            if (!isLoggedIn) {
                                // ディープリンクで取得したURIを保持しておく
                                pendingUri = this
                                return@launch
                            }
                            AppPrefs.sharedTopicsUrl = this.toString()
                        } else {
                            // トピックス・クーポン以外のダイナミックリンクは、登録済ユーザーのみ利用可能
                            if (!isLoggedIn) {
                                return@apply
                            }
                            // キャンペーン導線のディープリンクを保持
                            val oid = getQueryParameter("oid")
                            val title = getQueryParameter("title") ?: ""
                            val url = buildUpon().clearQuery().build().toString()
                            val campaign = getQueryParameter("campaign")
                            val questionnaire = getQueryParameter("questionnaire_id")
                            // The originator id is required, while title defaults to an empty
                            // string and campaign and questionnaire may be stored as null.
                            if (oid == null || oid.isEmpty()
                                || url.isEmpty()) {
                                return@apply
                            }
                            AppPrefs.campaignLinkOriginatorId = oid
                            AppPrefs.campaignLinkTitle = title
                            AppPrefs.campaignLinkUrl = url
                            AppPrefs.campaignId = campaign
                            AppPrefs.campaignQuestionnaireId = questionnaire
                        }
                    }
                }
            }
    }

    /**
     * 表示状態をハンドルする
     */
    private fun handleViewState(state: BaseViewModel.LoadState?) {
        // A null state carries nothing to act on.
        state ?: return
        when (state) {
            is BaseViewModel.LoadState.Loading -> {
                // 処理しない
            }
            is BaseViewModel.LoadState.Success -> {
                // 処理しない
            }
            is BaseViewModel.LoadState.LoadFailure -> {
                // エラーの場合は理由別に判定する
                val cause = state.cause
                if (cause is ApiException) {
                    val status = cause.status
                    // A maintenance response shows a dialog tagged "maintenance", which onResume
                    // later dismisses when maintenance has ended.
                    if (status is ApiStatus.Status200Code10) {
                        // メンテナンス
                        ResponseDialogFactory.createDialog(status, cause.code, null)?.let {
                            it.show(supportFragmentManager, "maintenance")
                        }
                    } else if (status is ApiStatus.RequestTimeout ||
                        status is ApiStatus.Status429Code0 ||
                        status is ApiStatus.Status500Code0 ||
                        status is ApiStatus.Status503Code0) {
                        // ローカルDB のカードの件数で判定する
                        // 0件: エラーダイアログ表示
                        // 1件以上: 全画面ダイアログを表示
                        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
                            val repo = LocalRepository()
                            val cards = repo.getCardList()
                            if (cards.isNotEmpty()) {
                                val dialog = MaintenanceDialog.newInstance()
                                dialog.show(supportFragmentManager, "FullScreenDialogBaseFragment")
                            } else {
                                handleCommonError(cause)
                            }
                        }
                    } else {
                        handleCommonError(cause)
                    }
                } else {
                    handleCommonError(cause)
                }
            }
            else -> {}
        }
    }

    /**
     * 保存済みの値からユーザー情報を作成して移行処理に渡す
     */
    private fun submitUserInfo() {
        // The access token is used as the card number. An empty token passes a null UserInfo to
        // the migration.
        val cardNumber = AppPrefs.accessToken
        val userInfo = if (cardNumber.isNotEmpty()) {
            UserInfo(
                userStatus = MembershipType.Wespo.code,
                accessToken = cardNumber
            )
        } else {
            null
        }
        splashViewModel.migrateUserInfo(userInfo)
    }

    private fun fetchPushToken() {
        val isSetByUser = AppPrefs.isPushEnabled
        // Whether push is disabled by the user here or by the OS below, an empty token is still
        // registered. That makes pushSettingResultView emit and the flow reach navigateToRoot.
        if (!isSetByUser) {
            homeViewModel.registerPushToken("")
            return
        }
        val notificationManagerCompat = NotificationManagerCompat.from(this)
        val areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled()
        if (!areNotificationsEnabled) {
            homeViewModel.registerPushToken("")
            return
        }
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                // If the token cannot be fetched, registration is skipped and the user is taken
                // straight to the root screen.
                navigateToRoot()
                return@addOnCompleteListener
            }
            // サーバーにトークンを送る
            homeViewModel.registerPushToken(task.result)
        }
    }

    private fun navigateToRoot() {
        // Final step of the startup chain: it syncs card status, opens RootActivity and closes the
        // splash screen.
        AnalyticsLogger.syncCardStatusAsync()
        RootActivity.start(this@SplashActivity)
        overridePendingTransition(
            R.anim.activity_slide_in_left,
            R.anim.activity_slide_out_left
        )
        finish()
    }

}
