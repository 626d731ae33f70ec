/*
 * Shows one coupon's detail page in a WebView, with a bottom bar whose use button, staff hint and
 * store-code input depend on the coupon's status. The coupon comes from fragment arguments in one
 * of four ways: shared, my-page or topics (each an id plus a CouponInfo), or a push id whose
 * CouponInfo is fetched through CouponListViewModel. Without a complete argument pair, the view
 * model's current coupon pair drives the page. onViewCreated wires views and observers first, then
 * loads or requests the coupon. loadDetailWebView and updateCouponStatusView are always called
 * together for the same pair. A JavaScript bridge sends bookmark, link and hashtag taps from the
 * page back into the app.
 */
package serviceinfo

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf

import app.analytics.AnalyticsLogger
import app.analytics.FragmentArgumentDelegate
import app.analytics.GsonProvider
import app.dialog.CouponStoreNumberDialog
import app.dialog.CouponUseDialog
import app.util.Logger
import app.prefs.AppPrefs
import app.viewmodel.CouponListViewModel

import com.google.gson.annotations.SerializedName

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.activity.RootActivity
import jp.co.selvibex.wespo.model.data.CouponInfo
import jp.co.selvibex.wespo.model.data.CouponStatus
import jp.co.selvibex.wespo.model.data.ReadTriggerType
import jp.co.selvibex.wespo.view.ScrollObservableWebView
import jp.co.selvibex.wespo.view.ValidationEditText

class CouponDetailFragment : BaseFragment() {
    /**
     * Each id/info pair only counts when both halves are present; a lone id without its CouponInfo
     * is treated as absent by the has* checks and by observeViewModel.
     */
    private val sharedCouponId: Int? by FragmentArgumentDelegate()
    private val sharedCouponInfo: CouponInfo? by FragmentArgumentDelegate()
    /**
     * The only entry point without a CouponInfo: the info arrives later through pushCouponInfoPair
     * after onViewCreated requests it.
     */
    private val pushCouponId: Int? by FragmentArgumentDelegate()
    private val myPageCouponId: Int? by FragmentArgumentDelegate()
    private val myPageCouponInfo: CouponInfo? by FragmentArgumentDelegate()
    private val topicsCouponId: Int? by FragmentArgumentDelegate()
    private val topicsCouponInfo: CouponInfo? by FragmentArgumentDelegate()
    /**
     * Assigned at the end of observeViewModel; onViewCreated, the use-button handler and the JS
     * bridge read it, so observeViewModel must run before any of them.
     */
    private lateinit var couponViewModel: CouponListViewModel

