/*
 * Shows a topic page in a WebView and passes actions taken on that page to the hosting activity
 * through TopicsDetailListener. onViewCreated sets up the share-button observer, the close button
 * and the WebView, then asks the view model for share info; any result for a URL other than this
 * fragment's own is ignored. Before the page loads, cookies carrying bookmark, campaign, reaction
 * and coaching state from the fragment arguments and AppPrefs are set on the topic URL. The page
 * calls the "MyApp" JavaScript bridge, whose methods parse JSON into the payload classes and
 * forward the values to the listener, but only while the last page started has the topic URL's
 * scheme, host and port.
 */
package serviceinfo

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import app.analytics.FragmentArgumentDelegate
import app.analytics.GsonProvider
import app.prefs.AppPrefs
import app.viewmodel.TopicsViewModel
import com.google.gson.annotations.SerializedName
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.TopicsShareInfo
import jp.co.selvibex.wespo.view.ScrollObservableWebView

class TopicsDetailFragment : BaseFragment() {

    // 画面内の操作を通知するリスナー
    interface TopicsDetailListener {
        // 関連リンク
        fun onRelatedLink(url: String?, topicId: Int)

        // ハッシュタグ
        fun onHashtag(tag: String)

        // ブックマーク
        fun onBookmark(topicsId: Int, isBookmarked : Boolean)

        // クーポン
        fun onCoupon(couponId: Int)

        //リアクション
        fun onReaction(topicsId: Int)

        // キャンペーンリンク
        fun onCampaignLink(originatorId: Int, couponUrl: String, campaignName: String?)

        // 閉じるボタン
        fun onCloseClicked()

        /**
         * Called only from the share button, and only after the view model has reported share info
         * marked shareable for this topic URL.
         */
        fun onShare(topicsId: Int, topicsUrl: String, topicsShareInfo: TopicsShareInfo)
    }

    /**
     * Set in onAttach only when the host context implements the interface; while it is null, every
     * callback is dropped without effect.
     */
    private var listener: TopicsDetailListener? = null

    /**
     * Assigned in observeTopics, so onViewCreated must call that before fetchTopicsShareInfo
     * touches this lateinit field.
     */
    private lateinit var topicsViewModel: TopicsViewModel

    // 表示中のページがトピックスと同じオリジンか
    @Volatile
    private var isBridgeAllowed = false
    


    /**
     * Each delegate reads the argument whose key matches the property name written in newInstance;
     * topicsUrl is an empty string when null was passed.
     */
    private val topicsUrl by FragmentArgumentDelegate<String>()
    private val topicsId by FragmentArgumentDelegate<Int>()
    private var isBookmark by FragmentArgumentDelegate<Boolean>()
    private val isCardHolding by FragmentArgumentDelegate<Boolean>()
    /**
     * Stays null when newInstance got no originatorId, and campaignLink then forwards nothing.
     */
    private val originatorId by FragmentArgumentDelegate<Int?>()
    private var isReaction by FragmentArgumentDelegate<Boolean>()

