/*
 * Runs a scrolling page of reward coins, a coaching message, coupons, open questionnaires and
 * topics, each shown behind a skeleton until its data arrives. onViewCreated registers observers
 * on four view models, wires the views and touch handlers, and shows the skeletons. The reward
 * coin status observer then ends the reward skeletons and requests every other section. A pull
 * past the top starts a refresh that hideProgress ends, and a drag past the bottom requests the
 * next topics page. A logged-in user's topic tap passes through read flag, bookmark and reaction
 * lookups before the detail screen opens.
 */
package serviceinfo

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Outline
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Html.FROM_HTML_MODE_LEGACY
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.legacy.widget.Space
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.adapter.CouponAdapter
import app.adapter.QuestionnaireAdapter
import app.adapter.SkeletonAdapter
import app.adapter.QuestionnaireSkeletonAdapter
import app.adapter.TopicsAdapter
import app.analytics.AnalyticsLogger
import app.analytics.OpenSource
import app.analytics.RewardAction
import app.decoration.CardSpacingDecoration
import app.decoration.TopAndSideDecoration
import app.decoration.TopMarginDecoration
import app.network.ApiStatus
import skeleton.SkeletonBuilder
import skeleton.SkeletonScreen
import util.FragmentUtils
import app.validation.ApiException
import app.viewmodel.BaseViewModel
import app.viewmodel.CouponListViewModel
import app.viewmodel.HomeViewModel
import app.viewmodel.MyPageViewModel
import app.viewmodel.TopicsViewModel
import com.airbnb.lottie.LottieAnimationView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.activity.BannerWebSiteActivity
import jp.co.selvibex.wespo.activity.BaseActivity
import jp.co.selvibex.wespo.activity.RootActivity
import jp.co.selvibex.wespo.activity.TopicsDetailRootActivity
import jp.co.selvibex.wespo.fragment.BaseFragment
import jp.co.selvibex.wespo.model.data.CouponList
import jp.co.selvibex.wespo.model.data.QuestionnaireList
import jp.co.selvibex.wespo.model.data.ReadTriggerType
import jp.co.selvibex.wespo.model.data.RewardCoinStatus
import jp.co.selvibex.wespo.model.data.TabBarInfo
import jp.co.selvibex.wespo.model.data.TopicsList
import jp.co.selvibex.wespo.model.data.UpdateCouponBookmark
import jp.co.selvibex.wespo.view.AddRewardBalloonView
import jp.co.selvibex.wespo.view.CoinRewardBarView
import jp.co.selvibex.wespo.view.RewardBarScaleView
import jp.co.selvibex.wespo.view.RewardPointView
import kotlin.math.abs

/**
 * Most members reach views through rootView, so they may run only while the fragment has a view.
 * The four lateinit view models are assigned in observeViewModels, which onViewCreated calls
 * first.
 */
class MyPageFragment : BaseFragment() {

    companion object {
        /**
         * Creates the fragment with no arguments; all page content is loaded later through the
         * view models once the view exists.
         */
        fun newInstance(): MyPageFragment {
            return MyPageFragment()
        }
    }

    /**
     * These four are assigned in observeViewModels when each is first observed. Reading any of
     * them before onViewCreated throws, since a lateinit property has no value until it is set.
     */
    private lateinit var homeViewModel: HomeViewModel
    private lateinit var myPageViewModel: MyPageViewModel
    private lateinit var couponViewModel: CouponListViewModel
    private lateinit var topicsViewModel: TopicsViewModel

    // クーポン
    private lateinit var couponAdapter: CouponAdapter

    // アンケート
    private lateinit var questionnaireAdapter: QuestionnaireAdapter

    // コーチングメッセージ・クーポンエリアのスケルトン
    private var rewardSkeleton: SkeletonScreen? = null
    /**
     * Non-null only while the coupon section shows its loading skeleton; isEmptyState reads it to
     * tell whether loading has finished.
     */
    private var couponSkeleton: SkeletonScreen? = null

    // トピックス
    private var topicsSkeleton: SkeletonScreen? = null
    /**
     * Holds the tapped topic's url between the read flag update and the reaction lookup.
     * startTopicDetail receives it, and it is cleared when the chain ends, including when no
     * bookmark info comes back.
     */
    private var pendingHashTag: String? = null

    // スクロール用
    private var lastScrollY = 0
    /**
     * Y of the gesture start, used for the top pull distance. The value 0 means unset, so the
     * first move after a mode turns on becomes the start.
     */
    private var touchDownY = 0f
    /**
     * Last measured top pull in pixels; it is read on ACTION_UP to choose between refreshing and
     * snapping back.
     */
    private var pullDistance = 0f
    /**
     * True from a successful pull until hideProgress runs. While it is true, the touch listener
     * skips the pull logic and a Loading state shows the overlay instead of calling showProgress.
     */
    private var isRefreshing = false
    /**
     * The running header offset animation, kept so that a new animation can cancel the old one
     * before it starts.
     */
    private var pendingMarginUpdate: Runnable? = null

    /**
     * Posts the header animation steps on the main thread, where layout params may be changed.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * requireView throws when the fragment has no view, so every helper that uses this must run
     * between onCreateView and onDestroyView.
     */
    private val rootView: View
        get() = requireView()

    /**
     * Records which edge the scroll view last reached while moving toward it. The scroll listener
     * sets it and the touch listener consumes it.
     */
    private enum class OverScrollMode {
        Top, None, Bottom
    }

