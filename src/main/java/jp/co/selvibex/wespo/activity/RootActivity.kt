/*
 * Hosts the main tabbed screen: a ViewPager of five pages tied to a TabLayout whose tabs use
 * custom Lottie views, with floating buttons, a collapsible tab bar, a cover container for overlay
 * fragments and a drawer. onCreate fixes the setup order: insets, drawer lock, view-model
 * observers (which fill the lateinit view-model fields), then tabs and buttons whose listeners
 * call those view models. Most navigation arrives as LiveData events from HomeViewModel and the
 * other activity-scoped view models and leaves as startActivity calls with request codes that
 * onActivityResult later routes. Bluetooth and notification setup is a loop: requestBluetoothSetup
 * asks for permissions or for Bluetooth to be enabled, and each result re-enters it until beacon
 * monitoring starts or the prompts are marked done.
 */
package jp.co.selvibex.wespo.activity

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.animation.AlphaAnimation
import android.widget.LinearLayout
import android.widget.TableLayout
import androidx.annotation.RawRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.FirebaseMessaging
import serviceinfo.CouponDetailFragment
import serviceinfo.BaseFragment as CoverFragment
import serviceinfo.RankInfoFragment
import app.dialog.MaintenanceDialog
import app.analytics.AnalyticsLogger
import app.analytics.ShortcutHelper
import app.analytics.DefaultAnimatorListener as SimpleAnimatorListener
import app.analytics.MembershipType as UserStatus
import app.util.Logger
import app.network.ApiStatus
import app.prefs.AppPrefs
import app.repository.MailMagazineRepository
import app.util.setLayoutSizeRes
import app.util.setMarginRes
import app.util.setPaddingRes
import app.util.setSizeRes
import app.validation.ApiException
import app.viewmodel.BaseViewModel
import app.viewmodel.CouponListViewModel
import app.viewmodel.GoGoodDealViewModel
import app.viewmodel.HomeViewModel
import app.viewmodel.InputCardInfoViewModel
import app.viewmodel.MyPageViewModel
import app.viewmodel.TopViewModel
import app.viewmodel.UpdateNicknameViewModel
import app.viewmodel.WesterStatusViewModel
import jp.co.bradavio.AIBeaconSDK.AIBeaconManager
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.activity.BaseActivity.Companion.SnackbarState
import jp.co.selvibex.wespo.fragment.BaseFragment
import jp.co.selvibex.wespo.fragment.CouponListFragment
import jp.co.selvibex.wespo.fragment.HomeFragment
import jp.co.selvibex.wespo.model.data.ListCardData
import jp.co.selvibex.wespo.model.data.ReadTriggerType
import jp.co.selvibex.wespo.model.data.TabBarInfo
import jp.co.selvibex.wespo.view.MyPageRewardCoachingView
import kotlinx.android.synthetic.main.activity_root.*
import kotlin.math.abs

class RootActivity : BaseActivity() {
    /**
     * Each value is stored as the tag of its tab's custom view, so click and selection listeners
     * can tell tabs apart; route is the kind sent to AnalyticsLogger when the tab is chosen.
     */
    private enum class Tab(
        val route: AnalyticsLogger.TabKind
    ) {
        Home(AnalyticsLogger.TabKind.Home),
        Wester(AnalyticsLogger.TabKind.Wester),
        Coupon(AnalyticsLogger.TabKind.Coupon),
        GoGoodDeal(AnalyticsLogger.TabKind.GoGoodDeal),
        MyPage(AnalyticsLogger.TabKind.MyPage)
    }

    /**
     * Result of getBluetoothState, which drives the branch taken in requestBluetoothSetup.
     * Unsupported means the system returned no Bluetooth adapter.
     */
    enum class BluetoothState {
        Unsupported,
        Enabled,
        Disabled
    }

    class ViewCacheFragment : BaseFragment()

    /**
     * Last tab-bar data passed to applyTabBarInfo. It stays null until the first delivery, and
     * while it is null updateBadge does nothing.
     */
    private var tabBarInfo: TabBarInfo.TabBarInfoData? = null
    /**
     * Set while animateTabBar runs and cleared in its end listener; animateTabBarVisibility
     * ignores requests while it is true.
     */
    private var tabBarAnimating = false
    /**
     * The lateinit view models below are all assigned in observeViewModels, so reading any of them
     * before onCreate has called it throws UninitializedPropertyAccessException.
     */
    private lateinit var updateNicknameViewModel: UpdateNicknameViewModel
    private lateinit var inputCardInfoViewModel: InputCardInfoViewModel
    private lateinit var homeViewModel: HomeViewModel
    private lateinit var westerStatusViewModel: WesterStatusViewModel
    private lateinit var topViewModel: TopViewModel
    private lateinit var couponListViewModel: CouponListViewModel
    private lateinit var goGoodDealViewModel: GoGoodDealViewModel
    private lateinit var myPageViewModel: MyPageViewModel
    /**
     * Copied from each tab-bar update; updateExpiringPointsVisibility can only show the banner
     * while this is true.
     */
    private var hasExpiringPoints: Boolean = false
    /**
     * Guards animateBottomBar: set before the 150 ms run starts and cleared only in
     * onAnimationEnd, so a call made during the run is dropped, not queued.
     */
    private var bottomBarAnimating: Boolean = false
    /**
     * Target visibility of the left and centre floating buttons. It starts false, so a hide
     * request before any show returns at once without animating.
     */
    private var bottomBarVisible: Boolean = false
    /**
     * True while a scroll-up button animation is running. animateScrollUp sets it, and its end and
     * cancel handlers clear it.
     */
    private var scrollUpAnimating: Boolean = false
    /**
     * Direction (true means showing) and animator of the scroll-up animation in flight.
     * updateScrollUp uses it to skip a repeat of the same request or to cancel an opposite one; it
     * is cleared on end or cancel.
     */
    private var pendingAnimation: Pair<Boolean, Animator>? = null

