/*
 * Shows the topics detail screen and runs a chain of view model requests to decide what to show in
 * it. If the launch intent lacks the bookmark or reaction state, the activity marks the topic
 * read, then fetches bookmark info, then the reaction state, and only then adds
 * TopicsDetailFragment; otherwise it adds the fragment at once. pendingAction records which
 * request is in flight, so load-state events know whether to show a spinner and how to recover
 * from a failure. Fragment callbacks feed related links, bookmarks, reactions, coupons and shares
 * back into the same view models. finish() turns the collected hashtags and bookmark changes into
 * an activity result or a relaunch of RootActivity.
 */
package jp.co.selvibex.wespo.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.activity.BaseActivity.Companion.SnackbarState
import jp.co.selvibex.wespo.model.data.BookmarkInfo
import jp.co.selvibex.wespo.model.data.ReadTriggerType
import jp.co.selvibex.wespo.model.data.TopicsShareInfo
import app.util.Logger
import app.analytics.ActivityExtraDelegate
import app.analytics.AnalyticsLogger
import app.prefs.AppPrefs
import app.viewmodel.BaseViewModel.LoadState
import app.viewmodel.CouponListViewModel
import app.viewmodel.TopicsViewModel
import serviceinfo.BaseFragment
import serviceinfo.CouponDetailFragment
import serviceinfo.TopicsDetailFragment

/**
 * トピックス詳細画面を表示。
 */
class TopicsDetailRootActivity : BaseActivity(), TopicsDetailFragment.TopicsDetailListener {

    /**
     * Besides coming from the intent, these two are assigned here: they are set when a new topic
     * is requested and reset to null and -1 once it opens or its lookup fails, so a topicsId of -1
     * means no topic is waiting.
     */
    private var topicsUrl by ActivityExtraDelegate<String?>()
    private var topicsId by ActivityExtraDelegate<Int>()
    /**
     * If either isTopicsBookmark or isTopicsReaction is null, the state is treated as unknown and
     * onCreate starts the read-flag lookup chain instead of opening the fragment directly.
     */
    private val isTopicsBookmark by ActivityExtraDelegate<Boolean?>()
    private val isCardHolding by ActivityExtraDelegate<Boolean?>()
    private val originatorId by ActivityExtraDelegate<Int?>()
    private val isTopicsReaction by ActivityExtraDelegate<Boolean?>()
    /**
     * -1 means there is no info id; it is the default in buildIntent and is passed on as null.
     */
    private val infoId by ActivityExtraDelegate<Int>()
    private val isPushOpen by ActivityExtraDelegate<Boolean>()

    /**
     * Only non-null lookups are stored, so an id that is not found yet is looked up again on the
     * next call.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * These three are read only by finish(), which reports them to the caller or to RootActivity.
     */
    private var pushHashTag: String? = null
    private var bookmarkChanged = false
    private var couponHashTag: String? = null
    fun findViewCached(viewId: Int): View? =
        viewCache[viewId] ?: findViewById<View>(viewId)?.also {
            viewCache[viewId] = it
        }