    /**
     * Offsets the content by the activity's bottomPadding, wires the drawer, notice and coaching
     * taps, and then prepares the lists and widgets.
     */
    private fun setupViews() {
        rootView.findViewById<ConstraintLayout>(R.id.containerLayout).let {
            // The cast is optional, so a container with other layout params keeps its margins
            // unchanged.
            val lp = it.layoutParams as? ConstraintLayout.LayoutParams
            if (lp != null) {
                lp.setMargins(
                    lp.marginStart,
                    rootActivity().bottomPadding,
                    lp.marginEnd,
                    lp.bottomMargin
                )
                // Assigning layoutParams again makes the view request a new layout with the
                // changed margin.
                it.layoutParams = lp
            }
        }

        rootView.findViewById<Space>(R.id.statusSpace).let {
            val params = it.layoutParams as? ConstraintLayout.LayoutParams
            if (params != null) {
                // Adds the padding to the height set in XML. For example, 24 px from the layout
                // plus 63 px of padding gives 87 px. The view is freshly inflated for each
                // onCreateView, so the sum does not grow across view recreations.
                params.height = params.height + rootActivity().bottomPadding
                it.layoutParams = params
            }
        }

        rootView.findViewById<ConstraintLayout>(R.id.drawerOpenButton).setOnClickListener {
            // Top padding on the drawer header and full screen container is set just before each
            // opening, using the same bottomPadding as this page.
            rootActivity().drawerLayout.findViewById<View>(R.id.header).apply {
                setPadding(paddingLeft, rootActivity().bottomPadding, paddingRight, paddingBottom)
            }
            rootActivity().drawerLayout.findViewById<View>(R.id.full_screen_fragment_container).apply {
                setPadding(paddingLeft, rootActivity().bottomPadding, paddingRight, paddingBottom)
            }

            AnalyticsLogger.trackMyPageDrawerMenuTap()
            rootActivity().drawerLayout.openDrawer(GravityCompat.START)
        }

        val toNotice = View.OnClickListener {
            // Taps do nothing while the activity has a back stack entry, so the notice list opens
            // only from the page's base state.
            if (rootActivity().hasBackStack()) {
                return@OnClickListener
            }

            AnalyticsLogger.trackMyPageNoticeTap()
            rootActivity().showCoverFragment(
                ServiceInfoListFragment.newInstance(),
                R.anim.activity_slide_in_left, R.anim.activity_slide_out_right, 0
            )
        }

        // お知らせ
        rootView.findViewById<ImageView>(R.id.topPointLeft).setOnClickListener(toNotice)
        // Both icons open the notice list. Only one of them is visible at a time, as chosen by the
        // tab bar observer and by setBalloonIconVisible.
        rootView.findViewById<ImageView>(R.id.topPointRight).setOnClickListener(toNotice)

        // コーチングメッセージを切り替える
        rootView.findViewById<ConstraintLayout>(R.id.couponFadeButton).setOnClickListener {
            AnalyticsLogger.trackMyPageCoachingBarTap()
            // Fades the message out over 300 ms, asks for a new coaching comment, then fades it
            // back in over 300 ms. fillAfter keeps the text at zero alpha between the two
            // animations.
            val animation = AlphaAnimation(1f, 0f).apply {
                duration = 300
                fillAfter = true
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {}
                    override fun onAnimationEnd(animation: Animation?) {
                        // Requested only after the fade out has ended, so the new comment is asked
                        // for while the old text is fully transparent.
                        myPageViewModel.refreshCoachingComment()
                        val fadeIn = AlphaAnimation(0f, 1f).apply {
                            duration = 300
                            fillAfter = true
                        }
                        rootView.findViewById<TextView>(R.id.coachingMessage).startAnimation(fadeIn)
                    }
                    override fun onAnimationRepeat(animation: Animation?) {}
                })
            }
            rootView.findViewById<TextView>(R.id.coachingMessage).startAnimation(animation)
        }

        // The adapters must exist before setupWidgets attaches them to couponRecycler and
        // questionnaireRecycler, because both are lateinit.
        setupCouponsAndQuestionnaires()

        setupWidgets()
    }

    private fun setupCouponsAndQuestionnaires() {
        initCouponAdapter()
        initQuestionnaireAdapter()
    }

    /**
     * Attaches adapters, layout managers and decorations to each list, sets up the skeleton lists,
     * links and reward banner buttons, and hooks the coin bar's first layout. Each
     * itemDecorationCount check keeps a list from gaining a second decoration if the same view is
     * configured again.
     */
    private fun setupWidgets() {
        rootView.findViewById<TextView>(R.id.couponListLink).let {
            // Html.fromHtml turns the markup in the string resource into styled text. Legacy mode
            // separates block elements with blank lines.
            it.text = Html.fromHtml(getString(R.string.my_page_coupon_list), FROM_HTML_MODE_LEGACY)
            it.setOnClickListener {
                AnalyticsLogger.trackMyPageCouponListLinkTap()
                rootActivity().showCouponList()
            }
        }

        rootView.findViewById<RecyclerView>(R.id.skeletonCouponRecycler).let {
            // Two columns and four placeholder items give two rows of skeleton cards.
            it.layoutManager = GridLayoutManager(it.context, 2)
            val adapter = SkeletonAdapter().apply {
                setItemCount(4)
            }
            it.adapter = adapter
            // A frozen layout postpones layout requests and blocks scrolling, so the placeholder
            // grid stays still while its shimmer runs.
            it.isLayoutFrozen = true
            if (it.itemDecorationCount == 0) {
                it.addItemDecoration(TopAndSideDecoration())
            }
        }

        rootView.findViewById<RecyclerView>(R.id.couponRecycler).let {
            val layoutManager = GridLayoutManager(it.context, 2)
            it.layoutManager = layoutManager
            // couponAdapter was created in initCouponAdapter just before this runs; the couponList
            // observer fills it with coupons later.
            it.adapter = couponAdapter

            if (it.itemDecorationCount == 0) {
                it.addItemDecoration(TopAndSideDecoration())
            }
        }

        rootView.findViewById<TextView>(R.id.questionnaireLink).let {
            it.text = Html.fromHtml(getString(R.string.questionnaire_list), FROM_HTML_MODE_LEGACY)
            it.setOnClickListener {
                // Ignored while the activity has a back stack entry, as with the notice icons.
                if (rootActivity().hasBackStack()) {
                    return@setOnClickListener
                }

                AnalyticsLogger.trackMyPageQuestionnaireListLinkTap()
                // Each tap sends two analytics events: the link tap and the questionnaire opening.
                AnalyticsLogger.trackOpenQuestionnaire()
                rootActivity().showCoverFragment(QuestionnaireListFragment.newInstance())
            }
        }

        rootView.findViewById<LinearLayout>(R.id.questionnaireCard).let {
            // Rounds the card's corners with a 4 dp radius; on a screen with density 3.0 the
            // radius is 12 px. Setting clipToOutline makes the children clip to the rounded shape
            // as well.
            it.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View?, outline: Outline?) {
                    view ?: return
                    val px = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 4f, view.resources.displayMetrics
                    )

                    outline?.setRoundRect(0, 0, view.width, view.height, px)
                    view.clipToOutline = true
                }
            }
        }

        // アクションボタン（交換ボタン）
        rootView.findViewById<LinearLayout>(R.id.homeActionButton).setOnClickListener {
            AnalyticsLogger.refreshMemberAsync()
            homeViewModel.showExchange()
        }

        // セカンダリーボタン（貯蓄金額情報）
        rootView.findViewById<LinearLayout>(R.id.homeSecondaryButton).setOnClickListener {
            AnalyticsLogger.trackMyPageEarnedRewardsTap()
            homeViewModel.showRetained()
        }

        rootView.findViewById<TextView>(R.id.depositVariationText).text =
            Html.fromHtml(getString(R.string.my_page_reward_deposit_variation), FROM_HTML_MODE_LEGACY)

        // 交換不可期間説明
        rootView.findViewById<LinearLayout>(R.id.helpButton).setOnClickListener {
            homeViewModel.showDepositVariation()
        }

        rootView.findViewById<RecyclerView>(R.id.questionnaireRecycler).let {
            it.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            it.adapter = questionnaireAdapter
            if (it.itemDecorationCount == 0) {
                it.addItemDecoration(TopMarginDecoration())
            }
        }

        rootView.findViewById<RecyclerView>(R.id.skeletonQuestionnaireRecycler).let {
            it.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            it.adapter = QuestionnaireSkeletonAdapter()
            it.isLayoutFrozen = true
            if (it.itemDecorationCount == 0) {
                it.addItemDecoration(TopMarginDecoration())
            }
        }

        // 報酬額バンド
        rootView.findViewById<ImageView>(R.id.rewardBannerClose).setOnClickListener {
            // Closing the banner hides both its parts and calls setOptionB(true). The banner
            // button below does the same, then logs the tap and opens the rewards page.
            rootView.findViewById<LinearLayout>(R.id.rewardBanner).visibility = View.GONE
            rootView.findViewById<ImageView>(R.id.rewardBannerIcon).visibility = View.GONE
            myPageViewModel.setOptionB(true)
        }
        rootView.findViewById<ImageView>(R.id.rewardBannerButton).setOnClickListener {
            rootView.findViewById<LinearLayout>(R.id.rewardBanner).visibility = View.GONE
            rootView.findViewById<ImageView>(R.id.rewardBannerIcon).visibility = View.GONE
            myPageViewModel.setOptionB(true)
            AnalyticsLogger.trackMyPageRewardHelpTap()
            openUrl("https://app.example/rewards/")
        }

        // 報酬額ポイントゲージを描画
        rootView.findViewById<CoinRewardBarView>(R.id.coinRewardBar).apply {
            // 初期描画（一度だけ実行）
            viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Runs on every layout pass until a cached reward status exists, then removes
                    // itself. This places the guidelines once, from a bar that has been measured.
                    val cachedCoinStatus = myPageViewModel.rewardCoinStatus.value?.first
                    if (cachedCoinStatus != null) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // The guidelines must be placed before the progress is drawn, and only
                        // after layout has given the bar its width.
                        updateBarGuidelines()
                        setRewardProgressBar(cachedCoinStatus)
                    }
                }
            })
        }

        // 報酬追加アニメーション
        rootView.findViewById<AddRewardBalloonView>(R.id.addRewardBalloon).apply {
            setAnimationEndListener(object :
                    AddRewardBalloonView.AnimationEndListener {
                override fun onAnimationEnd() {
                    // Resetting the action to None makes the rewardAction observer show the banner
                    // button again and update the balloon flag.
                    myPageViewModel.setRewardAction(RewardAction.None)
                }
            })
        }

        rootView.findViewById<RecyclerView>(R.id.topicsRecycler).let {
            it.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

            val adapter = TopicsAdapter().apply {
                setTopicListener(object : TopicsAdapter.OnTopicActionListener {
                    override fun onTopicClick(topic: TopicsList.Topic) {
                        // Logged-in taps go through the read flag, bookmark and reaction chain set
                        // up in observeViewModels, which opens the detail screen at its end.
                        // Guests open the detail screen at once, with no bookmark, card or
                        // reaction data.
                        if (homeViewModel.getIsLoggedIn()) {
                            // ログインしている場合は選択したトピックのURLを保持し、既読フラグを更新する
                            pendingHashTag = topic.url
                            topicsViewModel.updateTopicsReadFlag(topic.id, ReadTriggerType.MyPage, null)
                            return
                        }
                        startTopicDetail(topic.url, topic.id, false, false, null, null)
                    }

                    override fun onFooterClick(topicsId: Int) {
                        // 未使用
                    }
                })
            }
            it.adapter = adapter

            if (it.itemDecorationCount == 0) {
                // Uses 20f spacing between cards. The skeleton list uses the same decoration, so
                // the placeholders are laid out like the real cards.
                it.addItemDecoration(CardSpacingDecoration(20f))
            }
        }

        rootView.findViewById<RecyclerView>(R.id.my_page_topics_skeleton_recycler_view).let {
            it.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

            // A plain adapter with no listener. setTopicsLoading builds a recycler skeleton over
            // this list and its adapter.
            it.adapter = TopicsAdapter()

            if (it.itemDecorationCount == 0) {
                it.addItemDecoration(CardSpacingDecoration(20f))
            }
        }

        rootView.findViewById<LinearLayout>(R.id.topicsEmptyLayout).let {
            // Same 4 dp rounded clip as the questionnaire card.
            it.outlineProvider = object : ViewOutlineProvider() {

                override fun getOutline(view: View?, outline: Outline?) {
                    view ?: return
                    val px = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 4f, view.resources.displayMetrics
                    )

                    outline?.setRoundRect(0, 0, view.width, view.height, px)
                    view.clipToOutline = true
                }
            }
        }
    }

    /**
     * Coupon taps only ask the view model for coupon details. The detail screen opens later, from
     * the couponInfo observer.
     */
    private fun initCouponAdapter() {
        couponAdapter = CouponAdapter().also {
            it.setClickListener(object : CouponAdapter.OnCouponClickListener {
                override fun onClick(coupon: CouponList.CouponListItem) {
                    myPageViewModel.getCouponInfo(coupon)
                }
            })
            it.setCouponListType(CouponAdapter.CouponListType.MyPage)
        }
    }

    private fun initQuestionnaireAdapter() {
        // A questionnaire tap reports usage with the questionnaire's id and opens it in a web
        // activity with request code 12000. onActivityResult refreshes the topics when that
        // activity returns RESULT_OK.
        questionnaireAdapter = QuestionnaireAdapter().also {
            it.setListener(object : QuestionnaireAdapter.OnQuestionnaireClickListener {
                override fun onQuestionnaireClick(questionnaire: QuestionnaireList.QuestionnaireItem) {
                    AnalyticsLogger.syncCouponUsageAsync(questionnaire.id)

                    startActivityForResult(
                        BannerWebSiteActivity.buildIntent(
                            requireContext(),
                            questionnaire.questionnaireUrl,
                            questionnaire.questionnaireName,
                            questionnaire.id,
                            OpenSource.MyPage
                        ),
                        12000
                    )
                }
            })
        }
    }

    /**
     * Registers observers on the home, my page, coupon list and topics view models and stores each
     * model in its lateinit field. Observers tied to viewLifecycleOwner first receive values once
     * that lifecycle has started, which comes after setupViews has created the adapters they fill.
     */
    private fun observeViewModels() {
        // Observers are bound to the view lifecycle, so they are registered again for every new
        // view.
        run {
            HomeViewModel.getInstanceFromActivity(requireActivity()).let {
                it.getTabBarInfo().observe(viewLifecycleOwner,
                    Observer<TabBarInfo> { item ->
                        val isWester = it.hasNotification()
                        rootView.findViewById<ImageView>(R.id.topPointLeft).visibility =
                            if (isWester) View.GONE else View.VISIBLE
                        rootView.findViewById<ImageView>(R.id.topPointRight).visibility =
                            if (isWester) View.VISIBLE else View.GONE
                    })
                homeViewModel = it
            }
        }

        run {
            MyPageViewModel.getInstance(requireActivity()).let { vm ->
                vm.pageIndex.observe(viewLifecycleOwner,
                    Observer<Pair<*, String>> {
                        val content = it.second
                        // An empty coaching string leaves the coin skeleton in place; only
                        // non-empty text replaces it.
                        if (content.isEmpty()) return@Observer
                        setCoinSkeletonVisible(false)

                        rootView.findViewById<TextView>(R.id.coachingMessage).text =
                            Html.fromHtml(content, FROM_HTML_MODE_LEGACY)
                    })

                vm.couponList.observe(viewLifecycleOwner,
                    Observer<CouponList?> {
                        if (it == null) {
                            return@Observer
                        }

                        // Passing isEmpty swaps the coupon grid for the empty image when the list
                        // has no items.
                        setCouponListVisible(false, it.couponItems.isEmpty())

                        couponAdapter.setCoupons(it.couponItems)
                    })

                vm.couponInfo.observe(viewLifecycleOwner,
                    Observer {
                        if (it == null) return@Observer
                        // Reports the first element of the pair, then opens the coupon detail
                        // cover with the whole pair.
                        AnalyticsLogger.syncCouponAsync(it.first)
                        rootActivity().showCoverFragment(CouponDetailFragment.newInstanceWithCoupons(myPageData = it))
                    })

                vm.refreshLive.observe(viewLifecycleOwner,
                    Observer<Unit> {
                        AnalyticsLogger.trackMyPageToTopTap()
                        // Triggered by the view model's refreshLive signal; it scrolls smoothly
                        // back to the top.
                        rootView.findViewById<NestedScrollView>(R.id.scrollView)
                            .smoothScrollTo(0, 0)
                    })

                vm.toastMessage.observe(viewLifecycleOwner,
                    Observer<String?> {
                        if (it == null) {
                            return@Observer
                        }
                        // The message is reset before it is used, so the same value is not handled
                        // twice, and the null check above skips the reset value.
                        vm.setToastMessage(null)

                        // The string is passed as the term for the home search.
                        rootActivity().showHomeSearch(it)
                    })

                vm.dialogMessage.observe(viewLifecycleOwner,
                    Observer<String?> {
                        if (it == null) {
                            return@Observer
                        }
                        // Reset before use, like the toast message; the string is then handed to
                        // showCouponList.
                        vm.setDialogMessage(null)

                        rootActivity().showCouponList(it)
                    })

                vm.questionnaire.observe(viewLifecycleOwner,
                    Observer<QuestionnaireList?> {
                        if (it == null) {
                            return@Observer
                        }

                        // Keeps unanswered, open questionnaires and orders them by deadlineFrom,
                        // newest first. Sorting by id first matters because sortedByDescending is
                        // stable, so items with the same deadlineFrom stay in ascending id order.
                        // For example, ids 7 and 3 with one deadline come out as 3, then 7.
                        val questionnaires = it.questionnaires
                            .filter { list -> list.answeredAt.isEmpty() && !list.isClosed }
                            .sortedBy { sort ->
                                sort.id
                            }.sortedByDescending { questionnaire ->
                                questionnaire.deadlineFrom
                            }

                        setQuestionnaireVisible(false, questionnaires.isEmpty())

                        // At most three questionnaires reach the page; if five remain after
                        // filtering, the first three of the sorted list are shown.
                        if (questionnaires.size > 3) {
                            questionnaireAdapter.setQuestionnaires(
                                questionnaires.take(
                                3
                            ))
                        } else {
                            questionnaireAdapter.setQuestionnaires(questionnaires)
                        }
                    })

                vm.loadStates.observe(viewLifecycleOwner,
                    Observer<Pair<MyPageViewModel.ContentType, BaseViewModel.LoadState>?> {
                        if (it == null) {
                            return@Observer
                        }
                        // The state is cleared before it is handled, so one load event drives at
                        // most one progress or error display.
                        vm.clearLoadStates()
                        handleRewardEvent(it)
                    })

                vm.rewardCoinStatus.observe(viewLifecycleOwner,
                    Observer<Pair<RewardCoinStatus, Boolean>?> {
                        if (it == null) {
                            return@Observer
                        }

                        // The status drives the point view, the gauge and the added coin balloon,
                        // and then starts the loads for every other section. The rest of the
                        // page's content waits on this value.
                        val status = it.first
                        rootView.findViewById<RewardPointView>(R.id.rewardPoint)
                            .setPoint(status.rewardCoin, 9999)
                        rootView.findViewById<CoinRewardBarView>(R.id.coinRewardBar)
                            .setRewardProgressBar(status)
                        rootView.findViewById<AddRewardBalloonView>(R.id.addRewardBalloon)
                            .setAddCoin(status.addRewardCoin)
                        vm.getMyPageCoachingComment()
                        homeViewModel.getTabBarInfoPage()
                        vm.loadCouponList()
                        vm.getQuestionnaireList()
                        setRewardSectionLoading(false)
                        // The page number is reset before the topics skeleton shows, because the
                        // topics observer treats pageNumber 1 as a full replacement.
                        vm.resetPageNumber()
                        setTopicsLoading(true, false)
                    })

                vm.pageResetSignal.observe(viewLifecycleOwner, Observer<Unit> {
                    // Both the reset signal and the daily bonus call refreshTopics; the bonus also
                    // updates whether the balloon is shown.
                    vm.refreshTopics()
                })

                // The daily bonus, earned each time the page opens, starts the page's load and
                // the coaching that has not yet been shown.
                vm.dailyLoginBonus.observe(viewLifecycleOwner, Observer<Unit> {
                    vm.refreshTopics()
                    vm.updateShowBalloon()
                })

                vm.showBalloon.observe(viewLifecycleOwner, Observer<Boolean> {
                    if (it == null) return@Observer
                    // Only a false value runs the balloon check; a true value does nothing here.
                    if (!it) {
                        vm.checkRewardBalloon()
                    }
                })

                vm.rewardBalloonShown.observe(viewLifecycleOwner, Observer<Boolean> {
                    if (it == null) return@Observer
                    // The banner appears only while the page sits at the very top, because the
                    // scroll listener hides it at any other position.
                    if (it && lastScrollY == 0) {
                        rootView.findViewById<LinearLayout>(R.id.rewardBanner).visibility =
                            View.VISIBLE
                        rootView.findViewById<ImageView>(R.id.rewardBannerIcon).visibility =
                            View.VISIBLE
                    }
                })

                vm.rewardAction.observe(viewLifecycleOwner, Observer { action ->
                    if (action == null) return@Observer

                    // 判定に利用するので値だけ取得しておく
                    val rewardCoinStatus = vm.rewardCoinStatus.value?.first ?: return@Observer

                    // Without a cached status, the action is dropped. Questionnaire plays the
                    // activity's reward animation with the added coins. Balloon hides the banner
                    // parts with INVISIBLE, which keeps their space, and plays the balloon. None
                    // restores the banner button after the balloon's end listener has set it.
                    when (action) {
                        RewardAction.Questionnaire -> {
                            rootActivity().showRewardAnimation(rewardCoinStatus.addRewardCoin)
                        }

                        RewardAction.Balloon -> {
                            rootView.findViewById<ImageView>(R.id.rewardBannerButton).visibility = View.INVISIBLE
                            rootView.findViewById<LinearLayout>(R.id.rewardBanner).visibility =
                                View.INVISIBLE
                            rootView.findViewById<ImageView>(R.id.rewardBannerIcon).visibility =
                                View.INVISIBLE
                            rootView.findViewById<AddRewardBalloonView>(R.id.addRewardBalloon).apply {
                                playRewardAnimation()
                            }
                        }

                        RewardAction.None -> {
                            rootView.findViewById<ImageView>(R.id.rewardBannerButton).visibility = View.VISIBLE
                            vm.updateRewardBalloonShown()
                        }

                        else -> Unit
                    }
                })

                vm.topics.observe(viewLifecycleOwner, Observer<List<TopicsList.Topic>> { topics ->
                    if (vm.pageNumber == 1) {
                        // On page 1 the result replaces all sections with a single section, and an
                        // empty result shows the empty layout. Later pages are appended to the
                        // existing list.
                        val canShow = topics.isNotEmpty()
                        setTopicsLoading(false, !canShow)
                        val singleNumber = TopicsList.Section().also {
                            it.topics = topics
                        }.let { listOf(it) }

                        (rootView.findViewById<RecyclerView>(R.id.topicsRecycler)!!.adapter as? TopicsAdapter)?.updateSections(
                            TopicsList.DisplayType.SingleSection.code, singleNumber)
                    } else {
                        (rootView.findViewById<RecyclerView>(R.id.topicsRecycler)!!.adapter as? TopicsAdapter)?.appendTopics(
                            null, topics)
                    }
                })
                myPageViewModel = vm
            }
        }

        run {
            // Using a coupon shows one positive snackbar, and any bookmark change reloads this
            // page's coupons.
            CouponListViewModel.getInstance(rootActivity()).let { vm ->
                vm.useCoupon.observe(viewLifecycleOwner,
                    Observer<Int?> {
                        if (it == null) {
                            return@Observer
                        }
                        // Cleared before the snackbar, so one use produces one snackbar.
                        vm.clearUseCoupon()

                        rootActivity().showSnackbar(
                            BaseActivity.Companion.SnackbarState.Positive,
                            getString(R.string.snackbar_msg_use_coupon)
                        )
                    })

                vm.bookmark.observe(viewLifecycleOwner,
                    Observer<UpdateCouponBookmark?> {
                        if (it == null) {
                            return@Observer
                        }

                        // The reload goes through myPageViewModel, so the couponList observer
                        // refreshes the grid.
                        myPageViewModel.loadCouponList()
                    })

                couponViewModel = vm
            }
        }

        run {
            // The topics chain runs in this order: a topic tap's read flag update leads to
            // fetchBookmarkInfo, the bookmark leads to fetchTopicsReaction, and the reaction opens
            // the detail screen with pendingHashTag.
            TopicsViewModel.fromFragment(this).let { vm ->
                vm.observeReadFlags(viewLifecycleOwner) {
                    // 既読成功後、ブックマーク情報を取得する。
                    vm.fetchBookmarkInfo(it.first)
                }
                vm.observeBookmarkInfo(viewLifecycleOwner) {
                    it.bookmark?.let { bookmark ->
                        // ブックマーク情報が取得できたら、リアクション情報を取得する。
                        vm.fetchTopicsReaction(bookmark.topicsId, bookmark)
                    } ?: run {
                        // ブックマーク情報が取得できなかったので終了。
                        pendingHashTag = null
                    }
                }
                vm.topicsReaction.observe(viewLifecycleOwner) { pair ->
                    // リアクション情報が取得できたのでトピックス画面への遷移準備を行う。
                    val bookmarkValue = pair.first
                    // The detail screen opens only when both the reaction info and its isReaction
                    // value are non-null. Otherwise the tap ends without navigation, but
                    // pendingHashTag is still cleared below.
                    pair.second.info?.let {
                        it.isReaction?.let { reaction ->
                            startTopicDetail(
                                pendingHashTag,
                                bookmarkValue.topicsId,
                                bookmarkValue.isBookmark,
                                bookmarkValue.isCardHolding,
                                bookmarkValue.originatorId,
                                reaction
                            )
                        }
                    }
                    // 保留中のハッシュタグをクリアする。
                    pendingHashTag = null
                }
                topicsViewModel = vm
            }
        }
    }

    /**
     * Splits the bar's width into six equal parts and places five guidelines on the inner borders.
     * For a 600 px bar they sit at 100, 200, 300, 400 and 500 px. With 605 px the part truncates
     * to 100, so the last part gets the extra 5 px.
     */
    private fun updateBarGuidelines() {
        val partitionWidth: Int = (rootView.findViewById<CoinRewardBarView>(R.id.coinRewardBar).width / 6.0f).toInt()

        rootView.findViewById<Guideline>(R.id.rewardGuideline1).setGuidelineBegin(partitionWidth)
        rootView.findViewById<Guideline>(R.id.rewardGuideline2).setGuidelineBegin(partitionWidth * 2)
        rootView.findViewById<Guideline>(R.id.rewardGuideline3).setGuidelineBegin(partitionWidth * 3)
        rootView.findViewById<Guideline>(R.id.rewardGuideline4).setGuidelineBegin(partitionWidth * 4)
        rootView.findViewById<Guideline>(R.id.rewardGuideline5).setGuidelineBegin(partitionWidth * 5)
    }

    /**
     * Maps the load states of the reward coin status and coupon info requests to the progress
     * display and to errors; other content types are ignored. Every failure hides the progress
     * before showing the error, and during a pull refresh that also ends the refresh inside
     * hideProgress.
     */
    private fun handleRewardEvent(state: Pair<MyPageViewModel.ContentType, BaseViewModel.LoadState>) {
        when (state.first) {
            MyPageViewModel.ContentType.RewardCoinStatus -> {
                when (state.second) {
                    is BaseViewModel.LoadState.Loading -> {
                        // During a pull refresh the overlay is shown instead of showProgress.
                        // hideProgress hides that overlay again.
                        if (!isRefreshing) {
                            showProgress()
                        } else {
                            rootView.findViewById<FrameLayout>(R.id.loadingOverlay).visibility = View.VISIBLE
                        }
                    }
                    is BaseViewModel.LoadState.Success -> {
                        hideProgress()
                    }
                    is BaseViewModel.LoadState.LoadFailure -> {
                        hideProgress()
                        val caught = (state.second as BaseViewModel.LoadState.LoadFailure).cause
                        if (caught is ApiException) {
                            // このAPIステータスの場合はエラーを表示しない
                            if (caught.status is ApiStatus.Status200Code41) {
                                return
                            }
                        }
                        // Any other failure, whether from the API or not, goes to the base
                        // fragment's error display.
                        super.showError(caught)
                    }
                    is BaseViewModel.LoadState.Idle -> Unit
                }
            }
            MyPageViewModel.ContentType.CouponInfo -> {
                when (state.second) {
                    is BaseViewModel.LoadState.Loading -> {
                        // Coupon info loading always calls showProgress, even during a pull
                        // refresh.
                        showProgress()
                    }
                    is BaseViewModel.LoadState.Success -> {
                        hideProgress()
                    }
                    is BaseViewModel.LoadState.LoadFailure -> {
                        hideProgress()
                        super.showError((state.second as BaseViewModel.LoadState.LoadFailure).cause)
                    }
                    is BaseViewModel.LoadState.Idle -> Unit
                }
            }
            else -> Unit // Do nothing.
        }
    }

    /**
     * True once every loading skeleton is gone: no reward or coupon skeleton is held and neither
     * skeleton list is visible. onBackPressed uses this to decide whether to go to the home
     * screen.
     */
    private fun isEmptyState(): Boolean {
        return rewardSkeletons.isEmpty()
            && couponSkeleton == null
            && rootView.findViewById<RecyclerView>(R.id.skeletonCouponRecycler).visibility != View.VISIBLE
            && rootView.findViewById<RecyclerView>(R.id.skeletonQuestionnaireRecycler).visibility != View.VISIBLE
    }

    /**
     * Showing reuses the held skeleton or builds one over the coaching message placeholder. Hiding
     * drops the reference, so the next show builds a new skeleton.
     */
    private fun setCoinSkeletonVisible(visibility: Boolean) {
        rewardSkeleton.let {
            if (visibility) {
                if (it != null) {
                    it.show()
                } else {
                    rewardSkeleton = SkeletonBuilder
                        .from(rootView.findViewById<View>(R.id.my_page_coaching_message_skeleton))
                        .layout(R.layout.skeleton_reward_available_coin)
                        .color(R.color.yellowLoadingShimmer)
                        .build()
                }
            } else {
                it?.hide()
                rewardSkeleton = null
            }
        }
    }

    /**
     * With loading true, shows the shimmering placeholder grid and a skeleton over the list link,
     * and hides the real grid and the empty image. The skeleton is built only when none is held,
     * so repeated calls do not stack. With loading false, both skeletons go away and isEmpty
     * chooses between the empty image and the grid.
     */
    private fun setCouponListVisible(loading: Boolean, isEmpty: Boolean) {
        if (loading) {
            val recycler = rootView.findViewById<RecyclerView>(R.id.skeletonCouponRecycler)
            (recycler.adapter as? SkeletonAdapter)?.showShimmer()
            recycler.visibility = View.VISIBLE
            rootView.findViewById<ImageView>(R.id.couponEmptyImage).visibility =
                View.GONE // クーポン0件の画像
            rootView.findViewById<RecyclerView>(R.id.couponRecycler).visibility =
                View.INVISIBLE // クーポン
            rootView.findViewById<TextView>(R.id.couponListLink).visibility =
                View.INVISIBLE // クーポン一覧ページへ
            rootView.findViewById<View>(R.id.my_page_coupon_list_skeleton).visibility =
                View.VISIBLE // コインエリアと同じスケルトン

            couponSkeleton.let {
                if (it == null) {
                    rootView.findViewById<TextView>(R.id.couponListLink).visibility =
                        View.INVISIBLE
                    rootView.findViewById<View>(R.id.my_page_coupon_list_skeleton).visibility = View.VISIBLE
                    val view = rootView.findViewById<View>(R.id.my_page_coupon_list_skeleton)
                    couponSkeleton = SkeletonBuilder
                        .from(view)
                        .layout(R.layout.skeleton_reward_available_coin)
                        .color(R.color.yellowLoadingShimmer)
                        .build()
                }
            }
        } else {
            val recycler = rootView.findViewById<RecyclerView>(R.id.skeletonCouponRecycler)
            (recycler.adapter as? SkeletonAdapter)?.hideShimmer()
            recycler.visibility = View.GONE
            // Clearing the reference lets isEmptyState report the coupons as loaded.
            couponSkeleton?.hide()
            couponSkeleton = null
            rootView.findViewById<TextView>(R.id.couponListLink).visibility =
                View.VISIBLE
            rootView.findViewById<View>(R.id.my_page_coupon_list_skeleton).visibility = View.GONE
            if (isEmpty) {
                rootView.findViewById<ImageView>(R.id.couponEmptyImage).visibility = View.VISIBLE
                rootView.findViewById<RecyclerView>(R.id.couponRecycler)
                    .visibility = View.GONE
            } else {
                rootView.findViewById<RecyclerView>(R.id.couponRecycler).visibility = View.VISIBLE
                rootView.findViewById<ImageView>(R.id.couponEmptyImage).visibility = View.GONE
            }
        }
    }

    /**
     * Swaps the questionnaire skeleton list for content. questionnaireCard is shown only when
     * loading has ended with no questionnaires; otherwise the list is shown.
     */
    private fun setQuestionnaireVisible(loading: Boolean, isEmpty: Boolean) {
        when(loading) {
            true -> {
                rootView.findViewById<LinearLayout>(R.id.questionnaireCard).visibility = View.GONE
                rootView.findViewById<RecyclerView>(R.id.questionnaireRecycler)
                    .visibility = View.GONE
                rootView.findViewById<RecyclerView>(R.id.skeletonQuestionnaireRecycler).let {
                    (it.adapter as? QuestionnaireSkeletonAdapter)?.showSkeleton()
                    it.visibility = View.VISIBLE
                }
            }
            false -> {
                rootView.findViewById<RecyclerView>(R.id.skeletonQuestionnaireRecycler).let {
                    (it.adapter as? QuestionnaireSkeletonAdapter)?.showContent()
                    it.visibility = View.GONE
                }
                if (isEmpty) {
                    rootView.findViewById<LinearLayout>(R.id.questionnaireCard).visibility = View.VISIBLE
                    rootView.findViewById<RecyclerView>(R.id.questionnaireRecycler)
                        .visibility = View.GONE
                } else {
                    rootView.findViewById<LinearLayout>(R.id.questionnaireCard).visibility = View.GONE
                    rootView.findViewById<RecyclerView>(R.id.questionnaireRecycler)
                        .visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * 報酬額（ポイントゲージ・報酬積立額）のスケルトン表示を制御します。
     */
    private val rewardSkeletons = mutableListOf<SkeletonScreen>()
    /**
     * Loading hides the amount and the five scale views with INVISIBLE, keeping their space, and
     * collects six skeletons in rewardSkeletons: one for the amount and one per scale. Each true
     * call adds six more, and only a false call removes them. Ending hides and clears all
     * skeletons, shows the views and runs the balloon check.
     */
    private fun setRewardSectionLoading(loading: Boolean) {
        if (loading) {
            rootView.findViewById<CoinRewardBarView>(R.id.coinRewardBar).setSkeletonVisible(true)
            rootView.findViewById<LinearLayoutCompat>(R.id.rewardAmountLayout).visibility = View.INVISIBLE
            rewardSkeletons += SkeletonBuilder
                .from(rootView.findViewById<View>(R.id.my_page_reward_amount_skeleton))
                .layout(R.layout.skeleton_reward_available_coin)
                .color(R.color.yellowLoadingShimmer)
                .build()

            rootView.findViewById<RewardBarScaleView>(R.id.rewardScale1).visibility = View.INVISIBLE
            rootView.findViewById<RewardBarScaleView>(R.id.rewardScale2).visibility = View.INVISIBLE
            rootView.findViewById<RewardBarScaleView>(R.id.rewardScale3).visibility = View.INVISIBLE
            rootView.findViewById<RewardBarScaleView>(R.id.rewardScale4).visibility = View.INVISIBLE
            rootView.findViewById<RewardBarScaleView>(R.id.rewardScale5).visibility = View.INVISIBLE
            rewardSkeletons += SkeletonBuilder
                .from(rootView.findViewById<View>(R.id.reward_scale_skeleton_1))
                .layout(R.layout.view_skeleton_square)
                .build()
            rewardSkeletons += SkeletonBuilder
                .from(rootView.findViewById<View>(R.id.reward_scale_skeleton_2))
                .layout(R.layout.view_skeleton_square)
                .build()
            rewardSkeletons += SkeletonBuilder
                .from(rootView.findViewById<View>(R.id.reward_scale_skeleton_3))
                .layout(R.layout.view_skeleton_square)
                .build()
            rewardSkeletons += SkeletonBuilder
                .from(rootView.findViewById<View>(R.id.reward_scale_skeleton_4))
                .layout(R.layout.view_skeleton_square)
                .build()
            rewardSkeletons += SkeletonBuilder
                .from(rootView.findViewById<View>(R.id.reward_scale_skeleton_5))
                .layout(R.layout.view_skeleton_square)
                .build()
        } else {
            rootView.findViewById<CoinRewardBarView>(R.id.coinRewardBar).setSkeletonVisible(false)
            rewardSkeletons.forEach {
                it.hide()
            }
            rewardSkeletons.clear()
            rootView.findViewById<LinearLayoutCompat>(R.id.rewardAmountLayout).visibility = View.VISIBLE
            rootView.findViewById<RewardBarScaleView>(R.id.rewardScale1).visibility = View.VISIBLE
            rootView.findViewById<RewardBarScaleView>(R.id.rewardScale2).visibility = View.VISIBLE
            rootView.findViewById<RewardBarScaleView>(R.id.rewardScale3).visibility = View.VISIBLE
            rootView.findViewById<RewardBarScaleView>(R.id.rewardScale4).visibility = View.VISIBLE
            rootView.findViewById<RewardBarScaleView>(R.id.rewardScale5).visibility = View.VISIBLE

            // バルーンの表示判定を実行する
            myPageViewModel.checkRewardBalloon()
        }
    }

    /**
     * トピックスエリアのスケルトン表示を制御します。
     */
    private fun setTopicsLoading(loading: Boolean, isEmpty: Boolean) {
        // Loading hides the empty layout and the topics list and shows the skeleton list. It
        // reuses a held skeleton or builds a recycler skeleton over the skeleton list's own
        // adapter. Ending drops the skeleton and shows either the empty layout or the list,
        // depending on isEmpty.
        when(loading) {
            true -> {
                rootView.findViewById<LinearLayout>(R.id.topicsEmptyLayout).visibility = View.GONE
                rootView.findViewById<RecyclerView>(R.id.topicsRecycler).visibility = View.GONE
                rootView.findViewById<RecyclerView>(R.id.my_page_topics_skeleton_recycler_view).let {
                    it.visibility = View.VISIBLE
                    topicsSkeleton.let { skeleton ->
                        if (skeleton != null) {
                            skeleton.show()
                        } else {
                            topicsSkeleton = SkeletonBuilder
                                .recycler(rootView.findViewById<RecyclerView>(R.id.my_page_topics_skeleton_recycler_view))
                                .adapter(rootView.findViewById<RecyclerView>(R.id.my_page_topics_skeleton_recycler_view).adapter)
                                .layout(R.layout.topic_list_item_skeleton)
                                .let {
                                    it.columns(4)
                                    it
                                }
                                .build()
                        }
                    }
                }
            }
            false -> {
                topicsSkeleton?.hide()
                topicsSkeleton = null
                rootView.findViewById<RecyclerView>(R.id.my_page_topics_skeleton_recycler_view).let {
                    it.visibility = View.GONE
                }
                if (isEmpty) {
                    rootView.findViewById<LinearLayout>(R.id.topicsEmptyLayout).visibility = View.VISIBLE
                    rootView.findViewById<RecyclerView>(R.id.topicsRecycler).visibility = View.GONE
                } else {
                    rootView.findViewById<LinearLayout>(R.id.topicsEmptyLayout).visibility = View.GONE
                    rootView.findViewById<RecyclerView>(R.id.topicsRecycler)
                        .visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Switches the header between its scrolled look (white background, shadow elevation, black
     * title) and its top look (transparent, flat, white title). It also swaps in matching images
     * for the drawer icon and both notice icons.
     */
    private fun setHeaderStyle(scrolled: Boolean) {
        val c = rootView.findViewById<ConstraintLayout>(R.id.headerLayout)
        if (scrolled) {
            c.setBackgroundColor(requireContext().getColor(R.color.baseWhite))
            c.elevation = c.resources.getDimension(R.dimen.elevation_button_shadow_2)
            rootView.findViewById<TextView>(R.id.headerTitle)
                .setTextColor(requireContext().getColor(R.color.baseBlack))
            // スクロール時のアイコン
            rootView.findViewById<ImageView>(R.id.drawerIcon)
                .setImageResource(2131230967)
            rootView.findViewById<ImageView>(R.id.topPointLeft)
                .setImageResource(2131231031)
            rootView.findViewById<ImageView>(R.id.topPointRight)
                .setImageResource(2131231032)
        } else {
            c.setBackgroundColor(requireContext().getColor(R.color.transparent))
            c.elevation = 0f
            rootView.findViewById<TextView>(R.id.headerTitle)
                .setTextColor(requireContext().getColor(R.color.baseWhite))
            // 最上部表示時のアイコン
            rootView.findViewById<ImageView>(R.id.drawerIcon)
                .setImageResource(2131230968)
            rootView.findViewById<ImageView>(R.id.topPointLeft)
                .setImageResource(2131231033)
            rootView.findViewById<ImageView>(R.id.topPointRight)
                .setImageResource(2131231034)
        }
    }

    /** お知らせアイコンの表示を切り替える */
    fun setBalloonIconVisible(bool: Boolean) {
        // A true value shows the right icon and hides the left one, the same rule the tab bar
        // observer applies.
        rootView.findViewById<ImageView>(R.id.topPointLeft).visibility =
            if (bool) View.GONE else View.VISIBLE
        rootView.findViewById<ImageView>(R.id.topPointRight).visibility =
            if (bool) View.VISIBLE else View.GONE
    }

    /**
     * The daily bonus is requested only while the fragment is resumed, visible to the user and
     * with no activity back stack entry.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isResumed && isVisibleToUser && !rootActivity().hasBackStack()) {
            myPageViewModel.earnDailyLoginBonus()
        }
    }

    override fun onResume() {
        super.onResume()

        // Uses the same conditions as setUserVisibleHint, but checks visibility through
        // FragmentUtils.isSelfHidden instead of the hint.
        if (!FragmentUtils.isSelfHidden(this) && isAdded && !rootActivity().hasBackStack()) {
            myPageViewModel.earnDailyLoginBonus()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate with the fragment as owner, so the listener survives view
        // recreation. A result under my_page_request opens the coupon list with its hash_tag
        // string, which may be null.
        parentFragmentManager.setFragmentResultListener("my_page_request", this) { key, bundle ->
            if (key != "my_page_request") return@setFragmentResultListener

            val hashTag = bundle.getString("hash_tag")
            rootActivity().showCouponList(hashTag)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_my_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered first, so the view model fields exist before any listener
        // created in setupViews can run. Then every section starts in its loading skeleton until
        // its data arrives.
        observeViewModels()
        setupViews()
        setupScrollListeners()
        setCouponListVisible(true, false)
        setQuestionnaireVisible(true, false)
        // スケルトン表示
        setRewardSectionLoading(true) // コインバー、報酬積立額
        setCoinSkeletonVisible(true) // コーチング文言のスペース
    }

    /**
     * With down false, sets pullOffsetView's top margin to start at once. With down true, animates
     * the margin from delta toward start in steps of 30 px, or 60 px when start is 0, with one
     * step per post about 1 ms apart. For example, start 100 and delta 250 give 220, 190, 160,
     * 130, then 100, and the animation stops.
     */
    private fun setHeaderOffset(start: Int, down: Boolean, delta: Int) {
        if (down) {
            var d = delta
            // Removing the previous task stops its reposting chain, so two animations never
            // compete for the margin.
            pendingMarginUpdate?.let { mainHandler.removeCallbacks(it) }
            val task = object : Runnable {
                override fun run() {
                    d -= (if (start == 0) 60 else 30)
                    // Overshoot is clamped: the final step sets the margin to exactly start and
                    // does not repost.
                    if (d <= start) {
                        setHeaderOffset(start, false, 0)
                        return
                    }

                    setHeaderOffset(d, false, 0)

                    // 1msあけて再帰的に呼び出す。
                    mainHandler.postDelayed(this, 1)
                }
            }
            pendingMarginUpdate = task
            mainHandler.post(task)
        } else {
            (rootView.findViewById<View>(R.id.pullOffsetView).layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.topMargin = start
                rootView.findViewById<View>(R.id.pullOffsetView).layoutParams = it
            }
        }
    }

    /**
     * Besides the base behavior, ends a pull refresh: restores the scroll touch handlers, slides
     * the header to minus home_progress_size, stops and hides the animation, and hides the
     * overlay. For a 48 px progress size the margin steps from 0 to -30, then stops at -48.
     */
    override fun hideProgress() {
        super.hideProgress()
        if (isRefreshing) {
            isRefreshing = false
            setScrollTouchEnabled(true)
            setHeaderOffset(resources.getDimensionPixelOffset(R.dimen.home_progress_size) * -1, true, 0)
            rootView.findViewById<LottieAnimationView>(R.id.pullLottie).apply {
                cancelAnimation()
                visibility = View.INVISIBLE
            }
            rootView.findViewById<FrameLayout>(R.id.loadingOverlay).visibility = View.GONE
        }
    }

    /**
     * Pops the parent back stack first if it has entries. At the page's base state the press is
     * always consumed, and it moves to the home screen only once loading has finished. In any
     * other case the press is left to the caller.
     */
    override fun onBackPressed(): Boolean {
        return when {
            0 < parentFragmentManager.backStackEntryCount -> {
                parentFragmentManager.popBackStack()
                true
            }
            isAdded && !rootActivity().hasBackStack() -> {
                if (isEmptyState()) {
                    rootActivity().showHome()
                }
                true
            }
            else -> false
        }
    }

    /**
     * Installs a scroll listener that tracks the position, bars, header style and banner and
     * detects reaching the top or bottom edge. It also installs a touch listener that turns a drag
     * at that edge into a pull refresh or a next page request. The three locals are shared by both
     * listeners and start fresh on each call, so calling this again resets any unfinished gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupScrollListeners() {
        var overScrollMode = OverScrollMode.None
        var prevY = 0f
        var prevTranslationY = 0f

        rootView.findViewById<NestedScrollView>(R.id.scrollView)
            .setOnScrollChangeListener { scrollView: NestedScrollView, _, absoluteY, _, oldScrollY ->
                lastScrollY = absoluteY
                // Scrolling toward the top (smaller Y) shows the tab bar; scrolling down passes
                // true to animateBottomBar.
                rootActivity().animateTabBarVisibility(absoluteY < oldScrollY)
                rootActivity().updateScrollUp(absoluteY < oldScrollY, absoluteY)
                rootActivity().animateBottomBar(absoluteY > oldScrollY)
                setHeaderStyle(absoluteY > 0)
                // The banner can come back only at the very top; any other position hides it.
                if (absoluteY == 0) {
                    myPageViewModel.updateRewardBalloonShown()
                } else {
                    rootView.findViewById<LinearLayout>(R.id.rewardBanner).visibility =
                        View.GONE
                    rootView.findViewById<ImageView>(R.id.rewardBannerIcon).visibility =
                        View.GONE
                }

                // diff is positive when moving toward the top; scrolling from 40 to 0 gives 40.
                val diff = oldScrollY - absoluteY

                //-- 上部スクロール
                if (diff > 0 && !scrollView.canScrollVertically(-1)) {
                    // Set only by the scroll that reaches the top, so a drag past it afterwards
                    // counts as a pull.
                    overScrollMode = OverScrollMode.Top

                //-- 下部スクロール
                } else if (rootView.findViewById<RecyclerView>(R.id.topicsRecycler)!!.visibility ==
                        View.VISIBLE &&
                    rootView.findViewById<LinearLayout>(R.id.topicsEmptyLayout).visibility ==
                        View.GONE &&
                    diff < 0 && !scrollView.canScrollVertically(1)
                ) {
                    // Bottom mode needs the topics list to be shown and non-empty. prevY is reset
                    // so that the first drag move measures from its own position.
                    overScrollMode = OverScrollMode.Bottom
                    prevY = 0f
                }
            }

        rootView.findViewById<NestedScrollView>(R.id.scrollView)!!
            .setOnTouchListener { _: View?, event: MotionEvent ->
                val mode = overScrollMode

                // During a refresh the pull logic is off, and returning false lets the scroll view
                // handle the event.
                if (isRefreshing) {
                    return@setOnTouchListener false
                }

                if (mode == OverScrollMode.None) {
                    return@setOnTouchListener false
                }

                // The pull threshold in pixels, used both for the refresh test and for the next
                // page test.
                val moveY = resources.getDimensionPixelSize(R.dimen.home_top_pull_height)

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchDownY = event.y
                    }
                    MotionEvent.ACTION_UP -> {
                        touchDownY = 0f
                        // The mode is reset on every release, so each new pull must first reach
                        // the edge again by scrolling.
                        overScrollMode = OverScrollMode.None

                        when (mode) {
                            OverScrollMode.Top -> {
                                // A refresh needs pullDistance greater than twice moveY. With
                                // moveY = 100, a 201 px pull refreshes and a 200 px pull does not.
                                // On refresh the header slides from the pulled position
                                // (pullDistance - moveY) down to moveY and stays there until
                                // hideProgress.
                                if (pullDistance.toInt() - moveY > moveY) {
                                    setHeaderOffset(moveY, true, pullDistance.toInt() - moveY)
                                    isRefreshing = true
                                    rootView.findViewById<LottieAnimationView>(R.id.pullLottie).playAnimation()

                                    // Touches are swallowed until hideProgress re-enables them, so
                                    // the refresh stays active without new gestures.
                                    setScrollTouchEnabled(false)

                                    myPageViewModel.refreshTopics()
                                } else {
                                    // 引っ張りが足りない場合の納め方
                                    setHeaderOffset(moveY * -1, true, pullDistance.toInt() - moveY)
                                    rootView.findViewById<LottieAnimationView>(R.id.pullLottie).visibility =
                                        View.INVISIBLE
                                }
                            }
                            OverScrollMode.Bottom -> {
                                // 閾値を超えたままactionUp時
                                if (abs(prevTranslationY) > moveY) {
                                    // Example: drag moves of -40, -50 and -30 px add up to -120.
                                    // With moveY 100, the absolute value 120 exceeds it and the
                                    // next page is requested.
                                    myPageViewModel.nextPage()
                                }

                                prevTranslationY = 0f
                            }
                            else -> {
                                // 何もしない
                            }
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // The mode may turn on after ACTION_DOWN has already passed while the mode
                        // was None, so the first move then becomes the starting point.
                        if (touchDownY == 0f) {
                            touchDownY = event.y
                        }

                        when (mode) {
                            OverScrollMode.Top -> {
                                pullDistance = event.y - touchDownY
                                rootView.findViewById<LottieAnimationView>(R.id.pullLottie).apply {
                                    // The animation progress grows with the pull: 250 px gives
                                    // 0.25, and 1000 px reaches the end.
                                    progress = pullDistance / 1000

                                    if (pullDistance > 0f) {
                                        visibility = View.VISIBLE
                                        // The margin follows the finger, shifted by moveY: a 0 px
                                        // pull gives -moveY, and a pull of moveY gives 0.
                                        setHeaderOffset(
                                            pullDistance.toInt() - moveY,
                                            false,
                                            0
                                        )
                                        // Consuming the move keeps the scroll view from scrolling
                                        // while the header is being pulled.
                                        return@setOnTouchListener true
                                    } else {
                                        visibility = View.INVISIBLE
                                    }
                                }
                            }
                            OverScrollMode.Bottom -> {
                                // The first move after entering bottom mode measures from its own
                                // Y, which gives a zero drag.
                                val startY = if (prevY == 0f) event.y else prevY
                                val dragY = event.y - startY
                                prevTranslationY += dragY
                                val list: ConstraintLayout =
                                    rootView.findViewById(R.id.my_page_scroll_container)
                                list.children.forEach {
                                    val y = it.translationY + dragY
                                    // Each child of the scroll container moves with the drag but
                                    // never above its resting position, because negative
                                    // translations become 0.
                                    it.translationY = if (y > 0) y else 0f
                                }
                            }
                            else -> {
                                // 何もしない
                            }
                        }

                    }
                }

                // Recorded for every handled event, so the next bottom move measures one step
                // rather than the total drag.
                prevY = event.y
                // Returning false leaves normal scrolling to the scroll view.
                false
            }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setScrollTouchEnabled(enable: Boolean) {
        // Enabling reinstalls both listeners with fresh gesture state. Disabling replaces only the
        // touch listener, with one that consumes every touch and so blocks scrolling.
        if (enable) {
            setupScrollListeners()
        } else {
            rootView.findViewById<NestedScrollView>(R.id.scrollView).setOnTouchListener { _, _ ->
                true
            }
        }
    }

    /**
     * Opens the topic detail activity with request code 3000, which onActivityResult matches on
     * return, and replaces the default transition with a slide in from the top.
     */
    private fun startTopicDetail(
        hashTag: String?,
        topicsId: Int,
        isBookMarked: Boolean,
        isCardHolding: Boolean,
        originatorId: Int?,
        isReaction: Boolean?
    ) {
        // トピックス詳細表示（スライドイン）
        val intent = TopicsDetailRootActivity.buildIntent(
            requireContext(),
            hashTag,
            topicsId,
            isBookMarked,
            isCardHolding,
            originatorId,
            isReaction
        )
        startActivityForResult(intent, 3000)
        // Must follow the start call, since overridePendingTransition applies to the transition
        // that was just requested.
        requireActivity().overridePendingTransition(
            R.anim.activity_slide_in_top,
            R.anim.activity_no_animation_out
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both branches compare the request code after a bitwise AND with
        // FragmentUtils.requestCodeMask, so each must equal the code given to
        // startActivityForResult: 12000 for questionnaires and 3000 for topic details.
        when {
            (FragmentUtils.requestCodeMask(this) and requestCode) == 12000 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Only RESULT_OK triggers the refresh; any other result leaves the page
                    // unchanged.
                    myPageViewModel.refreshTopics(true)
                }
            }
            (requestCode and FragmentUtils.requestCodeMask(this)) == 3000 -> {
                // トピックス詳細から戻ってきた。
                if (resultCode == Activity.RESULT_OK && data != null) {

                    // Both extras are checked separately, so one result can open the home search
                    // and then the coupon list. With an activity other than RootActivity, the cast
                    // yields null and nothing opens.
                    if (data.hasExtra("hashTagPush")) {
                        data.getStringExtra("hashTagPush")?.let {
                            (activity as? RootActivity)?.showHomeSearch(it)
                        }
                    }
                    if (data.hasExtra("couponHashTagPush")) {
                        data.getStringExtra("couponHashTagPush")?.let {
                            (activity as? RootActivity)?.showCouponList(it)
                        }
                    }
                }
            }
        }
    }
}
