/*
 * Hosts every reward page in one activity. The launch page comes from an intent extra and is
 * pushed to a RewardViewModel, and the activity then observes that view model's LiveData streams.
 * Those streams decide which fragment goes into the container, how the header looks, which dialogs
 * open and when loading shows. Fragments either stack onto the fragment back stack or replace the
 * root. Back presses and the close button pop that stack and the view model's page stack together,
 * and the activity finishes only when nothing is left to pop. A loot box QR result can play a
 * rarity-specific video on a SurfaceView through one shared MediaPlayer field, whose position is
 * saved on pause and on surface loss.
 */
package jp.co.selvibex.wespo.activity

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.DisplayMetrics
import android.view.HapticFeedbackConstants
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.fragment.app.FragmentManager
import app.analytics.ActivityExtraDelegate
import app.analytics.AnalyticsLogger
import app.analytics.CouponError
import app.analytics.GachaAction
import app.analytics.LootBoxRarity
import app.analytics.ProductStatus
import app.dialog.SimpleDialogFragment
import app.reward.LootBoxQrWarningDialog
import app.reward.LootBoxWinnerDialog
import app.reward.RetainedRewardUseConfirmDialog
import app.reward.RetainedRewardUseFailedDialog
import app.reward.VelveVoCompletedFragment
import app.reward.VelveVoConfirmFragment
import app.reward.RewardRegisterAppealDialogFragment
import app.reward.WithdrawalConfirmDialog
import app.velvevo.LootBoxQrFragment
import app.velvevo.RetainedRewardDetailFragment
import app.velvevo.RetainedRewardListFragment
import app.velvevo.RewardBaseFragment
import app.velvevo.VelveVoDetailFragment
import app.velvevo.VelveVoListFragment
import app.velvevo.RewardHistoryFragment
import app.validation.ExchangeRewardApiException as ValidationException
import app.viewmodel.BaseViewModel
import app.viewmodel.RewardViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.activity.BaseActivity.Companion.SnackbarState
import jp.co.selvibex.wespo.fragment.reward.DepositVariationListFragment
import jp.co.selvibex.wespo.model.data.QrReadResult
import app.util.Logger

class RewardRootActivity : BaseActivity() {

    /**
     * code is the Int carried in the launch intent and mapped back by fromCode, titleResId becomes
     * the header title, and visible false hides the header, which here applies to Retained alone.
     */
    enum class PageType(val code: Int, val titleResId: Int, val visible: Boolean = true) {
        Exchange(0, R.string.reward_exchange_destination),
        ExchangeDetail(1, R.string.reward_exchange_detail),
        Retained(2, R.string.reward_retained, visible = false),
        RetainedDetail(3, R.string.reward_retained_detail),
        History(4, R.string.reward_history),
        DepositVariationList(5, R.string.reward_deposit_variation_list),
        LootBoxQrCode(6, R.string.reward_loot_box);

        companion object {
            /**
             * Linear search over the values; a code no entry carries, such as 9, falls back to
             * Exchange rather than failing.
             */
            fun fromCode(code: Int): PageType {
                return PageType.values().find { it.code == code } ?: Exchange
            }
        }
    }

    // Read from the launching intent's extra of the same name
    private val initPageTypeValue: Int by ActivityExtraDelegate<Int>()

    /**
     * Recomputed from the extra on every read, so it is the page the activity was launched with,
     * not the page now shown; onCreate pushes it once as the first page.
     */
    private val pageType: PageType
        get() = PageType.fromCode(initPageTypeValue)

