/*
 * Shows an in-app browser for a banner link, with its own back, forward, reload and close buttons.
 * A plain start loads the given URL directly. When both questionnaireId and triggerType are
 * present, setupWebView asks BannerWebSiteViewModel for the URL instead; it arrives through the
 * url observer set up in onCreate, and the questionnaire is then marked read.
 * NavigationWebViewClient keeps trustedHosts and isTrustedPage current on each navigation, and the
 * JavaScript bridge checks that flag before acting.
 */
package jp.co.selvibex.wespo.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.annotations.SerializedName
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import app.analytics.ActivityExtraDelegate
import app.analytics.AnalyticsLogger
import app.analytics.GsonProvider
import app.analytics.OpenSource as QuestionnaireTargetType
import app.viewmodel.BannerWebSiteViewModel
import app.viewmodel.BaseViewModel

/**
 * バナーのサイトWebView
 */
class BannerWebSiteActivity : BaseActivity() {

    companion object {
        /**
         * Returns the intent without starting it. A null questionnaireId or triggerType later
         * makes setupWebView load url directly.
         */
        fun buildIntent(
            context: Context?,
            url: String,
            title: String,
            questionnaireId: Int?,
            triggerType: QuestionnaireTargetType?
        ): Intent =
            Intent(context, BannerWebSiteActivity::class.java).apply {
                putExtra("url", url)
                putExtra("title", title)
                putExtra("questionnaireId", questionnaireId)
                putExtra("triggerType", triggerType)
            }

        /**
         * Sets only url and title, so the questionnaire extras stay absent and the page loads
         * straight from url.
         */
        fun start(context: Context?, url: String, title: String) {
            context?.also {
                val intent = Intent(it, BannerWebSiteActivity::class.java).apply {
                    putExtra("url", url)
                    putExtra("title", title)
                }
                it.startActivity(intent)
            }
        }
    }

    private lateinit var bannerWebSiteViewModel: BannerWebSiteViewModel
    private val urlDelegate = ActivityExtraDelegate<String>()
    private val titleDelegate = ActivityExtraDelegate<String>()
    private val questionnaireIdDelegate = ActivityExtraDelegate<Int?>()
    private val triggerTypeDelegate = ActivityExtraDelegate<QuestionnaireTargetType?>()
    private val url by urlDelegate
    private val title by titleDelegate
    private val questionnaireId by questionnaireIdDelegate
    private val triggerType by triggerTypeDelegate
    /**
     * Hosts accepted by loadTrustedUrl or shouldOverrideUrlLoading; entries are only ever added.
     */
    private val trustedHosts = mutableSetOf<String>()

    @Volatile
    private var isTrustedPage = false

    /**
     * Records the host before loading so that onPageStarted, which recomputes isTrustedPage from
     * trustedHosts, keeps the flag true for this page; a URL with no host adds nothing, and the
     * flag is then cleared.
     */
    private fun loadTrustedUrl(loadUrl: String) {
        Uri.parse(loadUrl).host?.let { trustedHosts.add(it) }
        isTrustedPage = true
        findViewById<WebView>(ViewIds.webView).loadUrl(loadUrl)
    }