    /**
     * Names the request currently in flight; handleViewEvent uses it to decide on the spinner and
     * on the failure recovery step.
     */
    enum class PendingAction {
        None,
        UpdateReadFlag,
        GetBookmark,
        GetReaction,
        UpdateBookmark,
        UpdateReaction
    }
    private lateinit var topicsViewModel: TopicsViewModel
    private var pendingAction: PendingAction = PendingAction.None
    private lateinit var couponViewModel: CouponListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topics_detail_root)

        val activity = this

        // A child fragment returns a hashtag under this key; it is stored before finish() so that
        // finish() can forward it as couponHashTagPush.
        supportFragmentManager.setFragmentResultListener("topics_request", this) { requestKey, bundle ->
            when (requestKey) {
                "topics_request" -> {
                    couponHashTag = bundle.getString("hash_tag")
                    finish()
                }
            }
        }

        // The observers below capture this local variable; the field is assigned from it
        // afterwards so the fragment callbacks can use it.
        val topicsViewModel = TopicsViewModel.fromActivity(this)
        // Second step of the chain: once the read flag is stored, the bookmark is fetched using
        // the first element of the emitted value.
        topicsViewModel.observeReadFlags(this) {
            pendingAction = PendingAction.GetBookmark
            topicsViewModel.fetchBookmarkInfo(it.first)
        }
        // A missing bookmark ends the chain and clears the waiting topic without opening any
        // fragment.
        topicsViewModel.observeBookmarkInfo(this, object : (BookmarkInfo) -> Unit {
            override fun invoke(it: BookmarkInfo) {
                val bookmark = it.bookmark
                if (bookmark == null) {
                    pendingAction = PendingAction.None
                    topicsUrl = null
                    topicsId = -1
                } else {
                    pendingAction = PendingAction.GetReaction
                    topicsViewModel.fetchTopicsReaction(bookmark.topicsId, bookmark)
                }
            }
        })
        // Final step: the fragment opens, with animation, only when the reaction flag is present.
        // The step is cleared either way, and the URL comes from the field set by the intent,
        // onNewIntent or onRelatedLink.
        topicsViewModel.topicsReaction.observe(this) {
            val bookmark = it.first
            val info = it.second.info
            val reaction = info?.isReaction
            if (reaction != null) {
                openTopics(
                        topicsUrl, bookmark.topicsId, bookmark.isBookmark,
                        bookmark.isCardHolding,
                        bookmark.originatorId, reaction, true)
            }
            pendingAction = PendingAction.None
        }
        topicsViewModel.observeUpdatedBookmarkInfo(this){
            pendingAction = PendingAction.None
        }
        // The encryption info is appended as an already encoded path segment, so it is not escaped
        // again; nothing opens when it is null or empty, and a missing title becomes an empty
        // string.
        topicsViewModel.campaignInfo.observe(this) {
            val encryptionInfo = it.campaignEncryptionInfo?.encryptionInfo
            if (!encryptionInfo.isNullOrEmpty()) {
                val encodedUrl = Uri.parse(it.campaignURL)
                    .buildUpon()
                    .appendEncodedPath(encryptionInfo)
                    .build()
                    .toString()
                BannerWebSiteActivity.start(activity, encodedUrl, it.title ?: "")
            }
        }
        // The coupon detail is shown on top of the current topic with animation, so closing it
        // pops back to the topic.
        topicsViewModel.coupon.observe(this) {
            it ?: return@observe
            showFragment(CouponDetailFragment.newTopicsInstance(it.first, it.second), true)
        }
        topicsViewModel.observeLoadStateInActivity(this) {
            it?.let { handleViewEvent(it) }
        }
        this.topicsViewModel = topicsViewModel

        val couponViewModel = CouponListViewModel.getInstance(this)
        // The event is cleared before the snackbar so that the same coupon use is not announced
        // again when the observer fires a second time.
        couponViewModel.useCoupon.observe(this) {
            it ?: return@observe
            couponViewModel.clearUseCoupon()
            showSnackbar(SnackbarState.Positive, getString(R.string.snackbar_msg_use_coupon))
        }
        this.couponViewModel = couponViewModel

        val isTopicsBookmark = isTopicsBookmark
        val isTopicsReaction = isTopicsReaction
        // Example: a push launch with no known state and infoId 5 calls
        // updateTopicsReadFlag(topicsId, Push, 5); with isPushOpen false and infoId -1 it uses
        // Share and null.
        if (isTopicsBookmark == null || isTopicsReaction == null) {
            val trigger = if (isPushOpen) ReadTriggerType.Push else ReadTriggerType.Share
            val infoId = if (infoId > -1) infoId else null
            pendingAction = PendingAction.UpdateReadFlag
            topicsViewModel.updateTopicsReadFlag(topicsId, trigger, infoId)
        } else {
            openTopics(topicsUrl, topicsId, isTopicsBookmark, isCardHolding ?: false,
                    originatorId, isTopicsReaction, false)
        }
    }

    /**
     * A new push restarts the chain only when all three extras are present; a missing one leaves
     * the screen unchanged.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent ?: return
        val infoId = intent.getIntExtra("infoId", -1)
        val topicsId = intent.getIntExtra("topicsId", -1)
        val topicsUrl = intent.getStringExtra("topicsUrl")
        if (infoId == -1 || topicsId == -1 || topicsUrl.isNullOrEmpty()) {
            return
        }
        this.topicsId = topicsId
        this.topicsUrl = topicsUrl
        pendingAction = PendingAction.UpdateReadFlag
        topicsViewModel.updateTopicsReadFlag(this.topicsId, ReadTriggerType.Push, infoId)
    }

    /**
     * A related topic runs the same chain as a launch, with the RelationTopics trigger and no info
     * id.
     */
    override fun onRelatedLink(url: String?, topicsId: Int) {
        topicsUrl = url
        this.topicsId = topicsId
        pendingAction = PendingAction.UpdateReadFlag
        topicsViewModel.updateTopicsReadFlag(topicsId, ReadTriggerType.RelationTopics, null)
    }

    /**
     * The hashtag is kept so that finish() can hand it to the caller or to RootActivity.
     */
    override fun onHashtag(hashTag: String) {
        pushHashTag = hashTag
        AnalyticsLogger.trackTopicsHashTag(hashTag)
        finish()
    }

    override fun onCampaignLink(campaignId: Int, campaignUrl: String, playFlag: String?) {
        topicsViewModel.getCampaignCryptInfo(campaignId, campaignUrl, playFlag, null)
    }

    /**
     * bookmarkChanged is set before the update's result is known, so a failed update is still
     * reported as a change.
     */
    override fun onBookmark(bookmarkId: Int, isBookmark: Boolean) {
        pendingAction = PendingAction.UpdateBookmark
        topicsViewModel.updateBookmarkInfo(bookmarkId, isBookmark)
        bookmarkChanged = true
    }

    override fun onCoupon(couponCode: Int) {
        topicsViewModel.fetchCouponInfo(couponCode)
    }

    override fun onReaction(reactionId: Int) {
        pendingAction = PendingAction.UpdateReaction
        AnalyticsLogger.trackTopicsReaction(reactionId)
        topicsViewModel.updateTopicsReaction(reactionId)
    }

    /**
     * Builds a Firebase short dynamic link to the topic URL, with the same URL as fallback on
     * Android and iOS and forced redirect on. Social preview tags are added only when both title
     * and image path exist. On success the short link is offered as plain text through a share
     * chooser; a null short link only hides the spinner, and a failure is logged.
     */
    override fun onShare(
            bookmarkId: Int,
            topicsUrl: String,
            shareInfo: TopicsShareInfo
    ) {
        AnalyticsLogger.trackTopicsDetailShare(bookmarkId)
        showLoading()
        val prefs = AppPrefs
        val topicsUri = Uri.parse(topicsUrl)
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setDomainUriPrefix(prefs.shareBaseUrl)
                .setLink(topicsUri)
                .setAndroidParameters(
                        DynamicLink.AndroidParameters.Builder()
                                .setFallbackUrl(topicsUri)
                                .build()
                )
                .setIosParameters(
                        DynamicLink.IosParameters.Builder(prefs.iosBundleId)
                                .setAppStoreId(prefs.iosAppStoreId)
                                .setFallbackUrl(topicsUri)
                                .build()
                )
                .setNavigationInfoParameters(
                        DynamicLink.NavigationInfoParameters.Builder()
                                .setForcedRedirectEnabled(true)
                                .build()
                )
                .apply {
                    val shareTitle = shareInfo.shareTitle
                    val imagePath = shareInfo.imagePath
                    if (shareTitle != null && imagePath != null) {
                        val tagParam = DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(shareTitle)
                                .setImageUrl(Uri.parse(imagePath))
                                .build()
                        setSocialMetaTagParameters(tagParam)
                    }
                }
                .buildShortDynamicLink()
                .addOnSuccessListener { link ->
                    hideProgress()
                    val shortLink = link.shortLink
                    shortLink ?: return@addOnSuccessListener
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(Intent.EXTRA_TEXT, shortLink.toString())
                    intent.type = "text/plain"
                    startActivity(Intent.createChooser(intent, null))
                }
                .addOnFailureListener {
                    hideProgress()
                    Logger.d(it)
                }
    }

    /**
     * If a caller expects a result, RESULT_OK is set when a push hashtag or bookmark change exists
     * (with bookmarkStateChange) or, failing those, when a coupon hashtag exists; otherwise no
     * result is set. Example: a toggled bookmark alone gives RESULT_OK with bookmarkStateChange
     * true. Without a caller, RootActivity is relaunched, and a coupon hashtag takes priority over
     * the push hashtag and bookmark flag.
     */
    override fun finish() {
        if (callingActivity != null) {
            val intent = Intent()
            val hasCoupon = if (!couponHashTag.isNullOrEmpty()) {
                intent.putExtra("couponHashTagPush", couponHashTag)
                true
            } else {
                false
            }

            if (pushHashTag.isNullOrEmpty() && !bookmarkChanged) {
                if (hasCoupon) {
                    setResult(Activity.RESULT_OK, intent)
                }
            } else {
                pushHashTag?.let {
                    intent.putExtra("hashTagPush", it)
                }
                intent.putExtra("bookmarkStateChange", bookmarkChanged)
                setResult(Activity.RESULT_OK, intent)
            }
        } else {
            if (!couponHashTag.isNullOrEmpty()) {
                RootActivity.startWithTags(this, couponHashTag = couponHashTag)
            } else if (!pushHashTag.isNullOrEmpty() || bookmarkChanged) {
                RootActivity.startWithTags(this, pushHashTag, bookmarkChanged)
            }
        }
        super.finish()
        // The exit animation is set after super.finish() so it applies to this activity closing.
        overridePendingTransition(R.anim.activity_no_animation_in, R.anim.activity_slide_out_bottom)
    }

    /**
     * Every spinner hide also ends the tracked request, including the share flow's.
     */
    override fun hideProgress() {
        pendingAction = PendingAction.None
        super.hideProgress()
    }

    /**
     * The back stack is popped only if more than one fragment is present. The first fragment is
     * never added to the back stack, so the screen closes once only it remains.
     */
    override fun shouldBlockFinish(): Boolean {
        return if (supportFragmentManager.fragments.size > 1) {
            supportFragmentManager.popBackStack()
            true
        } else {
            false
        }
    }

    /**
     * Unlike shouldBlockFinish, this checks back stack entries rather than fragment count.
     */
    override fun onCloseClicked() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    /**
     * The waiting topic is cleared after the fragment is added, so a later read-flag failure does
     * not fall back to fetching a bookmark for it.
     */
    private fun openTopics(
            url: String?,
            topicsId: Int,
            isBookmark: Boolean,
            isCardHolding: Boolean,
            originatorId: Int?,
            isReaction: Boolean,
            isTransitionAnimation: Boolean
    ) {
        showFragment(TopicsDetailFragment.newInstance(
                url, topicsId, isBookmark, isCardHolding, originatorId, isReaction), isTransitionAnimation)
        topicsUrl = null
        this.topicsId = -1
    }

    /**
     * Loading shows the spinner except during bookmark and reaction updates. If the read-flag
     * update fails while a topic is still waiting, the chain continues with the bookmark fetch and
     * returns early, so the spinner stays up; every other failure clears the step and hides the
     * spinner.
     */
    private fun handleViewEvent(it: LoadState) {
        when (it) {
            is LoadState.Idle -> Unit
            is LoadState.Loading -> {
                if (pendingAction.isNotUpdating()) {
                    showLoading()
                }
            }
            is LoadState.Success -> {
                hideProgress()
            }
            is LoadState.LoadFailure -> {
                when (pendingAction) {
                    TopicsDetailRootActivity.PendingAction.None -> { /* nop */ }
                    TopicsDetailRootActivity.PendingAction.UpdateReadFlag -> {
                        if (topicsId != -1) {
                            pendingAction = PendingAction.GetBookmark
                            topicsViewModel.fetchBookmarkInfo(topicsId)
                            return
                        }
                    }
                    TopicsDetailRootActivity.PendingAction.GetBookmark -> {
                        topicsUrl = null
                        topicsId = -1
                        pendingAction = PendingAction.None
                    }
                    TopicsDetailRootActivity.PendingAction.GetReaction -> {
                        pendingAction = PendingAction.None
                    }
                    TopicsDetailRootActivity.PendingAction.UpdateBookmark -> {
                        pendingAction = PendingAction.None
                    }
                    TopicsDetailRootActivity.PendingAction.UpdateReaction -> {
                        pendingAction = PendingAction.None
                    }
                }
                hideProgress()
            }
        }
    }

    /**
     * Animation and the back stack apply only when requested and a fragment already exists.
     * Example: the first topic from onCreate is added plainly; a related topic opened later is
     * animated and pushed, so closing returns to the earlier one.
     */
    private fun showFragment(fragment: BaseFragment, isTransitionAnimation: Boolean) {
        val executeTransAnim = isTransitionAnimation && supportFragmentManager.fragments.size > 0
        supportFragmentManager.beginTransaction().apply {
            if (executeTransAnim) {
                setCustomAnimations(
                        R.anim.fragment_slide_in_top,
                        R.anim.fragment_slide_out_bottom,
                        R.anim.fragment_slide_in_top,
                        R.anim.fragment_slide_out_bottom
                )
            }
            add(R.id.container, fragment)
            if (executeTransAnim) {
                addToBackStack(null)
            }
            commit()
        }
    }

    /**
     * True for every step except bookmark and reaction updates, which change an already shown
     * topic.
     */
    private fun PendingAction.isNotUpdating(): Boolean {
        return when (this) {
            PendingAction.UpdateBookmark,
            PendingAction.UpdateReaction -> false
            else -> true
        }
    }

    companion object {

        /**
         * Passing null for isTopicsBookmark or isTopicsReaction makes the activity look up that
         * state itself. infoId defaults to -1, meaning none, and isPushOpen defaults to true,
         * which selects the Push read trigger.
         */
        fun buildIntent(
                context: Context,
                topicsUrl: String?,
                topicsId: Int,
                isTopicsBookmark: Boolean?,
                isCardHolding: Boolean?,
                originatorId: Int?,
                isTopicsReaction: Boolean?,
                infoId: Int = -1,
                isPushOpen: Boolean = true
        ): Intent {
            // The topicsUrl, topicsId and infoId keys are also the ones onNewIntent reads
            // directly.
            val intent = Intent(context, TopicsDetailRootActivity::class.java)
                    .putExtra("topicsUrl", topicsUrl)
                    .putExtra("topicsId", topicsId)
                    .putExtra("isTopicsBookmark", isTopicsBookmark)
                    .putExtra("isCardHolding", isCardHolding)
                    .putExtra("originatorId", originatorId)
                    .putExtra("isTopicsReaction", isTopicsReaction)

            intent.putExtra("infoId", infoId)
            intent.putExtra("isPushOpen", isPushOpen)
            return intent
        }
    }
}