    private lateinit var rewardViewModel: RewardViewModel
    /**
     * While this is non-null handleBackPress absorbs back without popping anything, so the user
     * stays on the video; it is set in surfaceCreated and cleared on playback error, retry and
     * destroy.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Milliseconds into the video, saved in onPause and when the surface goes away while playing,
     * and used by seekTo when a new player starts; reset to 0 on error and retry.
     */
    private var playbackPosition: Int = 0
    /**
     * Main-looper handler used for the delayed snackbars in showMessage and the deferred
     * clearRewardUse.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    @Suppress("DEPRECATION")
    private fun vibrate() {
        // API 31 and later use the root layout's CONFIRM haptic; older versions drive Vibrator
        // directly with a 500 ms one-shot at amplitude 200, within the 1 to 255 range
        // VibrationEffect accepts.
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            findViewById<ConstraintLayout>(ViewIds.rewardRootLayout).performHapticFeedback(HapticFeedbackConstants.CONFIRM)
        } else {
            val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(
                VibrationEffect.createOneShot(
                    500L,
                    20 * 10
                )
            )
        }
    }

    /**
     * Returns true when back was consumed. A non-null player is checked first, so during a video
     * nothing is popped. Otherwise one back-stack entry is popped synchronously, the view model's
     * page stack is popped to stay in step, and the store code is reset. False means there was
     * nothing to pop, and callers then finish the activity.
     */
    private fun handleBackPress(): Boolean = when {
        mediaPlayer != null -> true

        supportFragmentManager.backStackEntryCount > 0 -> {
            supportFragmentManager.popBackStackImmediate()
            rewardViewModel.popPage()
            rewardViewModel.setStoreCode("")
            true
        }

        else -> false
    }

    /**
     * The bottom slide animation is applied after super.finish so it takes the place of the
     * default exit transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_slide_out_bottom)
    }

    /**
     * Delegates to handleBackPress, so a back press that pops a page or is absorbed during the
     * video reports true here.
     */
    override fun shouldBlockFinish(): Boolean {
        return handleBackPress()
    }

    /**
     * On API 30 and later the content draws behind the system bars, so the code pads by their
     * insets itself. The insets are read ignoring visibility, so they hold even while the bars are
     * hidden. Older versions use the deprecated layout flags instead.
     */
    private fun setupWindowInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.show(WindowInsets.Type.systemBars())

            val windowMetrics = windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            val topInset = insets.top