    private inner class NavigationWebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // True only when the new page's host is in trustedHosts; a null URL or a URL with no
            // host gives false.
            isTrustedPage = url?.let { Uri.parse(it).host }?.let { trustedHosts.contains(it) } == true
        }

        /**
         * After every load, makes each history button clickable with its normal icon when that
         * direction is possible, or unclickable with the disabled icon otherwise.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            val webView = findViewById<WebView>(ViewIds.webView)
            if (webView.canGoBack()) {
                findViewById<ImageView>(ViewIds.backButton).isClickable = true
                findViewById<ImageView>(ViewIds.backButton)
                    .setImageResource(R.drawable.ic_arrow_back_white_24dp)
            } else {
                findViewById<ImageView>(ViewIds.backButton).isClickable = false
                findViewById<ImageView>(ViewIds.backButton)
                    .setImageResource(R.drawable.ic_arrow_back_white_disabled_24dp)
            }

            if (webView.canGoForward()) {
                findViewById<ImageView>(ViewIds.forwardButton).isClickable = true
                findViewById<ImageView>(ViewIds.forwardButton)
                    .setImageResource(R.drawable.ic_arrow_forward_white_24dp)
            } else {
                findViewById<ImageView>(ViewIds.forwardButton).isClickable = false
                findViewById<ImageView>(ViewIds.forwardButton)
                    .setImageResource(R.drawable.ic_arrow_forward_white_disabled_24dp)
            }
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // Each pattern must match the whole host, so a.survey.example matches the first
            // pattern but survey.example does not, because the leading dot is required.
            val list: MutableList<Regex> = mutableListOf(
                Regex(".*(\\.survey.example)$"),
                Regex("(" + getString(R.string.share_receive_host_questioner) + ")$"),
                Regex("(" + getString(R.string.share_receive_host_questioner3) + ")$")
            )

            getString(R.string.share_receive_host_questioner2).let {
                if (it.isNotEmpty()) {
                    list.add(Regex("(" + it + ")$"))
                }
            }

            // False whenever request, its URL or its host is null, so such navigations turn DOM
            // storage off.
            val isDomStorageEnabled = list.any {
                request?.url?.host?.let { host -> it.matches(host) } == true
            }
            view?.settings?.domStorageEnabled = isDomStorageEnabled
            if (isDomStorageEnabled) {
                // Adding the host here lets onPageStarted for this navigation set isTrustedPage to
                // true.
                request?.url?.host?.let { trustedHosts.add(it) }
            }

            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    private val webViewClient =
        NavigationWebViewClient()

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // WebViewの設定
        findViewById<WebView>(ViewIds.webView).webViewClient = webViewClient
        with(findViewById<WebView>(ViewIds.webView).settings) {
            userAgentString += " WESPO-Android-App"
            javaScriptEnabled = true
        }

        // Exposes JsBridge to scripts as the MyApp object on any page shown, which is why each
        // bridge method checks isTrustedPage first.
        findViewById<WebView>(ViewIds.webView)
            .addJavascriptInterface(JsBridge(), "MyApp")
        findViewById<TextView>(ViewIds.titleText).text = title

        // With both questionnaire extras present, the URL comes back later through the url
        // LiveData observed in onCreate.
        if (questionnaireId != null && triggerType != null) {
            bannerWebSiteViewModel.getCampaignCryptInfo(url)
        } else {
            loadTrustedUrl(url)
        }

        // 戻るボタンの処理
        findViewById<ImageView>(ViewIds.backButton).setOnClickListener { view: View ->
            with(findViewById<WebView>(ViewIds.webView)) {
                if (canGoBack()) {
                    goBack()
                }
            }
        }

        // 進むボタンの処理
        findViewById<ImageView>(ViewIds.forwardButton).setOnClickListener { view: View ->
            with(findViewById<WebView>(ViewIds.webView)) {
                if (canGoForward()) {
                    goForward()
                }
            }
        }

        // 再読込ボタンの処理
        findViewById<ImageView>(ViewIds.reloadButton).setOnClickListener { view: View ->
            findViewById<WebView>(ViewIds.webView).reload()
        }

        // 閉じるボタンの処理
        findViewById<ImageView>(ViewIds.closeButton).setOnClickListener { view: View ->
            finish()
        }
    }

    private inner class JsBridge {

        @JavascriptInterface
        fun externalLink(linkJson: String) {
            // Ignored unless the current page's host is in trustedHosts.
            if (!isTrustedPage) return
            // Expects a JSON object with a url field mapped to LinkData.link; if that field is
            // missing, nothing is opened.
            val linkData = GsonProvider.gson.fromJson(linkJson, LinkData::class.java)
            linkData.link?.also {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                startActivity(intent)
            }
        }

        @JavascriptInterface
        fun questionnaire(args: String) {
            if (!isTrustedPage) return
            finishWithResult()
        }
    }

    /**
     * The result is set before finish so the caller receives RESULT_OK; completion is logged only
     * when questionnaireId was supplied.
     */
    private fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        if (null != questionnaireId) {
            AnalyticsLogger.trackQuestionnaireCompleted(questionnaireId = questionnaireId!!)
        }
        finish()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_banner_web_site)
        val viewModel = BannerWebSiteViewModel.getInstance(this)
        // Empty strings are skipped, so the questionnaire is marked read only after a non-empty
        // URL has been received and loaded.
        viewModel.url.observe(this) { loadUrlString: String ->
            if (loadUrlString.isEmpty()) return@observe
            loadTrustedUrl(loadUrlString)

            // URLの取得が完了してから既読にする
            val id = questionnaireId
            val type = triggerType
            if (id != null && type != null) {
                viewModel.updateReadQuestionnaire(
                    id = id,
                    type = type
                )
            }
        }

        viewModel.observeLoadStateInActivity(this) {
            if (it is BaseViewModel.LoadState.LoadFailure) finish()
        }

        // Must be assigned before setupWebView reads this lateinit field; otherwise
        // UninitializedPropertyAccessException is thrown.
        this.bannerWebSiteViewModel = viewModel
        // WebViewを設定
        setupWebView()
    }

    // externalLinkで受け取るJSON
    private class LinkData {
        /**
         * Gson fills link from the url key; it stays null when that key is absent.
         */
        @SerializedName("url")
        val link: String? = null
    }
}