    /**
     * Hosts that do not implement the listener can still show the fragment, but page actions and
     * the close and share buttons do nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is TopicsDetailListener) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_topics_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)  {
        super.onViewCreated(view, savedInstanceState)
        observeTopics()
        bindCloseButton()
        setupWebView()
        topicsViewModel.fetchTopicsShareInfo(topicsId, topicsUrl)
    }



    private fun observeTopics() {
        topicsViewModel = TopicsViewModel.fromFragment(this)
        // The LiveData value is destructured into the URL it was loaded for and its share info.
        topicsViewModel.topicsShare.observe(viewLifecycleOwner) { (loadedTopicsUrl, topicsShareInfo) ->
            if (topicsUrl != loadedTopicsUrl) {
                // A result for another topic URL, such as one left over in a shared view model,
                // must not change this screen's button.
                return@observe
            }
            // Without share info the button keeps whatever state it already had.
            if (topicsShareInfo == null) {
                return@observe
            }

            // 共有ボタンの表示状態を更新
            requireView().findViewById<ImageView>(ViewIds.shareButton).apply {
                if (topicsShareInfo.isShareable) {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        listener?.onShare(topicsId, topicsUrl, topicsShareInfo)
                    }
                } else {
                    visibility = View.GONE
                    // Clearing the listener means a hidden button keeps no reference to earlier
                    // share info.
                    setOnClickListener(null)
                }
            }
        }
    }

    private fun bindCloseButton() {
        requireView().findViewById<ImageView>(ViewIds.closeButton).setOnClickListener {
            listener?.onCloseClicked()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val webView = requireView().findViewById<ScrollObservableWebView>(ViewIds.topicsWebView)

        // user agentに独自の文字列を追加
        webView.settings.apply {
            // Appends a fixed marker to the default user agent rather than replacing it, so the
            // page can tell it is shown inside the app.
            this.userAgentString = this.userAgentString + " WESPO-Android-App"
            this.javaScriptEnabled = true
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Checked again at every page start, including links followed inside the WebView,
                // so the bridge shuts off as soon as navigation leaves the topic origin and turns
                // on again on return.
                isBridgeAllowed = isTopicsOrigin(url)
                super.onPageStarted(view, url, favicon)
            }
        }

        // Webページからの呼び出しを受け取る
        webView.addJavascriptInterface(JsBridge(), "MyApp")

        // Every cookie is set before loadUrl below so that the first request for the page already
        // carries them.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)

        // ログインしているか をクッキーに保存し、Androidと連携する
        cookieManager.setCookie(topicsUrl, "WESPO-login=true")

        // The page receives "on" or "off"; for example a bookmarked topic gives WESPO-bookmark=on.
        val bookmarkState = if (isBookmark) { "on" } else { "off" }
        cookieManager.setCookie(topicsUrl, "WESPO-bookmark=${bookmarkState}")
        // Unlike the other flags, this Boolean is written directly and so reaches the page as
        // "true" or "false".
        cookieManager.setCookie(topicsUrl, "WESPO-showCampaign=${isCardHolding}")

        // リアクションの入力状態をクッキーに保存
        val reactionState = if (isReaction) { "on" } else { "off" }
        cookieManager.setCookie(topicsUrl, "WESPO-reaction=${reactionState}")

        // コーチング表示の状態をクッキーに保存
        val isBubbleDisplayedCookie = if (AppPrefs.isShowTopicsReactionCoaching) { "on" } else { "off" }
        // It is "on" while the coaching has not yet been displayed.
        cookieManager.setCookie(topicsUrl, "WESPO-coaching-display-flag=${isBubbleDisplayedCookie}")

        // 指定したURLを読み込む
        webView.loadUrl(this.topicsUrl)

        webView.setOnScrollChangedListener(object : ScrollObservableWebView.ScrollListener {
            override fun onScrolled(l: Int, t: Int, oldl: Int, oldt: Int) {
                // t is the vertical scroll offset: at the top both buttons lose their shadow, and
                // any other offset lifts them by the dimension resource.
                val elevation = if (t != 0) webView.resources.getDimension(R.dimen.elevation_button_shadow_2) else 0f
                requireView().findViewById<ImageView>(ViewIds.closeButton).translationZ = elevation
                requireView().findViewById<ImageView>(ViewIds.shareButton).translationZ = elevation
            }
        })
    }

    /**
     * Compares the page URL with topicsUrl by scheme and host, ignoring case, and by exact port.
     */
    private fun isTopicsOrigin(url: String?): Boolean {
        if (url == null) return false
        val current = Uri.parse(url)
        val base = Uri.parse(topicsUrl)
        // URLs with no host, such as about:blank, never count as the topic origin.
        val host = current.host ?: return false
        // Uri.getPort is -1 when no port is written, so an explicit default port does not match a
        // URL that leaves it out.
        return current.scheme != null &&
                current.scheme.equals(base.scheme, ignoreCase = true) &&
                host.equals(base.host, ignoreCase = true) &&
                current.port == base.port
    }

    override fun onPause() {
        super.onPause()
        // Pauses the WebView together with the fragment, and onResume below restarts it.
        requireView().findViewById<ScrollObservableWebView>(ViewIds.topicsWebView).onPause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<ScrollObservableWebView>(ViewIds.topicsWebView).onResume()
    }

    override fun onDestroy() {
        // view may already be null here, and then the call is skipped.
        view?.findViewById<ScrollObservableWebView>(ViewIds.topicsWebView)?.destroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        view?.findViewById<ScrollObservableWebView>(ViewIds.topicsWebView)?.destroy()
        super.onDestroyView()
    }

    /**
     * Dropping the host reference stops later bridge calls from reaching a detached activity.
     */
    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    /**
     * Gson fills the fields by reflection; a missing "topics_id" leaves 0.
     */
    private inner class BookmarkPayload {
        @SerializedName("topics_id")
        val topicsId: Int = 0

        @SerializedName("bookmark")
        private val bookmark: String? = null

        /**
         * True only for the exact string "on"; "off", a missing key or any other value counts as
         * not bookmarked.
         */
        val isBookmark: Boolean
            get() = "on" == bookmark
    }

    private inner class CampaignLinkPayload {
        @SerializedName("url")
        val url: String? = null

        @SerializedName("title")
        val title: String? = null
    }

    private inner class ExternalLinkPayload {
        @SerializedName("url")
        val url: String? = null
    }

    private inner class HashtagPayload {
        @SerializedName("tag")
        val tag: String? = null
    }

