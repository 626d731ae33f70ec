/*
 * Shows the terms of service in a WebView and, when the screen is not opened from the menu, an
 * agreement checkbox and button. Agreeing either opens TopActivity directly or asks
 * TermsOfServiceViewModel to load offline info, whose completion opens RootActivity and closes
 * this screen. The view model's LiveData also shows the point dialog, chains a home-info load
 * after the nickname loads, and drives the progress indicator. Page links reach native code
 * through JsBridge, which parses a small JSON object and opens its URL.
 */
package jp.co.selvibex.wespo.activity

import app.analytics.ActivityExtraDelegate
import app.analytics.AnalyticsLogger
import app.analytics.GsonProvider
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.annotations.SerializedName as c_2
import app.dialog.WesterPointDialog
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import app.util.Logger
import app.prefs.AppPrefs
import app.repository.RenderingInfoRepository
import app.viewmodel.BaseViewModel
import app.viewmodel.TermsOfServiceViewModel

/**
 * 利用規約画面
 */
class TermsOfServiceActivity : BaseActivity() {
    /**
     * start() puts this flag in the intent as the "isFromMenu" extra; true means the page is
     * opened only for reading.
     */
    private val isFromMenu by ActivityExtraDelegate<Boolean>()

    /**
     * Assigned at the end of setupViewModel(); the agree button reads it, so setupViewModel() must
     * run before setupViews() wires that click.
     */
    private lateinit var termsOfServiceViewModel: TermsOfServiceViewModel

    /**
     * ViewModelの初期化とイベント監視の設定
     */
    private fun setupViewModel() {
        TermsOfServiceViewModel.obtain(this).also { vm ->
            vm.integratedDialogFlagLiveData.observe(this) {
                // A false value is ignored, so the dialog only ever opens and is never closed from
                // here.
                if (it) {
                    WesterPointDialog.newInstance().show(supportFragmentManager, null)
                }
            }

            // The emitted value is not used; any nickname load result starts the home info load.
            vm.nicknameLoadedLiveData.observe(this) {
                vm.loadHomeInfo()
            }

            // This is the end of the agree path that goes through loadOfflineInfo(), reached
            // either from the agree button or from onPositiveClick().
            vm.offlineInfoLoadedLiveData.observe(this) {
                // 解析イベント送信
                AnalyticsLogger.syncCardStatusAsync()
                // ルート画面を表示
                RootActivity.start(this)
                overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
                finish()
            }

            // Failures go to the base class's common error handling instead of a handler on this
            // screen.
            vm.observeLoadStateInActivity(this) { state ->
                when (state) {
                    BaseViewModel.LoadState.Idle -> Unit
                    BaseViewModel.LoadState.Loading -> showLoading()
                    BaseViewModel.LoadState.Success -> hideProgress()
                    is BaseViewModel.LoadState.LoadFailure -> super.handleCommonError(state.cause)
                }
            }

            // Runs after all observers are attached, so the dialog flag it produces is picked up
            // by the observer above.
            vm.checkShowIntegratedDialog()

            termsOfServiceViewModel = vm
        }
    }

    /** 【View設定】 呼ばれるキー項目は下記の通り
     * ①ビュー表示設定
     * ②チェックボックスリスナー処理
     * ③ボタンのオンクリックリスナー処理
     */
    private fun setupViews() {
        // ①ビュー表示設定
        if (isFromMenu) {
            // 戻るボタンを表示
            findViewById<ImageView>(ViewIds.backButton).visibility = View.VISIBLE
            // From the menu, the user has already agreed, so only the back button is offered.
            findViewById<ConstraintLayout>(ViewIds.agreementLayout).visibility = View.GONE
        } else {
            // 戻るボタンを非表示
            findViewById<ImageView>(ViewIds.backButton).visibility = View.INVISIBLE
            // チェックボックス・同意ボタンを表示
            findViewById<ConstraintLayout>(ViewIds.agreementLayout).visibility = View.VISIBLE
        }

        // ②チェックボックスリスナー処理
        findViewById<CheckBox>(ViewIds.agreementCheckBox).setOnCheckedChangeListener { _, isChecked ->
            findViewById<TextView>(ViewIds.agreeButton).isEnabled = isChecked
        }

        // ③ボタンのオンクリックリスナー処理
        findViewById<TextView>(ViewIds.agreeButton).setOnClickListener {
            // 解析イベント送信
            AnalyticsLogger.trackTermsOfServiceConfirm()
            RenderingInfoRepository().setRenderingFlag(true)
            // Logs true when an access token is stored and not empty, and false when it is null or
            // "".
            Logger.log("agreeTos:%s", !AppPrefs.accessToken.isNullOrEmpty())

            // The flag decides between going straight to the top screen and loading offline info
            // first, which finishes at RootActivity.
            if (!termsOfServiceViewModel.showIntegratedDialog) {
                // トップ画面を表示
                TopActivity.start(this)
                overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
                finish()
            } else {
                // オフライン情報を取得
                termsOfServiceViewModel.loadOfflineInfo()
            }
        }

        // 戻るリスナー
        findViewById<ImageView>(ViewIds.backButton).setOnClickListener {
            finish()
            // The slide-right animation mirrors the slide-left used when moving forward.
            overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right)
        }
    }

    /**
     * The lint warning is suppressed because JavaScript is turned on below so the page can call
     * JsBridge.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_of_service)

        // ViewModelの初期化とイベント監視設定
        setupViewModel()

        // WebViewのユーザーエージェントを変更
        findViewById<WebView>(ViewIds.webView).webViewClient = WebViewClient()
        // The marker is appended directly to the default user agent with no separator.
        findViewById<WebView>(ViewIds.webView).settings.userAgentString += "WESPO-Android-App"
        findViewById<WebView>(ViewIds.webView).settings.javaScriptEnabled = true
        // Page scripts see the bridge as the global object "MyApp" and can call only its
        // @JavascriptInterface methods.
        findViewById<WebView>(ViewIds.webView).addJavascriptInterface(JsBridge(), "MyApp")
        findViewById<WebView>(ViewIds.webView).loadUrl(AppPrefs.wespoTosUrl)

        // Viewの設定
        setupViews()
    }

    override fun onPositiveClick(code: Int) {
        when (code) {
            // Each of these three codes resumes the flow by loading offline info; any other code
            // gets the base class handling.
            TermsOfServiceViewModel.integratedDialogCode, 40000107, 40000305 -> {
                termsOfServiceViewModel.loadOfflineInfo()
            }
            else -> {
                super.onPositiveClick(code)
            }
        }
    }

    /**
     * JavaScriptとのブリッジ
     */
    private inner class JsBridge {
        /**
         * Called from page JavaScript with a JSON string such as {"url":"..."}; if "url" is
         * missing or null, it returns without logging or opening anything.
         */
        @JavascriptInterface
        fun link(linkJson: String) {
            val link = GsonProvider.gson.fromJson(linkJson, LinkData::class.java)
            val url = link.url ?: return
            AnalyticsLogger.trackTermsOfServiceTap(url)
            openUrl(url)
        }
    }

    /** リンク解析のためのデータクラス
     */
    private class LinkData {
        /**
         * c_2 is an import alias of Gson's SerializedName, so this field maps the JSON key "url"
         * and stays null when the key is absent.
         */
        @c_2("url") val url: String? = null
    }

    companion object {
        fun start(context: Context?, isFromMenu: Boolean) {
            // With a null context, nothing is started.
            context?.run {
                val intent = Intent(this, TermsOfServiceActivity::class.java)
                intent.putExtra("isFromMenu", isFromMenu)
                startActivity(intent)
            }
        }
    }
}