    companion object Launcher {
        /**
         * Starts the screen as the root of a fresh task; CLEAR_TASK together with NEW_TASK removes
         * any activities already in the task. A null context is ignored.
         */
        fun start(context: Context?) {
            context ?: return
            context.startActivity(
                Intent(context, RootActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }

        /**
         * Adds only the arguments that are non-null as extras. REORDER_TO_FRONT brings a running
         * instance forward instead of stacking a new one, and such an instance gets the intent
         * through onNewIntent.
         */
        fun startWithTags(
            context: Context?,
            hashTag: String? = null,
            bookmark: Boolean? = null,
            couponHashTag: String? = null
        ) {
            if (context == null) return
            val intent = Intent(context, RootActivity::class.java)
            if (hashTag != null) {
                intent.putExtra("key_hash_tag", hashTag)
            }
            if (bookmark != null) {
                intent.putExtra("key_is_bookmark_state_change", bookmark)
            }
            if (couponHashTag != null) {
                intent.putExtra("key_coupon_hash_tag", couponHashTag)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            context.startActivity(intent)
        }
    }

    /**
     * Bottom margin that tab_bar_space reaches when the tab bar is fully hidden (ratio 1 in
     * updateTabBarMargin). Being lazy, it reads the dimension once, on first use after the
     * activity is attached.
     */
    private val tabBarSpaceMaxMargin by lazy { resources.getDimensionPixelSize(R.dimen.margin_32dp) }

    /**
     * Saves the tab's route through AnalyticsLogger; called from the tab click listeners and the
     * centre-circle click.
     */
    private fun Tab.logTabChange() {
        AnalyticsLogger.saveTabKindAsync(route)
    }

    /**
     * Registers the offline barcode shortcut on each creation; deleteResultView later swaps in the
     * splash barcode shortcut.
     */
    private fun updateShortcut() {
        ShortcutHelper.addShortcut(this, ShortcutHelper.ShortcutType.OfflineBarcodeShortcut)
    }

    /**
     * The device's bottom system-bar inset in pixels. Below API 30 the window is laid out above the
     * navigation bar, so it is 0.
     */
    private fun safeAreaInnerBottomHeightReal(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // getInsetsIgnoringVisibility reports the bar height even while the bars are hidden,
            // so the value does not change when the system bars are hidden or shown.
            windowManager.currentWindowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars()).bottom
        } else {
            0
        }

    /**
     * On API 30 and above the window is drawn edge to edge, so content, the bottom nav and the FAB
     * label are pushed up by the bottom system-bar inset. The label's margin is added to, not set,
     * so this is meant to run once, from onCreate.
     */
    private fun applyWindowInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.show(WindowInsets.Type.systemBars())
            val windowMetrics = windowManager.currentWindowMetrics
            val insets =
                windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars()
                )
            content.setPadding(0, 0, 0, insets.bottom)
            bottom_nav_fab_text.let { view ->
                (view.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    bottomMargin += insets.bottom
                    view.layoutParams = this
                }
            }
            bottom_nav_view.setPadding(0, 0, 0, insets.bottom)
        } else {
            // Before API 30 the legacy flags lay the content out full screen with stable insets
            // instead.
            @Suppress("DEPRECATION")
            findViewById<View>(android.R.id.content).systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    private fun setupTabs() {
        // Both side buttons scroll the current page back to the top. The page indices match the
        // tab order set below: 0 Home, 1 Coupon, 3 MyPage, 4 GoGoodDeal; page 2, the centre tab,
        // has no case and does nothing.
        fab_left_button.setOnClickListener {
            when (activity_root_view_pager.currentItem) {
                0 -> homeViewModel.scrollToTop()
                1 -> couponListViewModel.scrollToTop()
                3 -> myPageViewModel.scrollToTop()
                4 -> goGoodDealViewModel.scrollToTop()
            }
        }
        fab_right_button.setOnClickListener {
            when (activity_root_view_pager.currentItem) {
                0 -> homeViewModel.scrollToTop()
                1 -> couponListViewModel.scrollToTop()
                3 -> myPageViewModel.scrollToTop()
                4 -> goGoodDealViewModel.scrollToTop()
            }
        }

        val pagerAdapter = RootPagerAdapter(supportFragmentManager)
        activity_root_view_pager.apply {
            // A limit of 5 keeps the neighbouring pages alive, so the instantiateItem lookups in
            // showHomeSearch, showCouponList, shouldBlockFinish and onPositiveClick reach
            // fragments that are already attached.
            offscreenPageLimit = 5
            adapter = pagerAdapter
        }
        tabs.apply {
            // setupWithViewPager rebuilds the tabs from the pager, so the custom views have to be
            // set after this call.
            setupWithViewPager(activity_root_view_pager)

            val layoutInflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Home is the page shown first, so its animation starts on its last frame (progress
            // 1.0) to look selected; the other tabs start at frame 0.
            getTabAt(0)?.setCustomView(
                createLottieTab(layoutInflater, R.raw.tab_home, Tab.Home, progress = 1.0f)
            )
            getTabAt(3)?.setCustomView(
                createLottieTab(layoutInflater, R.raw.tab_my_page, Tab.MyPage)
            )
            getTabAt(2)?.setCustomView(createWesterTab(layoutInflater))
            getTabAt(1)?.setCustomView(createLottieTab(layoutInflater, R.raw.tab_coupon, Tab.Coupon))
            getTabAt(4)?.setCustomView(
                createLottieTab(layoutInflater, R.raw.tab_go_good_deal, Tab.GoGoodDeal)
            )

            // The centre tab is opened through its own button, not by tab selection
            val tabStrip = getChildAt(0) as? LinearLayout
            // Child 0 of the TabLayout is its tab strip and child 2 is the centre tab's own view.
            // enableTabs below only enables the custom views, so this tab view stays disabled and
            // selection goes through the circle's click listener.
            val wespoTab = tabStrip?.getChildAt(2)
            wespoTab?.isEnabled = false
            enableTabs()

            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                // Stops the animation and rewinds it to its first frame, so the next selection
                // plays it from the start.
                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    val animationView: LottieAnimationView? =
                        tab?.customView?.findViewById(R.id.tabAnimationView)
                    animationView?.pauseAnimation()
                    animationView?.progress = 0.0f
                }

                // Every tab change hides the FABs and the expiring-points banner. They come back
                // only through animateBottomBar and updateExpiringPointsVisibility.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // The tag is set by createLottieTab. The centre tab gets no tag, so this check
                    // only matches the coupon tab.
                    if (tab?.customView?.tag == Tab.Coupon) {
                        AnalyticsLogger.logCouponTabSelected()
                    }
                    val animationView: LottieAnimationView? =
                        tab?.customView?.findViewById(R.id.tabAnimationView)
                    animationView?.playAnimation()

                    animateBottomBar(false)
                    updateExpiringPointsVisibility(false)
                }
            })
        }
        // The centre button logs a page-specific event (pages 1, 3 and 4 only) and then, like the
        // expiring-points text below, goes through hideWesterBalloon, which loads the status
        // screen.
        fab_button.setOnClickListener {
            when (activity_root_view_pager.currentItem) {
                1 -> AnalyticsLogger.logFabTapOnCoupon()
                3 -> AnalyticsLogger.logFabTapOnMyPage()
                4 -> AnalyticsLogger.logFabTapOnGoGoodDeal()
            }
            hideWesterBalloon()
        }
        expiring_point_text.setOnClickListener {
            AnalyticsLogger.logExpiringPointTap()
            hideWesterBalloon()
        }
        val reward = reward_coin_animation
        // When the coin animation ends, this listener and the one added below both run: the dim
        // starts a 500 ms fade-out and is also set GONE after a 500 ms delay.
        reward.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                reward_coin_animation_dim.postDelayed(
                    { reward_coin_animation_dim.visibility = View.GONE },
                    500
                )
            }
        })
        // Closing the tab-bar coach records the retention state in the home view model before
        // hiding it, the same way a MyPage tab click does.
        coach_tab_bar_close.setOnClickListener {
            homeViewModel.setRetentionState(true)
            coach_tab_bar.visibility = View.GONE
        }
        reward.addAnimatorListener(
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    val rewardDim = reward_coin_animation_dim
                    val fadeOut = AlphaAnimation(1.0f, 0.0f).apply {
                        duration = 500
                        fillAfter = false
                        setAnimationListener(HideOnAnimationEndListener(this@RootActivity))
                    }
                    rewardDim.startAnimation(fadeOut)
                }
            }
        )
    }

    /**
     * The view is inflated without a parent, which is why InflateParams is suppressed, so its
     * layout params are set here. The Tab tag is how the click and selection listeners recognise
     * it.
     */
    @SuppressLint("InflateParams")
    private fun createLottieTab(
        inf: LayoutInflater,
        @RawRes resId: Int,
        tab: Tab,
        progress: Float = 0.0f
    ): View {
        return inf.inflate(R.layout.view_tab, null).apply {
            layoutParams = TableLayout.LayoutParams(
                TableLayout.LayoutParams.FILL_PARENT,
                TableLayout.LayoutParams.FILL_PARENT
            )
            val animationView = findViewById<LottieAnimationView>(R.id.tabAnimationView)
            animationView.setAnimation(resId)
            animationView.progress = progress
            tag = tab
        }
    }

    /**
     * This view gets no tag, so the tag checks in enableTabs and onTabSelected never match it.
     * Logging for the centre tab happens in this circle's own listener.
     */
    @SuppressLint("InflateParams")
    private fun createWesterTab(inf: LayoutInflater): View {
        return inf.inflate(R.layout.view_tab_wespo, null).apply {
            layoutParams = TableLayout.LayoutParams(
                TableLayout.LayoutParams.FILL_PARENT,
                TableLayout.LayoutParams.FILL_PARENT
            )
            findViewById<View>(R.id.tab_circle)?.setOnClickListener {
                Tab.Wester.logTabChange()
                hideWesterBalloon()
            }
        }
    }

    /**
     * Hides the tab-bar coach and asks for the status info. The westerInfo observer then opens
     * WesterStatusActivity, so every caller of this method ends on that screen.
     */
    private fun hideWesterBalloon() {
        coach_tab_bar.visibility = View.INVISIBLE
        westerStatusViewModel.fetchWesterInfo()
    }

    /**
     * Each view model is obtained for this activity, observed with the activity as lifecycle
     * owner, and stored in its lateinit field through also.
     */
    private fun observeViewModels() {
        HomeViewModel.getInstanceFromActivity(this).apply {
            // A null id is skipped; otherwise it is passed to the beacon SDK as the user-id custom
            // parameter.
            this.westerIdView.observe(this@RootActivity) {
                it ?: return@observe

                AIBeaconManager.sharedInstance()
                    .setCustomParameter(getString(R.string.ai_beacon_parameter_key_user_id), it)
            }
            // Pairs of coupon id and coupon info switch to the coupon page (index 1) and lay the
            // coupon detail over it in the cover container.
            this.couponResultView.observe(this@RootActivity) {
                val couponId = it.first
                val couponInfo = it.second
                activity_root_view_pager.setCurrentItem(1, true)
                showCoverFragment(CouponDetailFragment.newInstanceWithCoupons(Pair(couponId, couponInfo)))
            }
            this.getCardDataListLiveData().observe(this@RootActivity) {
                openCardSelect(it)
            }
            // The home prompt's "register" asks for the card list, which opens the card selection.
            this.getAddCardListPageLiveData().observe(this@RootActivity) {
                this.loadAddCardList()
            }
            // Each home event opens its reward screen with request code 11000. A RESULT_OK for
            // that code reloads the home info in onActivityResult. Other events are ignored.
            this.getHomeEventLiveData().observe(this@RootActivity) {
                when (it) {
                    HomeViewModel.HomeEvent.Exchange -> {
                        RewardRootActivity.launchExchange(this@RootActivity, 11000)
                        overridePendingTransition(
                            R.anim.activity_slide_in_top,
                            R.anim.activity_slide_out_top
                        )
                    }

                    HomeViewModel.HomeEvent.Retained -> {
                        RewardRootActivity.launchRetained(this@RootActivity, 11000)
                        overridePendingTransition(
                            R.anim.activity_slide_in_top,
                            R.anim.activity_slide_out_top
                        )
                    }

                    HomeViewModel.HomeEvent.DepositVariation -> {
                        RewardRootActivity.launchDepositVariationList(this@RootActivity, 11000)
                        overridePendingTransition(
                            R.anim.activity_slide_in_top,
                            R.anim.activity_slide_out_top
                        )
                    }

                    else -> Unit
                }
            }
            // Only on API 33 and above: notification permission is requested with code 10000, and
            // the result handler continues to requestBluetoothSetup. If it is already granted,
            // Bluetooth setup starts at once. On older versions this event does nothing.
            this.portaCubeDialogFlagView.observe(this@RootActivity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(
                            this@RootActivity,
                            Manifest.permission.POST_NOTIFICATIONS
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        requestPermissions(
                            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                            10000
                        )
                    } else {
                        requestBluetoothSetup()
                    }
                }
            }
            this.shouldShowDialogFlagView.observe(this@RootActivity) {
                requestBluetoothSetup()
            }
            // When true and the centre tab view exists, a coaching overlay is shown cut out around
            // it. Tapping the overlay opens the status screen, and tapping its background records
            // the reward state and updates the flag, the same steps the false branch takes at
            // once. Both branches reload the home info.
            this.getHasDepositFlag().observe(this@RootActivity) { should ->
                if (should) {
                    val tabCustomView = tabs.getTabAt(2)?.customView
                    if (tabCustomView != null) {
                        val view = homeCoaching
                        view.setClipPositionView(tabCustomView)
                        view.setOnClickListener {
                            hideWesterBalloon()
                        }
                        view.setBackgroundClickListener {
                            this.setRewardState(true)
                            this.updatePortaCubeFlag()
                        }
                        view.visibility = View.VISIBLE
                    }
                } else {
                    this.setRewardState(true)
                    this.updatePortaCubeFlag()
                }
                this.loadHomeInfo(true)
            }
            this.getTabBarInfo().observe(this@RootActivity) {
                applyTabBarInfo(it)
            }
            // A null or empty URL is skipped; otherwise it is opened through openUrl.
            this.getWesterUserSettingUrlState().observe(this@RootActivity) {
                if (!it.isNullOrEmpty()) {
                    openUrl(it)
                }
            }
            // Opens the reward screen with code 10000. Its RESULT_OK carries the earned points,
            // which onActivityResult shows in a positive snackbar.
            this.homeInfoTriggerView.observe(this@RootActivity) {
                RewardActivity.start(this@RootActivity, it, 10000)
                overridePendingTransition(R.anim.activity_slide_in_top, R.anim.activity_slide_out_top)
            }
            // The triple's first value picks the path: true loads the register reward info using
            // the third value, false opens mail-address input with the second. In both cases an
            // open drawer is closed.
            this.getOnetimePasswordInfo().observe(this@RootActivity) {
                if (it.first) {
                    this.loadRegisterRewardInfo(it.third)
                } else {
                    InputMailAddressActivity.start(this@RootActivity, it.second)
                    overridePendingTransition(
                        R.anim.activity_slide_in_top,
                        R.anim.activity_slide_out_top
                    )
                }
                drawer_layout.let {
                    if (it.isDrawerOpen(GravityCompat.START)) {
                        it.closeDrawer(GravityCompat.START)
                    }
                }
            }
            // The user counts as registered unless the status is one of the two dummy states. A
            // missing status falls back to DummyId, so for example a null userStatusView opens the
            // registration screen with registered = false.
            getRegisteredUserResultHolder.observe(this@RootActivity) {
                val screen =
                    if (it.third) AnalyticsLogger.ScreenName.Account else AnalyticsLogger.ScreenName.RewardDialog
                AnalyticsLogger.trackAccountRegisterTransition(
                    screen
                )

                val status = this.userStatusView.value ?: UserStatus.DummyId
                val registered =
                    status != UserStatus.DummyId && status != UserStatus.DummyIdRegisteredBirthday
                RegisterUserInfoActivity.start(
                    this@RootActivity,
                    registered,
                    it.second,
                    it.first
                )
                overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
            }
            this.getWesterUserSettingUrlLiveData().observe(this@RootActivity) {
                openUrl(it)
            }
            // After deletion the launcher badge notification is cancelled, the shortcut reverts to
            // the splash barcode one, and the app goes back to TopActivity, finishing this screen.
            this.deleteResultView.observe(this@RootActivity) {
                updateNotificationBadge(0)
                ShortcutHelper.addShortcut(
                    this@RootActivity,
                    ShortcutHelper.ShortcutType.SplashBarcodeShortcut
                )
                TopActivity.start(this@RootActivity)
                overridePendingTransition(R.anim.activity_slide_in_top, R.anim.activity_slide_out_top)
                finish()
            }
            // A null value is skipped; true shows the coach above the MyPage tab, false removes
            // it.
            this.getHasReward().observe(this@RootActivity) {
                it ?: return@observe
                if (it)
                    showTabBarCoach()
                else
                    coach_tab_bar.visibility = View.GONE
            }
        }.also {
            homeViewModel = it
        }
        WesterStatusViewModel.obtain(this).apply {
            // A null info is skipped. Otherwise the status screen opens with request code 9000,
            // and its result may ask for card selection or the coupon list.
            this.westerInfo.observe(this@RootActivity) {
                it ?: return@observe
                WesterStatusActivity.start(
                    this@RootActivity,
                    it,
                    homeViewModel.getHomeOriginatorId(),
                    9000
                )
                overridePendingTransition(
                    R.anim.activity_slide_in_top,
                    R.anim.activity_slide_out_top
                )
            }
            // The state's second value is the load state. Timeout and the 500, 503 and 429
            // statuses show the full-screen maintenance dialog; any other failure goes to the
            // common error handler.
            this.state.observe(this@RootActivity) {
                when (val lState = it.second) {
                    BaseViewModel.LoadState.Loading -> showLoading()
                    BaseViewModel.LoadState.Success -> hideProgress()
                    is BaseViewModel.LoadState.LoadFailure -> {
                        hideProgress()
                        val cause = lState.cause
                        if (cause is ApiException) {
                            when (cause.status) {
                                is ApiStatus.RequestTimeout,
                                is ApiStatus.Status500Code0,
                                is ApiStatus.Status503Code0,
                                is ApiStatus.Status429Code0 -> {
                                    MaintenanceDialog.newInstance()
                                        .show(supportFragmentManager, "FullScreenDialogBaseFragment")
                                }

                                else -> handleCommonError(cause)
                            }
                        } else {
                            handleCommonError(cause)
                        }
                    }

                    BaseViewModel.LoadState.Idle -> Unit
                }
            }
        }.also {
            westerStatusViewModel = it
        }
        TopViewModel.obtain(this).apply {
            this.loginUriLive.observe(this@RootActivity) {
                openCustomTab(it)
            }
        }.also {
            topViewModel = it
        }
        // Both of these view models share handleViewEvent, which ignores Status200Code41 failures.
        UpdateNicknameViewModel.obtain(this).apply {
            this.observeLoadStateInActivity(this@RootActivity) {
                handleViewEvent(it)
            }
        }.also {
            updateNicknameViewModel = it
        }
        InputCardInfoViewModel.obtain(this).apply {
            this.observeLoadStateInActivity(this@RootActivity) {
                handleViewEvent(it)
            }
        }.also {
            inputCardInfoViewModel = it
        }
        // These two view models have no observers here; they are stored so the floating buttons
        // can scroll their pages and the GoGoodDeal tab can call checkFirstLaunch.
        CouponListViewModel.getInstance(this).let {
            couponListViewModel = it
        }
        GoGoodDealViewModel.getViewModel(this).let {
            goGoodDealViewModel = it
        }
        // Runs a three-step MyPage coaching flow on one overlay. Step 1 cuts out around the reward
        // card and header, and a tap requests a page reset. pageResetSignal shows step 2 on the
        // exchange button, whose tap requests a balloon close. balloonCloseSignal shows step 3 on
        // the retained button, whose tap sets option A and updates showBalloon. Each step replaces
        // the tap listener.
        MyPageViewModel.getInstance(this).apply {
            this.showBalloon.observe(this@RootActivity) {
                it ?: return@observe
                if (it) {
                    val coach = my_page_coaching
                    coach.setShowStep(MyPageRewardCoachingView.CoachingStep.Step1)
                    coach.setClipPositionViews(
                        listOf<ViewGroup>(
                            my_page_reward_card,
                            navRewardHeader
                        )
                    )
                    coach.setOnClickListener {
                        myPageViewModel.requestPageReset()
                    }
                    coach.visibility = View.VISIBLE
                }
            }
            this.pageResetSignal.observe(this@RootActivity) {
                val coach = my_page_coaching
                coach.setShowStep(MyPageRewardCoachingView.CoachingStep.Step2)
                coach.setClipPositionView(my_page_exchange_reword_button)
                coach.setOnClickListener {
                    myPageViewModel.requestBalloonClose()
                }
                coach.visibility = View.VISIBLE
            }
            this.balloonCloseSignal.observe(this@RootActivity) {
                val coach = my_page_coaching
                coach.setShowStep(MyPageRewardCoachingView.CoachingStep.Step3)
                coach.setClipPositionView(my_page_retained_reword_button)
                coach.setOnClickListener {
                    this.setOptionA(true)
                    this.updateShowBalloon()
                }
                coach.visibility = View.VISIBLE
            }
        }.also {
            myPageViewModel = it
        }
    }

    /**
     * Returns early when the current density equals DENSITY_DEVICE_STABLE, that is when the
     * display size has not been changed from the device default. Otherwise the reward animation
     * views are resized from dimension resources through the setSizeRes, setLayoutSizeRes,
     * setPaddingRes and setMarginRes helpers.
     */
    private fun applyRewardAnimationSizes() {
        val densityDpi = resources.displayMetrics.densityDpi
        if (densityDpi == DisplayMetrics.DENSITY_DEVICE_STABLE) return

        reward_coin_animation.apply {
            setSizeRes(R.dimen.width_reward_animation, R.dimen.height_reward_animation)
        }
        reward_coin_animation_space.apply {
            setLayoutSizeRes(heightRes = R.dimen.height_reward_animation_space)
        }
        reward_coin_animation_bubble.apply {
            setLayoutSizeRes(heightRes = R.dimen.height_reward_animation_babble)
            setPaddingRes(leftRes = R.dimen.padding_12dp, rightRes = R.dimen.padding_12dp)
        }
        rewardCheck.apply {
            setLayoutSizeRes(heightRes = R.dimen.font_size_24dp)
            setMarginRes(leftRes = R.dimen.margin_2dp)
        }
        reward_coin_count.apply {
            setLayoutSizeRes(heightRes = R.dimen.font_size_24dp)
        }
        reward_yen.apply {
            setSizeRes(R.dimen.icon_size_24dp, R.dimen.icon_size_24dp)
        }
        reward_coin_animation_triangle.apply {
            setSizeRes(
                R.dimen.width_reward_animation_triangle,
                R.dimen.height_reward_animation_triangle
            )
        }
    }

    /**
     * A running instance brought forward by startWithTags lands here. Only the coupon hash tag is
     * acted on, and only when no general hash tag came with it: startWithTags(context,
     * couponHashTag = "x") opens the coupon list filtered by "x".
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        intent ?: return

        val hashTag = intent.getStringExtra("key_hash_tag")
        intent.getBooleanExtra("key_is_bookmark_state_change", false)
        val hashTagFromCoupon = intent.getStringExtra("key_coupon_hash_tag")
        if (null == hashTag && hashTagFromCoupon != null) {
            showCouponList(hashTagFromCoupon)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_root)

        updateShortcut()

        applyWindowInsets()

        // Locked closed, so swipe gestures cannot open the drawer.
        drawer_layout.apply {
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }

        // Must come before setupTabs, whose listeners and enableTabs call the view models these
        // observers assign.
        observeViewModels()
        applyRewardAnimationSizes()
        setupTabs()

        // If the location prompt has already been shown and every needed permission is held,
        // Bluetooth setup starts without asking again.
        if (AppPrefs.isShowLocationPermissionPromoteDialog
            && hasBluetoothPermissions()
        ) {
            requestBluetoothSetup()
        }

        // A shared coupon link is used once: the stored URL is cleared before parsing, so a URL
        // that fails to parse is not tried again on the next start.
        val sharedCouponUrl = AppPrefs.sharedCouponUrl
        if (sharedCouponUrl != null) {
            AppPrefs.sharedCouponUrl = null

            val url = Uri.parse(sharedCouponUrl)
            // Takes the run of digits at the end of the path, so "/coupon/123" gives 123. A path
            // with no trailing digits, or digits too large for an Int, makes couponId null and
            // onCreate returns here, its last step.
            val result = Regex("(?=.*?\\d)\\d+$").find(url.path.toString())
            val couponId =
                result?.value?.toIntOrNull()
                    ?: return
            homeViewModel.loadCouponInfo(couponId, ReadTriggerType.Share)
        }
    }

    /** The tab badges follow get_tab_bar_info each time Root shows. */
    override fun onResume() {
        super.onResume()
        homeViewModel.getTabBarInfoPage()
    }

    /**
     * Code 0 comes from requestBluetoothSetup. When the SDK check passes and every permission was
     * granted, setup runs again and can now start monitoring or ask to enable Bluetooth. Whether
     * or not it was granted, the prompt flags are set and the open home dialogs are dismissed, as
     * in the Unsupported branch.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            0 -> {
                if (AIBeaconManager.checkPermissionsGranted(
                        0,
                        permissions,
                        grantResults
                    ) &&
                    grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                ) {
                    requestBluetoothSetup()
                } else {
                    Logger.debug("[RootActivity] AIBeacon required permission not granted.")
                }
                AppPrefs.run {
                    isFromAccountCreate = false
                    isShowPushNotificationPromoteDialog = true
                    isShowLocationPermissionPromoteDialog = true
                }
                homeViewModel.toggleRetention()
                homeViewModel.getRegisterDialogLiveData().value?.dismiss()
                homeViewModel.getDialogLiveData().value?.dismiss()
            }

            // Code 10000 comes from the notification permission request. When granted, push is
            // turned on and the Firebase token is sent asynchronously; for a user coming from
            // account creation the push setting is also initialised. Bluetooth setup follows
            // either way.
            10000 -> {
                val grantResult = grantResults.getOrNull(0)
                if (grantResult != null && grantResult == PackageManager.PERMISSION_GRANTED) {
                    MailMagazineRepository().setPushEnabled(true)
                    FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            homeViewModel.registerPushToken(task.result)
                        }
                    }
                    if (AppPrefs.isFromAccountCreate) {
                        homeViewModel.initializedPushSetting()
                    }
                }
                requestBluetoothSetup()
                AppPrefs.run {
                    isShowPushNotificationPromoteDialog = true
                }
            }

            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Both location permissions are always needed. On API 31 and above BLUETOOTH_SCAN and
     * BLUETOOTH_CONNECT are also needed, so on API 30 a device with location granted passes, while
     * on API 31 it also needs both Bluetooth permissions.
     */
    private fun hasBluetoothPermissions(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED
        ) {
            return false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * BluetoothManager.adapter is null on devices without Bluetooth, which maps to Unsupported.
     */
    private fun getBluetoothState(): BluetoothState {
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val adapter = bluetoothManager.adapter ?: return BluetoothState.Unsupported

        return if (adapter.isEnabled) {
            BluetoothState.Enabled
        } else {
            BluetoothState.Disabled
        }
    }

    /**
     * Unsupported marks the prompts as done, dismisses the dialogs and stops. Enabled with all
     * permissions starts beacon monitoring. Disabled, when the enable request may be made, opens
     * the system enable dialog with code 13000, and RESULT_OK re-enters here. Any other case falls
     * through to a permission request with code 0: for example Bluetooth enabled but location
     * denied asks for location, plus scan and connect on API 31 and above.
     */
    @Suppress("DEPRECATION")
    fun requestBluetoothSetup() {
        when (getBluetoothState()) {
            BluetoothState.Unsupported -> {
                AppPrefs.run {
                    isFromAccountCreate = false
                    isShowPushNotificationPromoteDialog = true
                    isShowLocationPermissionPromoteDialog = true
                }
                homeViewModel.toggleRetention()
                homeViewModel.getRegisterDialogLiveData().value?.dismiss()
                homeViewModel.getDialogLiveData().value?.dismiss()
                return
            }

            BluetoothState.Enabled -> {
                if (hasBluetoothPermissions()) {
                    AIBeaconManager.sharedInstance().startAiBeaconMonitoring()
                    return
                }
            }

            BluetoothState.Disabled -> {
                val canAskToEnable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) ==
                        PackageManager.PERMISSION_GRANTED
                } else {
                    hasBluetoothPermissions()
                }
                if (canAskToEnable) {
                    startActivityForResult(
                        Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                        13000
                    )
                    return
                }
            }
        }
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        requestPermissions(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissions + Manifest.permission.BLUETOOTH_SCAN + Manifest.permission.BLUETOOTH_CONNECT
            } else {
                permissions
            },
            0
        )
    }

    /**
     * With the drawer open, Back is always consumed: the drawer's fragment may handle it,
     * otherwise the drawer closes. Without the drawer, the current page fragment decides, and
     * false is returned when there is no such fragment or it does not handle Back.
     */
    override fun shouldBlockFinish(): Boolean {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            val drawerFragment =
                supportFragmentManager.findFragmentById(R.id.drawerNavigationView) as? BaseFragment
            if (drawerFragment == null || !drawerFragment.onBackPressed()) {
                drawer_layout.closeDrawer(GravityCompat.START)
                return true
            }
            return true
        }
        val selectedFragment =
            (activity_root_view_pager.run {
                // instantiateItem returns the fragment the pager already holds for the current
                // index, which is how the visible page is found.
                adapter?.instantiateItem(this, currentItem)
            } as? BaseFragment)
        return selectedFragment?.onBackPressed() ?: false
    }

    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // 6000 shows a snackbar from the result. The state defaults to Negative and the
            // message to an empty string when missing. API 33 uses the typed getSerializableExtra
            // overload.
            6000 -> {
                if (resultCode == RESULT_OK && data != null) {
                    val msg = data.getStringExtra("extra_snackbar_msg") ?: ""
                    val snackbarState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        data.getSerializableExtra("extra_snackbar_state", SnackbarState::class.java)
                    } else {
                        data.getSerializableExtra("extra_snackbar_state") as? SnackbarState
                    }
                    showSnackbar(snackbarState ?: SnackbarState.Negative, msg)
                }
            }

            // 7000 clears the coupon entry (index 1) in the cached tab-bar data when the result
            // carries keyReadCoupon.
            7000 -> {
                if (resultCode == RESULT_OK && data != null && data.hasExtra("keyReadCoupon")) {
                    data.getBooleanExtra("keyReadCoupon", false)
                    clearBadgeAt(1)
                }
            }

            // 9000 comes from the status screen: a card list opens card selection; otherwise
            // keyMoveCouponList logs the banner source and opens the coupon list.
            9000 -> {
                if (resultCode == RESULT_OK && data != null) {
                    if (data.hasExtra("keyAddCardList")) {
                        val addCardList =
                            data.getSerializableExtra("keyAddCardList") as? List<ListCardData.CardData>
                        openCardSelect(addCardList)
                    } else if (data.hasExtra("keyMoveCouponList")) {
                        AnalyticsLogger.logCouponListTransition(AnalyticsLogger.BannerSource.CardInfoBanner)
                        showCouponList()
                    }
                }
            }

            10000 -> {
                if (resultCode == RESULT_OK && data != null && data.hasExtra("rewardPointKey")) {
                    val rewardPoint = data.getIntExtra("rewardPointKey", 0)
                    val msg = getString(R.string.home_get_reward_message, rewardPoint)
                    showSnackbar(SnackbarState.Positive, msg)
                }
            }

            // 11000 comes from the reward screens opened for home events; a RESULT_OK reloads the
            // home info.
            11000 -> {
                if (resultCode == RESULT_OK) {
                    homeViewModel.loadHomeInfo(false)
                }
            }

            // 13000 comes from the system enable-Bluetooth dialog. On RESULT_OK setup runs again
            // and now takes the Enabled branch.
            13000 -> {
                if (resultCode == RESULT_OK) {
                    requestBluetoothSetup()
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Dialog positive clicks go first to the drawer fragment while the drawer is open, then to the
     * current page fragment, and fall back to the base handler when neither consumes them.
     */
    override fun onPositiveClick(requestCode: Int) {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            val drawerNavigationViewFragment =
                supportFragmentManager.findFragmentById(R.id.drawerNavigationView)
                    as? BaseFragment
            if (drawerNavigationViewFragment != null && drawerNavigationViewFragment.onPositiveClick(requestCode)) {
                return
            }
        }

        val selectedFragment =
            activity_root_view_pager.run {
                adapter?.instantiateItem(this, currentItem)
            }
        if (selectedFragment is BaseFragment) {
            if (!selectedFragment.onPositiveClick(requestCode)) {
                super.onPositiveClick(requestCode)
            }
        } else {
            super.onPositiveClick(requestCode)
        }
    }

    fun showHome() {
        animateTabBarVisibility(true)
        activity_root_view_pager.setCurrentItem(0, true)
    }

    /**
     * A null shop name does nothing. The search is handed to the home fragment before the pager
     * switches to page 0.
     */
    fun showHomeSearch(shopName: String?) {
        shopName ?: return
        activity_root_view_pager.let {
            val homeFragment = (it.adapter?.instantiateItem(it, 0) as? HomeFragment)
            homeFragment?.searchShop(shopName)
            it.setCurrentItem(0, true)
        }
    }

    /**
     * Hides the tab-bar coach, shows the tab bar and switches to the coupon page. A null or empty
     * tag leaves the list filter unchanged.
     */
    fun showCouponList(hashTagFromIntent: String? = null) {
        coach_tab_bar.visibility = View.INVISIBLE
        animateTabBarVisibility(true)
        activity_root_view_pager.setCurrentItem(1, true)
        if (!hashTagFromIntent.isNullOrEmpty()) {
            activity_root_view_pager.let {
                val couponListFragment = it.adapter?.instantiateItem(it, 1) as? CouponListFragment
                couponListFragment?.onFilterTagSelected(hashTagFromIntent)
            }
        }
    }

    /**
     * Records the retention state and hides the coach, the same as a MyPage tab click, before
     * switching to page 3.
     */
    fun showMyPage() {
        homeViewModel.setRetentionState(true)
        coach_tab_bar.visibility = View.INVISIBLE
        animateTabBarVisibility(true)
        activity_root_view_pager.setCurrentItem(3, true)
    }

    /**
     * The larger of the 24dp padding and the system bottom inset. Below API 30 the inset is 0, so
     * the padding is used. With a 132 px inset and a 72 px padding (24dp at 3x), the result is
     * 132. It is the default top padding for showCoverFragment.
     */
    val bottomPadding: Int get() {
        val defaultPadding = resources.getDimensionPixelSize(R.dimen.padding_24dp)
        val deviceBottomInset = safeAreaInnerBottomHeightReal()
        return if (deviceBottomInset >= defaultPadding) deviceBottomInset else defaultPadding
    }

    /**
     * measuredHeight is 0 until the content has been measured at least once.
     */
    fun getContentHeight(): Int {
        return content.measuredHeight
    }

    val drawerLayout: DrawerLayout get() {
        return drawer_layout
    }

    /**
     * Sets a click listener on each tab's custom view. It logs tagged tabs; MyPage records
     * retention and hides the coach; every tab except Home hides the coach; GoGoodDeal calls
     * checkFirstLaunch. Then the tab is selected, which runs onTabSelected.
     */
    fun enableTabs() {
        for (i in 0 until tabs.tabCount) {
            val tab = tabs.getTabAt(i)
            val view = tab?.customView
            view?.isEnabled = true
            view?.setOnClickListener {
                if (it.tag is Tab) {
                    (it.tag as Tab).logTabChange()
                }
                if (it.tag == Tab.MyPage) {
                    homeViewModel.setRetentionState(true)
                    coach_tab_bar.visibility = View.INVISIBLE
                } else if (it.tag != Tab.Home) {
                    coach_tab_bar.visibility = View.INVISIBLE
                }
                if (it.tag == Tab.GoGoodDeal) {
                    goGoodDealViewModel.checkFirstLaunch()
                }
                tab.select()
            }
        }
    }

    /**
     * Removes the click listeners and disables the custom views; enableTabs restores both.
     */
    fun disableTabs() {
        for (i in 0 until tabs.tabCount) {
            val view = tabs.getTabAt(i)?.customView
            view?.setOnClickListener(null)
            view?.isEnabled = false
        }
    }

    /**
     * Clears the cached flag for the tab at index through updateBadge. Only indices 0 and 1 have
     * an effect.
     */
    fun clearBadgeAt(index: Int) {
        updateBadge(index, false)
    }

    /**
     * Routes through updateBadge with show = true; for index 0 the count is subtracted from the
     * cached unread notification count.
     */
    fun showBadgeAt(index: Int, count: Int) {
        updateBadge(index, true, count)
    }

    /**
     * INVISIBLE keeps the badge's layout space, so the tab content does not shift when the badge
     * appears or disappears.
     */
    fun hideTabBadge(index: Int) {
        val tab = tabs.getTabAt(index)
        tab?.customView?.findViewById<View>(R.id.tabBadgeView)?.let {
            it.visibility = View.INVISIBLE
        }
    }

    fun showTabBadge(index: Int) {
        val tab = tabs.getTabAt(index)
        tab?.customView?.findViewById<View>(R.id.tabBadgeView)?.let {
            it.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing until tabBarInfo has arrived and for indices other than 0 and 1. Index 0 with
     * unread count 5: showBadgeAt(0, 2) leaves 3 and updates the launcher notification to 3;
     * clearBadgeAt(0) sets 0, which cancels it. Index 1 only sets hasUnreadCoupon.
     */
    private fun updateBadge(index: Int, show: Boolean, badgeCount: Int = 0) {
        when (index) {
            0 -> tabBarInfo?.apply {
                this.hasUnreadNotifications = show
                if (show) {
                    this.unreadNotificationCount = this.unreadNotificationCount - badgeCount
                } else {
                    this.unreadNotificationCount = 0
                }
                updateNotificationBadge(this.unreadNotificationCount)
            }

            1 -> tabBarInfo?.apply {
                this.hasUnreadCoupon = show
            }
        }
    }

    /**
     * Caches the data and refreshes the screen from it. The expiring-points banner shows only on
     * page 0. Badges: unread notifications on tab 3, unread coupons on tab 1, unreadOtokuNiGo on
     * tab 4. The unread count also drives the launcher notification. A null tabBarInfo clears the
     * cache and leaves the views as they are.
     */
    private fun applyTabBarInfo(info: TabBarInfo) {
        tabBarInfo = info.tabBarInfo

        info.tabBarInfo?.apply {
            this@RootActivity.hasExpiringPoints = this.hasExpiringPoints
            val isHome = activity_root_view_pager.currentItem == 0
            expiring_point_group.visibility =
                if (!this@RootActivity.hasExpiringPoints || !isHome) View.GONE else View.VISIBLE
            if (this.hasUnreadNotifications) {
                showTabBadge(3)
            } else {
                hideTabBadge(3)
            }
            if (this.hasUnreadCoupon) {
                showTabBadge(1)
            } else {
                hideTabBadge(1)
            }
            if (this.unreadOtokuNiGo) {
                showTabBadge(4)
            } else {
                hideTabBadge(4)
            }
            updateNotificationBadge(this.unreadNotificationCount)
        }
    }

    /**
     * A null state is ignored. Status200Code41 failures only hide the progress indicator; every
     * other failure also goes to the common error handler.
     */
    private fun handleViewEvent(loadState: BaseViewModel.LoadState?) {
        loadState ?: return
        when (loadState) {
            is BaseViewModel.LoadState.Loading -> showLoading()

            is BaseViewModel.LoadState.Success -> hideProgress()

            is BaseViewModel.LoadState.LoadFailure -> {
                hideProgress()
                val cause =
                    loadState.cause
                if (cause is ApiException) {
                    when (cause.status) {
                        is ApiStatus.Status200Code41 -> Unit

                        else -> super.handleCommonError(cause)
                    }
                } else {
                    super.handleCommonError(cause)
                }
            }

            is BaseViewModel.LoadState.Idle -> Unit
        }
    }

    /**
     * Creates the minimum-importance channel on each call; creating a channel that already exists
     * does not replace its settings. A count above 0 posts a silent notification whose number the
     * launcher can show as a badge. The fixed tag and the id Int.MAX_VALUE mean each call replaces
     * or cancels that one notification.
     */
    private fun updateNotificationBadge(count: Int) {
        val channelID =
            getString(R.string.service_info_notification_channel_id)
        val channelName =
            getString(R.string.service_info_notification_channel_name)
        val tag = getString(R.string.service_info_notification_channel_tag)

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.createNotificationChannel(
            NotificationChannel(
                channelID,
                channelName,
                NotificationManager.IMPORTANCE_MIN
            ).apply {
                setShowBadge(true)
                enableLights(false)
                enableVibration(false)
            }
        )

        if (count > 0) {
            notificationManager.notify(
                tag, Int.MAX_VALUE, NotificationCompat.Builder(this, channelID)
                    .setContentTitle(getString(R.string.service_info_notification_channel_title))
                    .setContentText(getString(R.string.empty))
                    .setSmallIcon(R.mipmap.ic_status_notify)
                    .setNumber(count)
                    .setNotificationSilent()
                    .setAutoCancel(false)
                    .build()
            )
        } else {
            notificationManager.cancel(tag, Int.MAX_VALUE)
        }
    }

    /**
     * Opens card selection with the given list, which may be null, sliding in from the top.
     */
    private fun openCardSelect(cardList: List<ListCardData.CardData>?) {
        RegisterCardSelectActivity.start(this, cardList, true, false, null)
        overridePendingTransition(R.anim.activity_slide_in_top, R.anim.activity_slide_out_top)
    }

    /**
     * Moves fab_right_button by animating its top margin between 0 and the offset (tab-bar height
     * plus the scroll-up size). With 56 px and 48 px, showing runs from 104 to 0, sliding the
     * button up into view; hiding runs from 0 to 104 and then sets it GONE. Elevation is 0 during
     * the run and restored at the end.
     */
    private fun animateScrollUp(isShown: Boolean) {
        scrollUpAnimating = true
        val isShownFloat: Float = if (isShown) 1F else 0F
        val isShownReverseFloat: Float = if (!isShown) 1F else 0F
        val bottomMargin = resources.getDimensionPixelSize(R.dimen.height_tab_bar) +
                resources.getDimensionPixelSize(R.dimen.home_scroll_up_size)
        val fadeInValueAnimator =
            ValueAnimator.ofFloat(isShownFloat, isShownReverseFloat).apply {
                duration = 150
                addUpdateListener { valueAnimator ->
                    val topMargin = abs(bottomMargin * (valueAnimator.animatedValue as Float)).toInt()
                    fab_right_button.let { view ->
                        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                            params.topMargin = topMargin
                            view.layoutParams = params
                        }
                    }
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(p0: Animator) {
                    }

                    // ValueAnimator.cancel calls onAnimationCancel and then onAnimationEnd, so a
                    // cancelled hide still ends with the button GONE and its elevation restored.
                    override fun onAnimationEnd(p0: Animator) {
                        val shadowSize =
                            resources.getDimensionPixelSize(R.dimen.elevation_button_shadow_long)
                                .toFloat()
                        fab_right_button.elevation = shadowSize
                        if (!isShown) {
                            fab_right_button.visibility = View.GONE
                        }
                        scrollUpAnimating = false
                        pendingAnimation = null
                    }

                    override fun onAnimationCancel(p0: Animator) {
                        scrollUpAnimating = false
                        pendingAnimation = null
                    }

                    override fun onAnimationStart(animator: Animator) {
                        fab_right_button.elevation = 0.0f
                        if (isShown) {
                            fab_right_button.let { view ->
                                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                                    params.topMargin = bottomMargin
                                    view.layoutParams = params
                                }
                                view.visibility = View.VISIBLE
                            }
                        }
                        scrollUpAnimating = true
                    }
                })
            }
        fadeInValueAnimator.start()
        // Recorded after start so updateScrollUp can find the animation in flight; the end and
        // cancel handlers clear it.
        pendingAnimation = Pair(isShown, fadeInValueAnimator)
    }

    /**
     * The ratio runs from 0 (shown) to 1 (hidden). With a 150 px bar and ratio 0.4, the tabs are
     * pushed down 60 px. tab_bar_space's bottom margin grows to tabBarSpaceMaxMargin * ratio at the same pace.
     */
    private fun updateTabBarMargin(tabBarHeight: Float, ratio: Float) {
        val params = tabs.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = (tabBarHeight * ratio).toInt()
        tabs.layoutParams = params
        val spaceParams = tab_bar_space.layoutParams as ViewGroup.MarginLayoutParams
        spaceParams.bottomMargin = (tabBarSpaceMaxMargin * ratio).toInt()
        tab_bar_space.layoutParams = spaceParams
    }

    /**
     * Animates the ratio from the from value to the to value over 150 ms, applying each frame
     * through updateTabBarMargin.
     */
    private fun animateTabBar(from: Float, to: Float, tabBarHeight: Float) {
        tabBarAnimating = true
        val fadeInValueAnimator =
            ValueAnimator.ofFloat(
                from,
                to
            ).apply {
                duration = 150
                addUpdateListener { updateTabBarMargin(tabBarHeight, it.animatedValue as Float) }
                addListener(object : SimpleAnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        tabBarAnimating = false
                    }
                })
            }
        fadeInValueAnimator.start()
    }

    /**
     * Returns if a RankInfoFragment is already added, so repeated calls do not stack copies. The
     * null animations add it with no transition.
     */
    fun showMemberRegistration(kgCd: String, memberNumber: String, registrationOk: Boolean) {
        if (supportFragmentManager.fragments.any { it is RankInfoFragment }) return
        showCoverFragment(
            RankInfoFragment.newInstance(kgCd, memberNumber, registrationOk),
            null,
            null
        )
    }

    /**
     * Shown only while the tab bar is fully visible (top margin 0). The coach is centred over the
     * MyPage tab: with the tab at x = 600 and width 200 the centre is 700, and a 300-wide coach
     * gets translationX 550. Y starts from the tab's top and is adjusted by the tab height,
     * spacing, triangle height and padding.
     */
    private fun showTabBarCoach() {
        val tab = tabs.getTabAt(3) ?: return
        val topMargin = (tabs.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: return
        if (topMargin > 0) {
            return
        }
        val location = IntArray(2)

        tab.customView?.getLocationOnScreen(location)
        val customLayoutWidth = tab.customView?.width ?: 0
        val customLayoutHeight = tab.customView?.height ?: 0
        val offset = resources.getDimensionPixelSize(R.dimen.height_tab_space)
        val coachPadding = resources.getDimensionPixelSize(R.dimen.margin_6dp)
        val triangleHeight =
            resources.getDimensionPixelSize(R.dimen.height_my_page_balloon_triangle)
        val tabThreeHalfX = location[0] + customLayoutWidth / 2
        coach_tab_bar.apply {
            translationX = tabThreeHalfX.toFloat() - this.width / 2
            translationY =
                location[1].toFloat() - (customLayoutHeight - offset - triangleHeight - coachPadding)
            visibility = View.VISIBLE
        }
    }

    /**
     * Skips the request while an animation runs or when the bar is already at the target: a top
     * margin of 0 means shown, and a margin equal to the bar height means hidden. Hiding a 150 px
     * bar runs the ratio from 0 to 1, so the margin grows from 0 to 150.
     */
    fun animateTabBarVisibility(isShown: Boolean) {
        if (isShown) {
            if (tabBarAnimating) return

            if ((tabs.layoutParams as ViewGroup.MarginLayoutParams).topMargin == 0) return

            animateTabBar(1.0f, 0.0f, resources.getDimensionPixelSize(R.dimen.height_tab_bar).toFloat())
        } else {
            if (tabBarAnimating) return

            val topMargin = (tabs.layoutParams as ViewGroup.MarginLayoutParams).topMargin
            val tabBarHeight = resources.getDimensionPixelSize(R.dimen.height_tab_bar)
            if (topMargin == tabBarHeight) return

            animateTabBar(0.0f, 1.0f, tabBarHeight.toFloat())
        }
    }

    /**
     * Hiding is always honoured; showing is honoured only on page 0. For example isShown = true on
     * page 1 becomes false, so the banner is GONE. The banner also needs hasExpiringPoints.
     */
    fun updateExpiringPointsVisibility(isShown: Boolean) {
        val isShownFinal =
            if (!isShown || activity_root_view_pager.currentItem == 0) {
                isShown
            } else {
                false
            }
        expiring_point_group.visibility =
            if (hasExpiringPoints && isShownFinal) View.VISIBLE else View.GONE
    }

    /**
     * Does nothing until hasReward has a value; the coach shows only when there is a reward and
     * isShown is true.
     */
    fun updateBalloonVisibility(isShown: Boolean) {
        val balloonValue = homeViewModel.getHasReward().value ?: return
        coach_tab_bar.visibility =
            if (balloonValue && isShown) View.VISIBLE else View.GONE
    }

    /**
     * Shows the dim, plays the coin animation and sets the point count; after 2 s on the main
     * thread playRewardAnimation brings in the earned-coin view, which is reset to GONE here
     * first.
     */
    fun showRewardAnimation(point: Int) {
        reward_coin_animation_dim.visibility = View.VISIBLE
        reward_earn_coin.visibility = View.GONE
        reward_coin_animation.playAnimation()
        reward_coin_count.setPoint(point)
        Handler(Looper.getMainLooper()).postDelayed({ playRewardAnimation() }, 2000L)
    }

    /**
     * Fades the earned-coin view in from alpha 0 to 1 while sliding it down by the start
     * dimension, both over 500 ms together. It becomes visible when the set starts.
     */
    private fun playRewardAnimation() {
        val translation =
            resources.getDimensionPixelSize(R.dimen.height_my_page_reward_earn_coin_start).toFloat()
        val fadeIn = ObjectAnimator.ofFloat(reward_earn_coin, "alpha", 0.0f, 1.0f)
        fadeIn.duration = 500
        val slide = ObjectAnimator.ofFloat(reward_earn_coin, "translationY", 0.0f, translation)
        slide.duration = 500
        val set = AnimatorSet()
        set.playTogether(fadeIn, slide)
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
                reward_earn_coin.visibility = View.VISIBLE
            }
        })
        set.start()
    }

    /**
     * A pending animation in the same direction with a non-zero scrollableY leaves it running. Any
     * other pending animation is cancelled first. Showing with scrollableY 0 hides the button
     * instead. Otherwise it shows only when idle and its margin is not already 0. Hiding starts
     * only when idle and the margin differs from the scroll-up size.
     */
    fun updateScrollUp(isShown: Boolean, scrollableY: Int) {
        pendingAnimation?.run {
            if (this.first != isShown || scrollableY == 0) {
                this.second.cancel()
            } else {
                // 同じアニメーションを実行予定の場合、何もしない
                return
            }
        }
        if (isShown) {
            val topMargin =
                (fab_right_button.layoutParams as ViewGroup.MarginLayoutParams).topMargin
            if (scrollableY == 0) {
                animateScrollUp(false)
            } else {
                if (!scrollUpAnimating && topMargin != 0) {
                    animateScrollUp(true)
                }
            }
        } else {
            val topMargin =
                (fab_right_button.layoutParams as ViewGroup.MarginLayoutParams).topMargin
            val originPosition =
                resources.getDimensionPixelSize(R.dimen.home_scroll_up_size)
            if (!scrollUpAnimating && topMargin != originPosition) {
                animateScrollUp(false)
            }
        }
    }

    /**
     * Slides fab_left_button and fab_button together using the same top-margin animation as
     * animateScrollUp. bottomBarVisible is updated before the animation, so a repeat call for the
     * same state returns at once. Hiding sets both buttons GONE when the animation ends.
     */
    fun animateBottomBar(isShown: Boolean) {
        if (bottomBarAnimating) return

        bottomBarAnimating = true
        if (bottomBarVisible == isShown) {
            bottomBarAnimating = false
            return
        } else {
            bottomBarVisible = isShown
        }

        val isShownFinal: Float = if (isShown) 1F else 0F
        val isShownReverseFinal: Float = if (!isShown) 1F else 0F
        val bottomMargin =
            (resources.getDimensionPixelSize(R.dimen.height_tab_bar) + resources.getDimensionPixelSize(
                R.dimen.home_scroll_up_size
            ))
        val fadeInValueAnimator = ValueAnimator.ofFloat(isShownFinal, isShownReverseFinal).apply {
            duration = 150
            addUpdateListener { valueAnimator ->
                val topMargin =
                    abs(bottomMargin * (valueAnimator.animatedValue as Float)).toInt()
                fab_left_button.let { view ->
                    (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                        params.topMargin = topMargin
                        view.layoutParams = params
                    }
                }
                fab_button.let { view ->
                    (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                        params.topMargin = topMargin
                        view.layoutParams = params
                    }
                }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator) {
                }

                override fun onAnimationEnd(p0: Animator) {
                    val shadowSize =
                        resources.getDimensionPixelSize(R.dimen.elevation_button_shadow_long).toFloat()
                    fab_left_button.elevation = shadowSize
                    fab_button.elevation = shadowSize
                    cover_container.elevation = shadowSize
                    if (!isShown) {
                        fab_left_button.visibility = View.GONE
                        fab_button.visibility = View.GONE
                    }
                    bottomBarAnimating = false
                }

                override fun onAnimationCancel(p0: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                    fab_left_button.elevation = 0.0f
                    fab_button.elevation = 0.0f
                    if (isShown) {
                        fab_left_button.let { view ->
                            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                                params.topMargin = bottomMargin
                                view.layoutParams = params
                            }
                            view.visibility = View.VISIBLE
                        }
                        fab_button.let { view ->
                            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                                params.topMargin = bottomMargin
                                view.layoutParams = params
                            }
                            view.visibility = View.VISIBLE
                        }
                    }
                    bottomBarAnimating = true
                }
            })
        }
        fadeInValueAnimator.start()
    }

    /**
     * The cover container's top padding is set only when it differs, to bottomPadding by default.
     * The fragment is added, not replaced, on top of any earlier covers, with a back-stack entry
     * so Back pops it. The animations also apply when it is popped; if either animation is null,
     * none are set.
     */
    fun showCoverFragment(
        fragment: CoverFragment,
        enterAnim: Int? = R.anim.fragment_slide_in_top,
        exitAnim: Int? = R.anim.fragment_slide_out_bottom,
        safeAreaInnerBottomPadding: Int = bottomPadding
    ) {
        cover_container
            .run {
                if (this.paddingTop != safeAreaInnerBottomPadding) {
                    this.setPadding(0, safeAreaInnerBottomPadding, 0, 0)
                }
            }

        supportFragmentManager.beginTransaction().apply {
            if (enterAnim != null && exitAnim != null) {
                setCustomAnimations(
                    enterAnim,
                    exitAnim,
                    enterAnim,
                    exitAnim
                )
            }
            add(R.id.coverContainer, fragment).addToBackStack(null).commit()
        }
    }

    /**
     * True while any cover fragment added through showCoverFragment is still on the back stack.
     */
    fun hasBackStack(): Boolean {
        return supportFragmentManager.backStackEntryCount > 0
    }
}