    /**
     * Exposed to page JavaScript as "MyApp". Every method first checks isBridgeAllowed, then
     * decodes its JSON argument into one payload class.
     */
    private inner class JsBridge {

        // ブックマーク
        @JavascriptInterface
        fun bookmark(bookmarkJson: String) {
            if (!isBridgeAllowed) return
            val payload = GsonProvider.gson().fromJson(bookmarkJson, BookmarkPayload::class.java)
            listener?.onBookmark(payload.topicsId, payload.isBookmark)
        }

        // 関連リンク
        @JavascriptInterface
        fun relatedLink(linkJson: String) {
            if (!isBridgeAllowed) return
            val payload = GsonProvider.gson().fromJson(linkJson, RelatedLinkPayload::class.java)
            listener?.onRelatedLink(payload.url, payload.topicsId)
        }

        // ハッシュタグ
        @JavascriptInterface
        fun hashtag(tagJson: String) {
            if (!isBridgeAllowed) return
            val payload = GsonProvider.gson().fromJson(tagJson, HashtagPayload::class.java)
            // The listener is called only for a non-empty tag, which makes the !! below safe to
            // reach.
            if (!payload?.tag.isNullOrEmpty()) {
                listener?.onHashtag(payload.tag!!)
            }
        }

        // クーポン
        @JavascriptInterface
        fun couponLink(inputJson: String) {
            if (!isBridgeAllowed) return
            val payload = GsonProvider.gson().fromJson(inputJson, CouponPayload::class.java)
            // A missing coupon_id stays 0, so it and any negative id are ignored.
            if (payload.couponId > 0) {
                listener?.onCoupon(payload.couponId)
            }
        }

        //　リアクションの入力状態をlistenerに送信
        @JavascriptInterface
        fun reaction(inputJson: String) {
            if (!isBridgeAllowed) return
            val payload = GsonProvider.gson().fromJson(inputJson, ReactionPayload::class.java)
            // Only turning a reaction "on" is forwarded; "off" or a missing topic id is ignored.
            if (payload.topicsId > 0 && payload.reaction == "on") {
                listener?.onReaction(payload.topicsId)
            }
        }

        // キャンペーンリンク
        @JavascriptInterface
        fun campaignLink(linkJson: String) {
            if (!isBridgeAllowed) return
            val payload = GsonProvider.gson().fromJson(linkJson, CampaignLinkPayload::class.java)
            val url = payload.url
            // Copied into a local so the null check below can smart-cast it.
            val originator = originatorId
            if (url != null && originator != null) {
                listener?.onCampaignLink(originator, url, payload.title)
            }
        }

        // Web内リンク、外部リンク
        @JavascriptInterface
        fun externalLink(linkJson: String) {
            if (!isBridgeAllowed) return
            val payload = GsonProvider.gson().fromJson(linkJson, ExternalLinkPayload::class.java)
            // Hands the URL to whichever app handles ACTION_VIEW instead of loading it in this
            // WebView.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(payload.url)))
        }

        // リアクションバブルの表示を一度だけにする
        @JavascriptInterface
        fun reactionBubble(inputJson: String) {
            if (!isBridgeAllowed) return
            val payload = GsonProvider.gson().fromJson(inputJson, ReactionBubblePayload::class.java)
            // Once this is cleared, the next setupWebView writes the coaching cookie as "off", so
            // the bubble is shown only once.
            if (payload.topicsId > 0) {
                AppPrefs.isShowTopicsReactionCoaching = false
            }
        }
    }

    private inner class RelatedLinkPayload {
        @SerializedName("topics_id")
        val topicsId: Int = 0

        @SerializedName("url")
        val url: String? = null
    }

    private inner class ReactionPayload {
        @SerializedName("topics_id")
        val topicsId: Int = 0

        @SerializedName("reaction")
        val reaction: String? = null
    }

    private inner class ReactionBubblePayload {
        @SerializedName("topics_id")
        val topicsId: Int = 0
    }

    private inner class CouponPayload {
        @SerializedName("coupon_id")
        val couponId: Int = 0
    }

    companion object Factory {
        fun newInstance(topicsUrl: String?, topicsId: Int, isBookmark: Boolean, isCardHolding: Boolean, originatorId: Int?, isReaction: Boolean): TopicsDetailFragment =
                TopicsDetailFragment().apply {
                    arguments = Bundle().apply {
                        // A null URL is stored as an empty string, so the non-null topicsUrl
                        // delegate always finds a value.
                        topicsUrl?.let { putString("topicsUrl", it) } ?: putString("topicsUrl", "")
                        putInt("topicsId", topicsId)
                        putBoolean("isBookmark", isBookmark)
                        putBoolean("isCardHolding", isCardHolding)
                        // The key is left out when null, which is what makes the originatorId
                        // delegate return null.
                        if (originatorId != null) {  putInt("originatorId", originatorId) }
                        putBoolean("isReaction", isReaction)
                    }
                }
    }

}