    /**
     * Holds the share data of the last coupon passed to loadDetailWebView and turns it into a
     * short dynamic link on tap.
     */
    private val shareClickListener = object : View.OnClickListener {

        // -1 means no coupon is known yet; a negative id skips the analytics call but still allows
        // sharing.
        var couponId = -1

        // Stays null or empty until a coupon with a detail URL is loaded, so taps before that, or
        // for a coupon with no detailUrl, do nothing.
        var shareUrl: String? = null

        var shareTitle: String? = null

        var shareImageUrl: String? = null

        override fun onClick(v: View?) {
            val shareUrl = this.shareUrl
            // The local copy fixes the URL for this tap even if a later load replaces the field
            // while the link is being built.
            if (shareUrl.isNullOrEmpty()) return
            if (couponId >= 0) {
                AnalyticsLogger.trackUpdateCouponCount(couponId)
            }
            showProgress()
            FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .buildShareLink(shareUrl, shareTitle, shareImageUrl)
                .buildShortDynamicLink()
                .addOnSuccessListener { result ->
                    hideProgress()
                    // A success without a short link just ends the progress display and shows no
                    // share sheet.
                    val shareUri = result.shortLink ?: return@addOnSuccessListener
                    val intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_TEXT, shareUri.toString())
                        type = "text/plain"
                    }

                    val shareIntent = Intent.createChooser(intent, null)
                    startActivity(shareIntent)
                }
                .addOnFailureListener { e ->
                    Logger.logError(e)
                    hideProgress()
                }
        }
    }

    /**
     * Registered on the activity's decor view in onAttach and removed in onDetach, so it can fire
     * while this fragment has no view; the view lookup then returns early.
     */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener listener@{
        // キーボード表示中は押下エリアがキーボードの裏に隠れてしまうので、ここでカバーする
        val activity = activity ?: return@listener
        val visibleFrame = Rect()
        activity.window?.decorView?.getWindowVisibleDisplayFrame(visibleFrame) ?: return@listener
        // Extra space the root activity reserves at the bottom; added only while the keyboard is
        // open.
        val bottomPadding = (activity as? RootActivity)?.bottomPadding ?: 0
        val container = view?.findViewById<ConstraintLayout>(ViewIds.bottomContainer) ?: return@listener

        val p = container.layoutParams as? ViewGroup.MarginLayoutParams ?: return@listener

        // キーボードの高さの目安
        val keyboardHeight = resources.displayMetrics.heightPixels - visibleFrame.bottom
        // Setting an unchanged margin would request a layout that calls this listener again, endlessly.
        if (p.bottomMargin == keyboardHeight + if (keyboardHeight > 0) bottomPadding else 0) return@listener
        p.bottomMargin = keyboardHeight
        if (keyboardHeight > 0) {
            p.bottomMargin += bottomPadding
        }
        // Reassigning the layout params is what makes the new margin take effect.
        container.layoutParams = p
    }


    private fun setupViews() {
        // An empty listener makes the bar clickable, so taps on it are consumed by the bar itself.
        requireView().findViewById<ConstraintLayout>(ViewIds.bottomContainer).setOnClickListener { }
        requireView().findViewById<ImageView>(ViewIds.closeButton).setOnClickListener {
            // The keyboard is hidden before the fragment is popped so it does not stay open over
            // the previous screen.
            val inputMethodManager =
                context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.hideSoftInputFromWindow(
                activity?.currentFocus?.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
            popBackStack()
        }
        requireView().findViewById<ImageView>(ViewIds.shareButton).setOnClickListener(shareClickListener)
        requireView().findViewById<ValidationEditText>(ViewIds.storeCodeInput).addTextWatcher(object :
            TextWatcher {

            // Text as it was just before the current edit, used to undo an edit that makes the
            // input too long.
            private var oldText = ""

            override fun afterTextChanged(s: Editable?) {
                // When the store-code input is shown the use button starts disabled; it becomes
                // enabled once at least one character is entered and disabled again when the field
                // is emptied.
                requireView().findViewById<TextView>(ViewIds.useButton).isEnabled =
                    s != null && s.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                oldText = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Caps the store code at 10 characters. Example: pasting 5 characters at position
                // 3 into an 8-character code gives 13, so the 8-character text is restored and the
                // cursor returns to 3. The restore triggers the watcher again, but the restored
                // text is 10 or fewer characters, so it stops there.
                if (s != null && s.length > 10) {
                    val editText = requireView().findViewById<ValidationEditText>(ViewIds.storeCodeInput)
                    editText.setTextKeepState(oldText)
                    editText.setSelection(start)
                }
            }
        })
    }

    private fun observeViewModel() {
        val couponViewModel = CouponListViewModel.getInstance(requireActivity())
        val sharedCouponId = sharedCouponId
        val sharedCouponInfo = sharedCouponInfo
        val pushCouponId = pushCouponId
        val myPageCouponId = myPageCouponId
        val myPageCouponInfo = myPageCouponInfo
        val topicsCouponId = topicsCouponId
        val topicsCouponInfo = topicsCouponInfo
        // The shared list pair is observed only when no argument source is complete and no push id
        // is given; otherwise the arguments or the push pair supply the coupon.
        if ((sharedCouponId == null || sharedCouponInfo == null) &&
            pushCouponId == null &&
            (myPageCouponId == null || myPageCouponInfo == null) &&
            (topicsCouponId == null || topicsCouponInfo == null)
        ) {
            couponViewModel.couponInfoPair.observe(viewLifecycleOwner) pair@{ pair ->
                if (pair == null) return@pair
                loadDetailWebView(pair.first, pair.second)
                updateCouponStatusView(pair.first, pair.second)
            }
        }

        if (pushCouponId != null) {
            couponViewModel.pushCouponInfoPair.observe(viewLifecycleOwner) pair@{ pair ->
                if (pair == null) return@pair
                loadDetailWebView(pair.first, pair.second)
                updateCouponStatusView(pair.first, pair.second)
            }
        }

        // Receives the server's store-code check after the use button is tapped with the store
        // input visible.
        couponViewModel.storeCodeCheckPair.observe(viewLifecycleOwner) pair@{ pair ->
            if (pair == null) return@pair
            // Called before either dialog is shown, while handling the pair that was just
            // delivered.
            couponViewModel.clearStoreCodeCheck()
            val couponInfo = pair.second
            // A missing CouponInfo is handled like a non-link coupon, so the number dialog is
            // shown.
            if (couponInfo == null || couponInfo.isStoreCodeLink.not()) {
                // リンクでない場合は number dialog
                fragmentManager?.let { fm ->
                    CouponStoreNumberDialog.newInstance().show(fm, null)
                }
            } else {
                // リンクの場合は normal dialog
                showUseDialog(pair.first)
            }
        }

        couponViewModel.resetEvent.observe(viewLifecycleOwner) {
            // Clears the store code when the view model signals a reset; the watcher then disables
            // the use button because the text is empty.
            requireView().findViewById<ValidationEditText>(ViewIds.storeCodeInput).setText(null as String?)
        }

        couponViewModel.useCoupon.observe(viewLifecycleOwner) {
            // Any non-null result of using the coupon closes this detail screen.
            if (it == null) return@observe
            popBackStack()
        }
        this.couponViewModel = couponViewModel
    }

    /**
     * Applies the page settings, cookies and share data, then loads the coupon's detail URL.
     * Called for each coupon the fragment receives, so the share listener always ends with the
     * most recently loaded coupon.
     */
    private fun loadDetailWebView(couponId: Int, couponInfo: CouponInfo) {
        val webView = requireView().findViewById<ScrollObservableWebView>(ViewIds.webView)
        val webSettings = webView.settings
        webSettings.userAgentString += " WESPO-Android-App"
        webSettings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        // The bridge is only added for positive ids, so a page for id 0 or below cannot reach
        // bookmark, link or hashtag handling.
        if (couponId > 0) {
            webView.addJavascriptInterface(CouponJsBridge(couponId), "MyApp")
        }

        // A null detailUrl becomes "", which also leaves the share listener with an empty URL, so
        // share taps are ignored.
        val url = couponInfo.detailUrl.orEmpty()

        // The cookies are set for the detail URL before loadUrl so the first request already
        // carries login, bookmark, use count and status.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setCookie(url, "WESPO-login=true")
        val bookmarkStatus = if (couponInfo.isBookmark) "on" else "off"
        cookieManager.setCookie(url, "WESPO-bookmark=$bookmarkStatus")
        val usedAmount = couponInfo.usedAmount
        cookieManager.setCookie(url, "WESPO-count=${usedAmount}")
        cookieManager.setCookie(url, "WESPO-couponViewStatus=${couponInfo.couponStatus}")

        // share info 入れておく
        shareClickListener.couponId = couponId
        shareClickListener.shareUrl = url
        shareClickListener.shareTitle = couponInfo.shareTitle
        shareClickListener.shareImageUrl = couponInfo.shareImageUrl

        webView.loadUrl(url)
    }

    /**
     * The four has* checks use the same completeness rule as observeViewModel and onViewCreated;
     * push needs only its id.
     */
    private fun hasMyPageCoupon(): Boolean {
        return myPageCouponId != null && myPageCouponInfo != null
    }

    private fun hasPushCoupon(): Boolean {
        return pushCouponId != null
    }

    private fun hasTopicsCoupon(): Boolean {
        return topicsCouponId != null && topicsCouponInfo != null
    }

    private fun hasSharedCoupon(): Boolean {
        return sharedCouponId != null && sharedCouponInfo != null
    }

    /**
     * Builds a dynamic link that falls back to the coupon URL on Android and iOS, forces the
     * redirect page, and adds social preview data when given. The app identifiers and link prefix
     * come from AppPrefs.settings.
     */
    private fun DynamicLink.Builder.buildShareLink(
        url: String,
        title: String?,
        imageUrl: String?
    ): DynamicLink.Builder {
        val uri = Uri.parse(url)
        val androidParams = DynamicLink.AndroidParameters.Builder()
            .setFallbackUrl(uri)
            .build()
        val settings = AppPrefs.settings
        val iosParams = DynamicLink.IosParameters.Builder(settings.iosBundleId)
            .setAppStoreId(settings.iosAppStoreId)
            .setFallbackUrl(uri)
            .build()
        val navigationParams = DynamicLink.NavigationInfoParameters.Builder()
            .setForcedRedirectEnabled(true)
            .build()
        val socialParams = DynamicLink.SocialMetaTagParameters.Builder()
            .also { if (title != null) it.setTitle(title) }
            .also { if (imageUrl != null) it.setImageUrl(Uri.parse(imageUrl)) }
            .build()
        return setDomainUriPrefix(settings.shareBaseUrl)
            .setLink(Uri.parse("$url?redirect=1"))
            .setAndroidParameters(androidParams)
            .setIosParameters(iosParams)
            .setNavigationInfoParameters(navigationParams)
            .setSocialMetaTagParameters(socialParams)
    }

    /**
     * Sets the share button and bottom bar from the coupon's flags and status, then attaches the
     * use-button handler. When showUseButton is true, each status other than Available shows a
     * disabled button with a status-specific label. Unknown statuses hide the bar and return
     * before the handler is attached.
     */
    private fun updateCouponStatusView(couponId: Int, couponInfo: CouponInfo) {
        requireView().findViewById<ImageView>(ViewIds.shareButton).visibility =
            if (couponInfo.enabledShare) View.VISIBLE else View.GONE

        if (couponInfo.showUseButton) {
            // Every non-Available branch hides the staff hint. Available shows it and, for
            // store-code coupons, shows the code input.
            val couponStatus = CouponStatus.of(couponInfo.couponStatus)
            when (couponStatus) {
                CouponStatus.Available -> {
                    val staffTextView = requireView().findViewById<TextView>(ViewIds.staffText)
                    staffTextView.text = getString(R.string.coupon_detail_show_staff)
                    staffTextView.visibility = View.VISIBLE
                    val useButton = requireView().findViewById<TextView>(ViewIds.useButton)
                    useButton.isEnabled = true
                    useButton.text = getString(R.string.coupon_detail_use_coupon)
                    useButton.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        useButton.resources.getDimensionPixelSize(R.dimen.font_size_16dp).toFloat()
                    )
                    val storeEditText = requireView().findViewById<ValidationEditText>(ViewIds.storeCodeInput)
                    // 枝番入力
                    if (couponInfo.isStoreCode) {
                        // わざわざボタンをdisable
                        useButton.isEnabled = false
                        storeEditText.visibility = View.VISIBLE
                    } else {
                        useButton.isEnabled = true
                        storeEditText.visibility = View.GONE
                    }
                }
                CouponStatus.BeforeStart -> {
                    requireView().findViewById<TextView>(ViewIds.staffText).visibility = View.GONE
                    val useButton = requireView().findViewById<TextView>(ViewIds.useButton)
                    useButton.isEnabled = false
                    useButton.text = getString(R.string.coupon_detail_before_start)
                    useButton.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        useButton.resources.getDimensionPixelSize(R.dimen.font_size_16dp).toFloat()
                    )
                }
                CouponStatus.CountOver -> {
                    requireView().findViewById<TextView>(ViewIds.staffText).visibility = View.GONE
                    val useButton = requireView().findViewById<TextView>(ViewIds.useButton)
                    useButton.isEnabled = false
                    useButton.text = getString(R.string.coupon_detail_count_over)
                    useButton.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        useButton.resources.getDimensionPixelSize(R.dimen.font_size_16dp).toFloat()
                    )
                }
                CouponStatus.NotHaveCard -> {
                    requireView().findViewById<TextView>(ViewIds.staffText).visibility = View.GONE
                    val useButton = requireView().findViewById<TextView>(ViewIds.useButton)
                    useButton.isEnabled = false
                    // The only status with a smaller font, since its label includes the card name
                    // from couponInfo.
                    useButton.text =
                        getString(R.string.coupon_detail_have_card_only, couponInfo.cardName)
                    useButton.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        useButton.resources.getDimensionPixelSize(R.dimen.font_size_14dp).toFloat()
                    )
                }
                CouponStatus.NotLogin -> {
                    requireView().findViewById<TextView>(ViewIds.staffText).visibility = View.GONE
                    val useButton = requireView().findViewById<TextView>(ViewIds.useButton)
                    useButton.isEnabled = false
                    useButton.text = getString(R.string.coupon_detail_wespo_only)
                    useButton.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        useButton.resources.getDimensionPixelSize(R.dimen.font_size_16dp).toFloat()
                    )
                }
                CouponStatus.Expired -> {
                    requireView().findViewById<TextView>(ViewIds.staffText).visibility = View.GONE
                    val useButton = requireView().findViewById<TextView>(ViewIds.useButton)
                    useButton.isEnabled = false
                    useButton.text = getString(R.string.coupon_detail_expired)
                    useButton.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        useButton.resources.getDimensionPixelSize(R.dimen.font_size_16dp).toFloat()
                    )
                }
                CouponStatus.WesterNotMigrated -> {
                    requireView().findViewById<TextView>(ViewIds.staffText).visibility = View.GONE
                    val useButton = requireView().findViewById<TextView>(ViewIds.useButton)
                    useButton.isEnabled = false
                    useButton.text = getString(R.string.coupon_detail_wester_not_migrated)
                    useButton.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        useButton.resources.getDimensionPixelSize(R.dimen.font_size_16dp).toFloat()
                    )
                }
                else -> {
                    // ボタン領域を隠し、WebViewを親の下端まで広げる
                    val webView = requireView().findViewById<ScrollObservableWebView>(ViewIds.webView)
                    // bottomToBottom = 0 uses the parent id, so the WebView stretches to the
                    // bottom of the parent now that the bar below it is hidden.
                    val layoutParams = webView.layoutParams as? ConstraintLayout.LayoutParams
                    if (layoutParams != null) {
                        layoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET
                        layoutParams.bottomToBottom = 0
                        webView.layoutParams = layoutParams
                    }
                    requireView().findViewById<ConstraintLayout>(ViewIds.bottomContainer).visibility =
                        View.GONE
                    requireView().findViewById<View>(ViewIds.footerView).visibility = View.GONE
                    return
                }
            }
            // Re-shows the bar for known statuses, which matters if the same view was hidden by an
            // earlier call for another coupon.
            requireView().findViewById<ConstraintLayout>(ViewIds.bottomContainer).visibility = View.VISIBLE
            requireView().findViewById<View>(ViewIds.footerView).visibility = View.VISIBLE
        } else {
            // Same layout change as the unknown-status branch: no use button, so the WebView takes
            // the space of the bar.
            val webView = requireView().findViewById<ScrollObservableWebView>(ViewIds.webView)
            val layoutParams = webView.layoutParams as? ConstraintLayout.LayoutParams
            if (layoutParams != null) {
                layoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET
                layoutParams.bottomToBottom = 0
                webView.layoutParams = layoutParams
            }
            requireView().findViewById<ConstraintLayout>(ViewIds.bottomContainer).visibility = View.GONE
            requireView().findViewById<View>(ViewIds.footerView).visibility = View.GONE
        }

        // Store-input visibility decides the path: visible starts a server check whose answer
        // arrives in the storeCodeCheckPair observer; hidden opens the use dialog at once with no
        // store code.
        requireView().findViewById<TextView>(ViewIds.useButton).setOnClickListener {
            if (requireView().findViewById<ValidationEditText>(ViewIds.storeCodeInput).visibility == View.VISIBLE) {
                // アクティブなので、枝番ありチェック結果を取得する
                val storeNumber =
                    requireView().findViewById<ValidationEditText>(ViewIds.storeCodeInput).text?.toString().orEmpty()
                couponViewModel.requestCheckStoreCode(couponId, storeNumber)
            } else {
                // 枝番ナシクーポンの場合は、普通にdialog表示
                showUseDialog(null)
            }
        }
    }

    /**
     * Works out where the coupon came from for the dialog. The trigger checks shared, then push,
     * then topics, so a my-page coupon reports CouponList. The coupon pair checks shared, then
     * my-page, then topics, and is null for push and list coupons; the push id is always passed
     * separately.
     */
    private fun showUseDialog(storeCode: String?) {
        // Without a fragment manager, for example when already detached, no dialog is shown.
        val fm = fragmentManager ?: return
        val readTriggerType = when {
            hasSharedCoupon() -> ReadTriggerType.Share
            hasPushCoupon() -> ReadTriggerType.Push
            hasTopicsCoupon() -> ReadTriggerType.TopicsDetail
            else -> ReadTriggerType.CouponList
        }
        val pair = when {
            hasSharedCoupon() -> sharedCouponId!! to sharedCouponInfo!!
            hasMyPageCoupon() -> myPageCouponId!! to myPageCouponInfo!!
            hasTopicsCoupon() -> topicsCouponId!! to topicsCouponInfo!!
            else -> null
        }
        CouponUseDialog.newInstance(
            storeNumber = storeCode,
            triggerType = readTriggerType,
            couponId = pair,
            pushCouponId = pushCouponId
        ).show(fm, "CouponUseDialogFragment")
    }

    /**
     * Every close path goes through here: close button, back, hashtag tap and a used coupon.
     */
    private fun popBackStack(hasUsed: Boolean = false) {
        parentFragmentManager.popBackStack()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_coupon_detail, container, false)
    }

    override fun onDestroy() {
        // The WebView is also destroyed in onDestroyView; by onDestroy the view is usually gone,
        // so the lookup returns null.
        view?.findViewById<ScrollObservableWebView>(ViewIds.webView)?.destroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        view?.findViewById<ScrollObservableWebView>(ViewIds.webView)?.destroy()
        super.onDestroyView()
    }

    override fun onDetach() {
        // Pairs with onAttach, so each attach adds exactly one keyboard listener and each detach
        // removes it.
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(
            globalLayoutListener
        )
        super.onDetach()
    }

    override fun onPause() {
        super.onPause()
        // Pauses the page's timers and media while the fragment is not in front.
        requireView().findViewById<ScrollObservableWebView>(ViewIds.webView).onPause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<ScrollObservableWebView>(ViewIds.webView).onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews must come before the first status update so the text watcher exists;
        // observeViewModel must come before the push request below because it assigns
        // couponViewModel.
        setupViews()
        observeViewModel()

        val sharedCouponId = this.sharedCouponId
        val sharedCouponInfo = this.sharedCouponInfo
        // If both shared and my-page pairs are given, both are loaded in this order and the
        // my-page values end up in the share listener.
        if (sharedCouponId != null && sharedCouponInfo != null) {
            loadDetailWebView(sharedCouponId, sharedCouponInfo)
            updateCouponStatusView(sharedCouponId, sharedCouponInfo)
        }

        val myPageCouponId = this.myPageCouponId
        val myPageCouponInfo = this.myPageCouponInfo
        if (myPageCouponId != null && myPageCouponInfo != null) {
            loadDetailWebView(myPageCouponId, myPageCouponInfo)
            updateCouponStatusView(myPageCouponId, myPageCouponInfo)
        }

        val topicsCouponId = this.topicsCouponId
        val topicsCouponInfo = this.topicsCouponInfo
        if (topicsCouponId != null && topicsCouponInfo != null) {
            loadDetailWebView(topicsCouponId, topicsCouponInfo)
            updateCouponStatusView(topicsCouponId, topicsCouponInfo)
        }

        val pushCouponId = this.pushCouponId
        if (pushCouponId != null) {
            // The answer arrives through the pushCouponInfoPair observer registered in
            // observeViewModel.
            couponViewModel.requestPushCouponInfo(pushCouponId)
        }
    }

    /**
     * Back always closes this fragment directly, and the true result reports that back was handled
     * here.
     */
    override fun shouldInterceptBack(): Boolean {
        popBackStack()
        return true
    }

    override fun isBackCallbackEnabled(): Boolean {
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Uses requireActivity because onAttach always runs with an activity; the listener is
        // removed in onDetach.
        requireActivity().window.decorView.viewTreeObserver.addOnGlobalLayoutListener(
            globalLayoutListener
        )
    }

    /**
     * Exposed to the page's JavaScript as "MyApp"; each method takes a JSON string and reads one
     * field through Gson.
     */
    private inner class CouponJsBridge(
        private val couponId: Int
    ) {

        @JavascriptInterface
        fun bookmark(bookmarkJson: String) {
            // "on" in the bookmark field means bookmarked; any other value or a missing field
            // means not bookmarked.
            val response = GsonProvider.gson.fromJson(bookmarkJson, BookmarkResponse::class.java)
            couponViewModel.requestBookmarkChange(couponId, response.isBookmarked)
            AnalyticsLogger.trackCouponDetailBookmarkTap(couponId, response.isBookmarked)
        }

        @JavascriptInterface
        fun externalLink(linkJson: String) {
            val response = GsonProvider.gson.fromJson(linkJson, LinkResponse::class.java)
            // The page's URL is handed to the system, which opens whatever app handles it.
            val uri = Uri.parse(response.url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        @JavascriptInterface
        fun hashtag(tagJson: String) {
            val response = GsonProvider.gson.fromJson(tagJson, TagResponse::class.java)
            // A null or empty tag makes the call do nothing, so the fragment stays open.
            val tag = response?.tag
            if (!tag.isNullOrEmpty()) {
                // The tag goes back to the screen that opened this fragment: my-page and topics
                // get a fragment result under their request key; the coupon list gets a search
                // through the shared view model.
                if (hasMyPageCoupon()) {
                    val result = bundleOf("hash_tag" to tag)
                    parentFragmentManager.setFragmentResult("my_page_request", result)
                } else if (hasTopicsCoupon()) {
                    val result = bundleOf("hash_tag" to tag)
                    parentFragmentManager.setFragmentResult("topics_request", result)
                } else {
                    couponViewModel.searchByTappedHashTag(tag)
                }
                AnalyticsLogger.trackCouponDetailTagTap(tag)
                popBackStack(true)
            }
        }
    }

    /**
     * Gson fills the private field from the "bookmark" key; isBookmarked turns it into a Boolean.
     */
    private class BookmarkResponse {

        @SerializedName("bookmark")
        private val bookmarkState: String? = null

        val isBookmarked: Boolean
            get() = bookmarkState == "on"
    }

    private class LinkResponse {

        @SerializedName("url")
        var url: String? = null
    }

    private class TagResponse {
        @SerializedName("tag")
        var tag: String? = null
    }

    companion object {

        /**
         * The bundle key matches the pushCouponId property, which reads its value from the
         * arguments.
         */
        fun newInstanceForPush(pushCouponId: Int): CouponDetailFragment {
            return CouponDetailFragment().apply {
                arguments = bundleOf("pushCouponId" to pushCouponId)
            }
        }

        /**
         * Either pair, both or neither may be given. With neither, the fragment falls back to the
         * view model's current coupon pair.
         */
        fun newInstanceWithCoupons(
            sharedData: Pair<Int, CouponInfo>? = null,
            myPageData: Pair<Int, CouponInfo>? = null
        ): CouponDetailFragment {
            return CouponDetailFragment().apply {
                val childBundle = Bundle()
                if (sharedData != null) {
                    childBundle.putInt("sharedCouponId", sharedData.first)
                    childBundle.putSerializable("sharedCouponInfo", sharedData.second)
                }
                if (myPageData != null) {
                    childBundle.putInt("myPageCouponId", myPageData.first)
                    childBundle.putSerializable("myPageCouponInfo", myPageData.second)
                }
                arguments = childBundle
            }
        }

        fun newTopicsInstance(
            couponId: Int,
            couponInfo: CouponInfo
        ): CouponDetailFragment {
            // Topics coupons always carry their CouponInfo, so the page loads in onViewCreated
            // without any request.
            return CouponDetailFragment().apply {
                arguments = Bundle().apply {
                    putInt("topicsCouponId", couponId)
                    putSerializable("topicsCouponInfo", couponInfo)
                }
            }
        }

    }
}