            val headerView = findViewById<View>(ViewIds.statusBarSpace)
            val params = headerView.layoutParams
            // The spacer is never shorter than padding_24dp; for example, a 63 px status bar with
            // 24dp equal to 72 px at 3x density gives a 72 px spacer.
            params.height = maxOf(
                topInset,
                resources.getDimensionPixelSize(R.dimen.padding_24dp)
            )
            headerView.layoutParams = params
            // Each of the three containers gets bottom padding equal to the navigation bar inset,
            // so its content ends above the bar.
            findViewById<RelativeLayout>(ViewIds.rewardContentContainer).setPadding(0, 0, 0, insets.bottom)
            findViewById<RelativeLayout>(ViewIds.lootBoxPerformanceContainer).setPadding(0, 0, 0, insets.bottom)
            findViewById<RelativeLayout>(ViewIds.rewardBottomContainer).setPadding(0, 0, 0, insets.bottom)
            val bottomTextParams = findViewById<TextView>(ViewIds.bottomText).layoutParams
            if (bottomTextParams is ConstraintLayout.LayoutParams) {
                // Adds to the layout's own margin rather than replacing it, keeping the designed
                // spacing above the inset.
                bottomTextParams.bottomMargin = bottomTextParams.bottomMargin + insets.bottom
                findViewById<TextView>(ViewIds.bottomText).layoutParams = bottomTextParams
            }
        } else {
            @Suppress("DEPRECATION")
            findViewById<View>(android.R.id.content).systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    /**
     * Runs for each page change from the pageType observer. Retained gets a history button that
     * pushes History, and LootBoxQrCode gets a lineup button that opens the first element of
     * qrBitmap's pair as a URL. Every other page hides the button and removes its listener, so a
     * click handler from an earlier page cannot fire.
     */
    private fun updateHeader(type: PageType) {
        val headerVisibility = if (type.visible) {
            View.VISIBLE
        } else {
            View.GONE
        }

        findViewById<View>(ViewIds.rewardHeader).visibility = headerVisibility
        findViewById<TextView>(ViewIds.rewardHeaderTitle).text = getString(type.titleResId)

        val imageView = findViewById<ImageView>(ViewIds.rewardHeaderAction)

        when(type) {
            PageType.Retained -> {
                AppCompatResources.getDrawable(this, R.drawable.icon_button_history)?.let {
                    imageView.setImageDrawable(it)
                }
                imageView.visibility = View.VISIBLE
                imageView.setOnClickListener {
                    AnalyticsLogger.trackOpenUsedReward()
                    rewardViewModel.pushPage(PageType.History)
                }
            }

            PageType.LootBoxQrCode -> {
                AppCompatResources.getDrawable(this, R.drawable.icon_loot_box_lineup)?.let {
                    imageView.setImageDrawable(it)
                }
                imageView.visibility = View.VISIBLE
                imageView.setOnClickListener {
                    // If qrBitmap holds no value yet, the click does nothing.
                    val uri = rewardViewModel.qrBitmap.value?.first ?: return@setOnClickListener
                    openUrl(uri)
                }
            }
            else -> {
                imageView.visibility = View.GONE
                imageView.setOnClickListener(null)
            }
        }
    }

    /**
     * The snackbar appears after delay ms on the main handler, 1000 by default, instead of at
     * once; the rewardUse observer uses that default.
     */
    fun showMessage(state: SnackbarState, text: String, delay: Long = 1000) {
        handler.postDelayed({
            super.showSnackbar(state, text)
        }, delay)
    }

    /**
     * Maps the rank through LootBoxRarity to one of four raw videos and adds a new SurfaceView to
     * the performance container. The player is only built once that surface exists, in
     * surfaceCreated. rank and lockerNo pass on to the winner dialog shown when playback
     * completes.
     */
    private fun playLootBoxVideo(rank: Int?, lockerNo: String?) {
        val rawId = when(LootBoxRarity.fromCode(rank)) {
            LootBoxRarity.Common -> R.raw.n
            LootBoxRarity.Rare -> R.raw.r
            LootBoxRarity.SuperRare -> R.raw.sr
            LootBoxRarity.UltraRare -> R.raw.ssr
        }

        val surfaceView = SurfaceView(this)
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {

            // Reattaches the current player to the holder whenever the surface's format or size
            // changes.
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                mediaPlayer?.setDisplay(holder)
            }

            // Builds a fresh player on every surface creation, so a recreated surface resumes from
            // playbackPosition. Any exception while creating or starting is logged, the progress
            // is hidden and one back press is handled instead.
            override fun surfaceCreated(holder: SurfaceHolder) {
                try {
                    MediaPlayer.create(this@RewardRootActivity, rawId).apply {
                        setDisplay(holder)

                        // Completion leaves the player in the field; the winner dialog is the next
                        // step for the user.
                        setOnCompletionListener {
                            LootBoxWinnerDialog.newInstance(rank, lockerNo).let { dialog ->
                                dialog.show(supportFragmentManager, dialog::class.simpleName)
                            }
                        }

                        // Releases and clears the player, resets the position and removes this
                        // SurfaceView so the container is empty again. Returning true tells
                        // MediaPlayer the error was handled, so the completion listener is not
                        // called.
                        setOnErrorListener { mp, _, _ ->
                            mp.release()
                            mediaPlayer = null
                            playbackPosition = 0

                            val root = findViewById<RelativeLayout>(ViewIds.lootBoxPerformanceContainer)
                            root.removeView(surfaceView)
                            true
                        }

                        // Sizes the container to cover the screen while keeping the video's aspect
                        // ratio; width is the window minus the side insets and height is the full
                        // window.
                        setOnVideoSizeChangedListener { mp, videoWidth, videoHeight ->
                            if (mp != null) {
                                var width: Int
                                var height: Int
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    val windowMetrics = windowManager.currentWindowMetrics
                                    val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                                    width = windowMetrics.bounds.width() - insets.left - insets.right
                                    height = windowMetrics.bounds.height()
                                } else {
                                    val displayMetrics = DisplayMetrics()
                                    @Suppress("DEPRECATION")
                                    windowManager.defaultDisplay.getMetrics(displayMetrics)
                                    width = displayMetrics.widthPixels
                                    height = displayMetrics.heightPixels
                                }

                                val rootLayoutParams = findViewById<RelativeLayout>(ViewIds.lootBoxPerformanceContainer).layoutParams

                                // Fit to screen height or to screen width, whichever gives the larger area
                                var resizeWidth = height * videoWidth / videoHeight
                                var resizeHeight = height

                                var tempWidth = width
                                var tempHeight = videoHeight * width / videoWidth

                                // One candidate fills the height and the other fills the width;
                                // the larger area wins, which overflows the screen instead of
                                // letterboxing. With a 1080x2340 screen and a 1080x1920 video, the
                                // first is 2340*1080/1920 = 1316 (truncated) by 2340 and the
                                // second 1080 by 1920, so the container becomes 1316x2340.
                                if ((resizeWidth * resizeHeight) > (tempWidth * tempHeight)) {
                                    tempWidth = resizeWidth
                                    tempHeight = resizeHeight
                                }

                                rootLayoutParams.width = tempWidth
                                rootLayoutParams.height = tempHeight

                                findViewById<RelativeLayout>(ViewIds.lootBoxPerformanceContainer).layoutParams = rootLayoutParams
                            }
                        }

                        // Resumes from the saved position, 0 on a first play; SEEK_CLOSEST seeks
                        // to the exact frame rather than the nearest sync frame.
                        seekTo(playbackPosition.toLong(), MediaPlayer.SEEK_CLOSEST)
                        start()
                        hideProgress()

                        // mediaPlayer is assigned only after these calls, so while it is still
                        // null, as on a first play, each call pops one back-stack entry and view
                        // model page if there is one. Once the assignment runs, further back
                        // presses are absorbed.
                        handleBackPress()
                        handleBackPress()

                        mediaPlayer = this
                    }
                } catch (ex: Exception) {
                    Logger.error(ex)
                    hideProgress()
                    handleBackPress()
                }
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // The position is saved only if the player is playing, and the player is released
                // either way; the next surfaceCreated builds a new one from that position.
                mediaPlayer?.takeIf { it.isPlaying == true }?.let { playbackPosition = it.currentPosition }
                mediaPlayer?.release()
            }

        })

        val root = findViewById<RelativeLayout>(ViewIds.lootBoxPerformanceContainer)
        root.addView(surfaceView)
    }

    /**
     * Adds on top of the container's content. supportFragmentManager.fragments counts every
     * fragment the manager holds, dialogs included. When it is empty, the fragment goes in without
     * animation or back-stack entry, so it is the page back cannot pop. Later fragments slide in
     * and get an entry named after their class, which handleBackPress pops.
     */
    private fun showFragment(fragment: RewardBaseFragment) {
        val stackSize = supportFragmentManager.fragments.size

        supportFragmentManager.beginTransaction().apply {
            if (stackSize > 0) {
                setCustomAnimations(
                    R.anim.fragment_slide_in_left,
                    R.anim.fragment_slide_out_right,
                    R.anim.fragment_slide_in_left,
                    R.anim.fragment_slide_out_right
                )
            }

            add(R.id.reward_fragment_container, fragment)

            if (stackSize > 0) {
                addToBackStack(fragment::class.simpleName)
            }
        }
            .commit()
    }

    /**
     * Replaces the container's content without a back-stack entry and then clears every entry, so
     * the new fragment is the only page. Both the commit and the pop are queued and run later in
     * that order.
     */
    private fun showRootFragment(fragment: RewardBaseFragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.reward_fragment_container, fragment)
            .commit()

        if (supportFragmentManager.backStackEntryCount > 0) {
            val backStackId = supportFragmentManager.getBackStackEntryAt(0).id
            // Popping by entry 0's id with POP_BACK_STACK_INCLUSIVE removes that entry and every
            // entry above it.
            supportFragmentManager.popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    private fun setupCloseButton() {
        // At zero entries the icon is the close cross and otherwise the back arrow, updated on
        // every back-stack change.
        supportFragmentManager.addOnBackStackChangedListener {
            val isRoot = supportFragmentManager.backStackEntryCount == 0
            findViewById<ImageView>(ViewIds.rewardCloseButton).apply {
                if (isRoot) {
                    setImageResource(R.drawable.icon_button_close)
                } else {
                    setImageResource(R.drawable.ic_arrow_back)
                }
            }
        }

        findViewById<ImageView>(ViewIds.rewardCloseButton).apply {
            setImageResource(R.drawable.icon_button_close)
            setOnClickListener {
                // The most recently added fragment counts as the top. If it is a dialog or any
                // other non-RewardBaseFragment, the cast gives null and back goes straight to
                // handleBackPress. A fragment that has its back callback enabled and intercepts
                // keeps the click to itself.
                val current = supportFragmentManager.fragments.last() as? RewardBaseFragment
                if ((current?.isBackCallbackEnabled() == true) && current?.shouldInterceptBack() == true) {
                    return@setOnClickListener
                }

                if (!handleBackPress()) {
                    finish()
                }
            }
        }
    }

    /**
     * The layout is set before the inset and button setup so their findViewById calls find views.
     * The initial pushPage comes last, after every observer is registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward_root)

        setupWindowInsets()
        setupCloseButton()

        rewardViewModel = RewardViewModel.create(this).apply {

            // Exchange, Retained and DepositVariationList become root pages and the other pages
            // stack. clearPageType runs after each shown page. The else branch, for a value
            // outside the seven page types, returns before clearing.
            pageTypeLive.observe(this@RewardRootActivity) {
                when (it) {
                    PageType.Retained -> showRootFragment(RetainedRewardListFragment.newInstance())
                    PageType.LootBoxQrCode -> showFragment(LootBoxQrFragment.newInstance())
                    PageType.Exchange -> showRootFragment(VelveVoListFragment.newInstance())
                    PageType.ExchangeDetail -> showFragment(VelveVoDetailFragment.newInstance())
                    PageType.RetainedDetail -> showFragment(RetainedRewardDetailFragment.newInstance())
                    PageType.History -> showFragment(RewardHistoryFragment.newInstance())
                    PageType.DepositVariationList -> {
                        showRootFragment(DepositVariationListFragment.newInstance())
                    }
                    else -> return@observe
                }

                clearPageType()
            }

            // Inside apply this pageType is the view model's LiveData, not the activity's launch
            // property, and it drives the header.
            pageType.observe(this@RewardRootActivity) {
                updateHeader(it)
            }

            // Each refresh event pops one page, or is absorbed while the video player is set.
            refreshEvent.observe(this@RewardRootActivity) {
                handleBackPress()
            }

            exchangeDialog.observe(this@RewardRootActivity) {
                if (it) {
                    RewardRegisterAppealDialogFragment.newInstance().let { dialog ->
                        dialog.show(supportFragmentManager, dialog::class.simpleName)
                    }
                }
            }


            // true closes the activity with RESULT_OK and an empty Intent for the launcher's
            // result callback.
            exchangeCoinCheck.observe(this@RewardRootActivity) {
                if (it) {
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                }
            }

            // Only true shows the confirm dialog.
            exchangeEnabled.observe(this@RewardRootActivity) {
                if (it) {
                    VelveVoConfirmFragment.newInstance().let { dialog ->
                        dialog.show(supportFragmentManager, dialog::class.simpleName)
                    }
                    // Reset after a request so the confirm dialog opens once per request, not
                    // again on re-observation. Resetting on false would notify this observer again.
                    updateExchangeEnabled(false)
                }
            }

            // Each new reward id syncs the card count, shows the completed dialog and switches the
            // retained list's sort order to Acquisition.
            exchangeRewardId.observe(this@RewardRootActivity) {
                AnalyticsLogger.syncCardCountAsync(it)
                VelveVoCompletedFragment.newInstance().let { dialog ->
                    dialog.show(supportFragmentManager, dialog::class.simpleName)
                }
                selectOrder(RewardViewModel.RetainedSortOrder.Acquisition)
            }

            retainedUsableEvent.observe(this@RewardRootActivity) {
                AnalyticsLogger.trackOpenUseRewardDialog()
                RetainedRewardUseConfirmDialog.newInstance().let { dialog ->
                    dialog.show(supportFragmentManager, dialog::class.simpleName)
                }
            }

            // null and CouponError.None both mean no error; any other value opens the failure
            // dialog with that error.
            dialogType.observe(this@RewardRootActivity) {
                if (it != null && it != CouponError.None) {
                    RetainedRewardUseFailedDialog.newInstance(it).let { dialog ->
                        dialog.show(supportFragmentManager, dialog::class.simpleName)
                    }
                }
            }

            rewardUse.observe(this@RewardRootActivity) {
                it ?: return@observe
                // Analytics needs the topic id as an Int. The value is cleared once the lists that
                // reload on it have seen it, so the message, 1 s later, shows once.
                val topicsId = it.first.toInt()
                // A null mode returns before the analytics call and before the clear is posted, so
                // the value stays set.
                val mode = it.second ?: return@observe
                AnalyticsLogger.recordTopicsIdAsync(topicsId)
                handler.post { clearRewardUse() }

                // Only Use and Apply show a snackbar, each 1 s later through showMessage.
                when(mode) {
                    GachaAction.Use -> showMessage(SnackbarState.Positive, getString(R.string.reward_retained_used))
                    GachaAction.Apply -> showMessage(SnackbarState.Positive, getString(R.string.reward_retained_applied))
                    else -> {
                        // no op
                    }
                }
            }

            // Results only count while the view model's page is LootBoxQrCode. WaitToUnlocking
            // shows loading plus a haptic, and Unlocking starts the video. OutOfStock, Expired and
            // Unknown each show the same warning dialog and hide progress. Other statuses do
            // nothing.
            qrReadResult.observe(this@RewardRootActivity) {
                it ?: return@observe

                if (pageType.value != PageType.LootBoxQrCode) {
                    return@observe
                }

                when(ProductStatus.fromCode(it.status)) {
                    ProductStatus.WaitToUnlocking -> {
                        showLoading()
                        vibrate()
                    }
                    ProductStatus.Unlocking -> playLootBoxVideo(it.rank, it.lockerNo)
                    ProductStatus.OutOfStock -> {
                        LootBoxQrWarningDialog.newInstance().let { dialog ->
                            dialog.show(supportFragmentManager, dialog::class.simpleName)
                        }
                        hideProgress()
                    }
                    ProductStatus.Expired -> {
                        LootBoxQrWarningDialog.newInstance().let { dialog ->
                            dialog.show(supportFragmentManager, dialog::class.simpleName)
                        }
                        hideProgress()
                    }

                    ProductStatus.Unknown -> {
                        LootBoxQrWarningDialog.newInstance().let { dialog ->
                            dialog.show(supportFragmentManager, dialog::class.simpleName)
                        }
                        hideProgress()
                    }
                    else -> { }
                }
            }

            // On the QR page an exchange request pops that page.
            exchangeRequestEvent.observe(this@RewardRootActivity) {
                if (pageType.value == PageType.LootBoxQrCode) {
                    handleBackPress()
                }
            }
            // Tears down the video so a later Unlocking result starts from a fresh SurfaceView.
            // toList copies the children first, so removing views does not change the sequence
            // being walked.
            exchangeRetryEvent.observe(this@RewardRootActivity) {
                mediaPlayer?.let {
                    it.release()
                    mediaPlayer = null
                }
                playbackPosition = 0

                findViewById<RelativeLayout>(ViewIds.lootBoxPerformanceContainer).apply {
                    children.toList().forEach {
                        removeView(it)
                    }
                }
            }

            dummyAgainEvent.observe(this@RewardRootActivity) {
                WithdrawalConfirmDialog.newInstance().let { dialog ->
                    dialog.show(supportFragmentManager, dialog::class.simpleName)
                }
            }

            // The value is a request type paired with its load state. IsDummyUser only reacts to
            // failures, and the seven listed requests use handleEventResult for loading, success
            // and failure alike. GetQrResult passes on failures except IllegalStateException and
            // ignores its loading and success states.
            requestState.observe(this@RewardRootActivity) {
                it ?: return@observe

                val (type, state) = it
                when(type) {
                    RewardViewModel.RequestType.IsDummyUser -> {
                        if (state is BaseViewModel.LoadState.LoadFailure) {
                            handleCommonError(state.cause)
                        }
                    }

                    RewardViewModel.RequestType.ExchangeRewardDetail,
                    RewardViewModel.RequestType.ExchangeRewardTempKey,
                    RewardViewModel.RequestType.ExchangeReward,
                    RewardViewModel.RequestType.RetainedRewardDetail,
                    RewardViewModel.RequestType.RetainedRewardCheckUsable,
                    RewardViewModel.RequestType.RetainedRewardUse,
                    RewardViewModel.RequestType.GetQrCode -> handleEventResult(state)

                    RewardViewModel.RequestType.GetQrResult -> {
                        if (state is BaseViewModel.LoadState.LoadFailure && state.cause !is IllegalStateException){
                            handleEventResult(state)
                        }
                    }

                    else -> return@observe
                }
            }
        }

        // Pushes the launch page; the pageTypeLive observer then shows its fragment.
        rewardViewModel.pushPage(pageType)
    }

    /**
     * Loading shows progress and success hides it. A failure hides it, then shows a non-cancelable
     * dialog with the validation exception's title and message when it has a detail. That dialog
     * uses code 0, the requestCode onPositiveClick answers by resetting to Exchange. Every other
     * cause goes to handleCommonError, and other states, null included, do nothing.
     */
    private fun handleEventResult(state: BaseViewModel.LoadState?) {
        when(state) {
            BaseViewModel.LoadState.Loading -> {
                showLoading()
            }

            BaseViewModel.LoadState.Success -> {
                hideProgress()
            }

            is BaseViewModel.LoadState.LoadFailure -> {
                hideProgress()

                val cause =  state.cause
                when (cause) {
                    is ValidationException -> {
                        // A validation exception without a detail falls back to the common error
                        // handling.
                        val detail = cause.detail ?: return handleCommonError(cause)
                        SimpleDialogFragment.newInstance(
                            code = 0,
                            title = detail.title,
                            message = detail.message
                        ).apply {
                            isCancelable = false
                        }.show(supportFragmentManager, SimpleDialogFragment::class.simpleName)
                    }

                    else -> handleCommonError(cause)
                }
            }

            else -> Unit
        }
    }

    override fun onDestroy() {
        // The player is released before super.onDestroy so it is not kept past the activity.
        mediaPlayer?.let {
            it.release()
            mediaPlayer = null
        }

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        // Only the position is saved here; surfaceCreated seeks to it when the surface comes back.
        mediaPlayer?.let {
            playbackPosition = it.currentPosition
        }
    }

    /**
     * requestCode 0 clears the exchange detail and returns to Exchange; other codes go to
     * dispatchRequest first and reach BaseActivity only when it returns false.
     */
    override fun onPositiveClick(requestCode: Int) {
        if (requestCode == 0) {
            rewardViewModel.apply {
                clearExchangeRewardDetail()
                // Exchange is a root page, so this also clears the back stack through
                // showRootFragment.
                pushPage(PageType.Exchange)
            }
        } else if (!rewardViewModel.dispatchRequest(requestCode)) {
            super.onPositiveClick(requestCode)
        }
    }

    /**
     * Entry points that start this activity for a result on a given first page.
     */
    companion object {
        fun launchExchange(activity: Activity?, requestCode: Int) {
            launchPageType(activity, PageType.Exchange, requestCode)
        }

        fun launchRetained(activity: Activity?, requestCode: Int) {
            launchPageType(activity, PageType.Retained, requestCode)
        }

        fun launchDepositVariationList(activity: Activity?, requestCode: Int) {
            launchPageType(activity, PageType.DepositVariationList, requestCode)
        }

        fun launchPageType(activity: Activity?, pageType: PageType, requestCode: Int) {
            // A null activity starts nothing. The extra key must stay equal to the property name
            // initPageTypeValue, which the delegate reads.
            activity?.let {
                val intent = Intent(it, RewardRootActivity::class.java)
                intent.putExtra("initPageTypeValue", pageType.code)
                it.startActivityForResult(intent, requestCode)
            }
        }
    }
}
