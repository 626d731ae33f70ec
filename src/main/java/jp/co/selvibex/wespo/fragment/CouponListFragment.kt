/*
 * Runs a coupon list screen as a chain of LiveData stages, SC tabs, then a category row, then a
 * two-column coupon grid, where each observer in observeViewModel asks the shared activity-scoped
 * CouponListViewModel for the next stage. Loading results arrive as CouponLoadingState values, and
 * handleCouponState turns them into a loading overlay, a failure layout or progress dialogs. The
 * enabled flag switches between skeleton placeholders and the real list. A custom
 * GridLayoutManager records when a scroll hits the top or bottom edge, and
 * PullToRefreshTouchListener turns further drags there into item offsets and Lottie progress,
 * resetting or advancing the search page on release. onViewCreated registers observers first, then
 * builds adapters and views, then shows placeholders.
 */
package jp.co.selvibex.wespo.fragment

import app.adapter.CouponAdapter
import app.adapter.CouponCategoryAdapter
import app.adapter.CouponScAdapter
import app.adapter.SkeletonAdapter
import app.analytics.AnalyticsLogger
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.AppBarLayout
import app.decoration.LeadingSpacingDecoration
import app.decoration.TopAndSideDecoration
import app.viewmodel.BaseViewModel
import app.viewmodel.CouponListViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.activity.BaseActivity
import jp.co.selvibex.wespo.model.data.CouponCategoryList
import jp.co.selvibex.wespo.model.data.CouponList
import jp.co.selvibex.wespo.model.data.CouponListSearchCondition
import jp.co.selvibex.wespo.model.data.CouponStatus
import jp.co.selvibex.wespo.model.data.HashTagInfo
import jp.co.selvibex.wespo.model.data.ScList
import jp.co.selvibex.wespo.model.data.UpdateCouponBookmark
import jp.co.selvibex.wespo.view.FilterHashTagView
import kotlin.jvm.internal.Ref
import serviceinfo.CouponDetailFragment
import serviceinfo.CouponFilterFragment
import serviceinfo.CouponScSettingsFragment
import skeleton.SkeletonBuilder
import skeleton.SkeletonScreen
import util.FragmentUtils

/**
 * Hosts the coupon list. Every callback that touches couponListViewModel relies on
 * observeViewModel having assigned it for the current view.
 */
class CouponListFragment : BaseFragment() {

    /**
     * Assigned at the end of observeViewModel, after all observers are attached, so its
     * initialization doubles as an "observers registered" marker.
     */
    private lateinit var couponListViewModel: CouponListViewModel
    private lateinit var scAdapter: CouponScAdapter
    private lateinit var categoryAdapter: CouponCategoryAdapter
    private lateinit var couponAdapter: CouponAdapter
    /**
     * Category-row skeleton. It is non-null while the placeholder or the failure skeleton is
     * shown, and showCouponsContent sets it back to null, which is what isSkeletonMissing reports.
     */
    private var skeletonScreen: SkeletonScreen? = null

    companion object {
    }

    /**
     * Set to true when a CouponList load succeeds.
     */
    private var hasLoadedCoupons: Boolean = false
    /**
     * The view lifecycle owner that observers were last registered against. It is compared in
     * observeViewModel to tell a repeat call for the same view from a recreated view.
     */
    private var observedViewOwner: LifecycleOwner? = null
    /**
     * Lazy because resources are only reachable once the fragment is attached. It is the pull
     * distance that maps to full Lottie progress and caps how far items can be dragged.
     */
    private val pullHeight: Float by lazy { resources.getDimension(R.dimen.coupon_pull_height) }
    /**
     * Skeletons for the SC row, the SC settings icon and the settings label. They are hidden and
     * cleared together by showCouponsContent and showLoadFailure.
     */
    private val skeletonList: MutableList<SkeletonScreen> = mutableListOf()

    /**
     * Tells applyPullOffset which edge is being pulled and therefore which Lottie view and sign
     * handling to use.
     */
    private enum class PullDirection { Top, Bottom }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_coupon_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // isResumed implies onViewCreated has already run, so couponListViewModel is assigned
        // here. Without this guard, a hint delivered before the view exists would touch the
        // uninitialized lateinit.
        if (isResumed && isVisibleToUser) {
            // バックスタックがない場合、または、骨格表示(skeleton)が無い場合のみAPIを呼ぶ
            if (!rootActivity().hasBackStack() || isSkeletonMissing()) {
                couponListViewModel.requestInitializeCouponDispSettings()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Mirrors setUserVisibleHint for the case where the fragment becomes resumed while already
        // visible. Because showCouponsContent nulls skeletonScreen, a screen that loaded
        // successfully re-requests initialization here even with a back stack, while one left in
        // the failure skeleton does not.
        if (!FragmentUtils.isInactive(this) && userVisibleHint) {
            if (!rootActivity().hasBackStack() || isSkeletonMissing()) {
                couponListViewModel.requestInitializeCouponDispSettings()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are attached first. LiveData only dispatches once the view lifecycle is
        // started, so the adapters built next exist before any observer body runs.
        observeViewModel()
        setupAdapters()
        setupViews()

        // Starts in the placeholder state. The enabled observer later swaps to content.
        showLoadingPlaceholder()
    }

    /**
     * If the SC list has not arrived yet, the initialization flow has not finished. The tag is
     * stored first so that the search started by initialization already includes it.
     */
    fun onFilterTagSelected(hashTag: String) {
        // 分割SC一覧が未取得の場合
        if (couponListViewModel.scListPair.value == null) {
            // ハッシュタグを設定してから初期化処理を実行
            couponListViewModel.searchByTappedHashTag(hashTag)
            couponListViewModel.requestInitializeCouponDispSettings()
        } else {
            couponListViewModel.searchByTappedHashTag(hashTag)
        }
    }

    override fun onBackPressed(): Boolean {
        // Back is consumed whenever this tab is visible with no back stack, even if the list is
        // hidden. Only when the coupon grid is showing does it also expand the app bar and switch
        // to home.
        if (userVisibleHint && !rootActivity().hasBackStack()) {
            if (requireView().findViewById<RecyclerView>(ViewIds.couponRecyclerView).visibility == View.VISIBLE) {
                collapseAppBar()
                rootActivity().showHome()
            }
            return true
        }

        return false
    }

    /**
     * This retry request code opens SC settings and is consumed. All other codes go to the base class.
     */
    override fun onPositiveClick(keyCode: Int): Boolean {
        return when (keyCode) {
            // The key code is parsed from a string literal on each call and compared with the
            // incoming keyCode.
            Integer.parseInt("408105") -> {
                couponListViewModel.requestCouponScSettings()
                return true
            }
            else -> super.onPositiveClick(keyCode)
        }
    }

    /**
     * couponListViewModel is assigned only after every observer below has been registered, so this
     * guard stops a second call for the same view from adding duplicate observers.
     */
    private fun observeViewModel() {
        // A recreated view has a new viewLifecycleOwner, so observers are registered again against
        // it. LiveData drops the old ones when the previous view lifecycle is destroyed.
        if (::couponListViewModel.isInitialized && observedViewOwner === viewLifecycleOwner) {
            return
        }

        val activity = requireActivity()

        // Obtained for the activity, so this ViewModel and its LiveData outlive the view and can
        // replay their latest values to newly attached observers.
        val viewModel: CouponListViewModel = CouponListViewModel.getInstance(activity)

        // First stage of the chain: an SC list, plus a flag (second) that decides whether
        // categories should be fetched when the current selection is still valid.
        viewModel.scListPair.observe(viewLifecycleOwner) { result: Pair<List<ScList.SC>, Boolean>? ->
            if (result == null) {
                return@observe
            }

            val scList = result.first
            val isExternalSc = result.second
            // 一覧を更新
            scAdapter.setItems(scList)
            // 選択中の分割SCが表示対象に存在しているか
            val selectedScId = viewModel.searchCondition.value?.scId
            // A selected SC only counts if it is still among the SCs with isDisplayCoupon set. For
            // example, if scId 3 is selected and SC 3 now has isDisplayCoupon false, hasSelectedSc
            // is false and the selection is reset below.
            val hasSelectedSc = selectedScId != null && scList.filter { it.isDisplayCoupon }.any { it.id == selectedScId }

            // With no selection, or a valid one, categories are requested only when the flag is
            // true. Otherwise this stage ends here and no category or coupon request follows from
            // this observer.
            if (selectedScId == null || hasSelectedSc) {
                if (isExternalSc) {
                    // カテゴリーリストを取得
                    viewModel.requestCouponCategoryList()
                }
            } else {
                // 指定された分割SCが無い場合は選択状態をリセット
                viewModel.filterByScId(null)
                scAdapter.clearSelection()
                // カテゴリーリストを取得
                viewModel.requestCouponCategoryList()
            }
        }

        // Second stage: selection is cleared before new categories replace the old ones, then the
        // coupon list is requested.
        viewModel.categoryList.observe(viewLifecycleOwner) { categoryList: CouponCategoryList? ->
            if (categoryList == null) {
                return@observe
            }

            categoryAdapter.clearSelection()

            // 一覧を更新
            categoryAdapter.setCategories(categoryList)
            viewModel.requestCouponList()
        }

        // Third stage. CouponList values either replace or extend the adapter's list, depending on
        // searchCondition.isAdd.
        viewModel.couponList.observe(viewLifecycleOwner) { couponList: CouponList? ->
            if (couponList == null) {
                return@observe
            }
            val searchCondition = viewModel.searchCondition.value

            // isAdd marks a follow-up page. A missing condition is treated as a fresh search, so
            // the list is replaced and scrolled back to the top.
            if (searchCondition == null || !searchCondition.isAdd) {
                // リストを置き換える
                couponAdapter.setCoupons(couponList.couponItems)
                if (couponList.couponItems.isNotEmpty()) {
                    requireView().findViewById<RecyclerView>(ViewIds.couponRecyclerView).scrollToPosition(0)
                }
            } else {
                // リストに追加する
                couponAdapter.addCoupons(couponList.couponItems)
            }

            // Emptiness is judged on the adapter after the update, not on this page. An empty
            // extra page appended to 20 existing coupons leaves itemCount at 20 and no empty
            // state.
            val isEmptyCouponList = couponAdapter.itemCount == 0
            val isFiltered = viewModel.searchCondition.value?.isFiltered ?: false

            updateEmptyState(isEmptyCouponList, isFiltered)
        }

        // Only whether the pair is non-null matters here. The detail fragment is created with null
        // rather than with the pair's contents.
        viewModel.couponInfoPair.observe(viewLifecycleOwner) { infoPair ->
            if (infoPair == null) {
                return@observe
            }

            val transitionSource = AnalyticsLogger.OpportunityType.CouponList
            AnalyticsLogger.trackCouponDetailTransition(transitionSource)

            rootActivity()
                .showCoverFragment(CouponDetailFragment.newInstanceWithCoupons(null))
        }

        viewModel.scSettings.observe(viewLifecycleOwner) { scList ->
            rootActivity().showCoverFragment(CouponScSettingsFragment.newInstance(scList))
        }

        viewModel.hashTag.observe(viewLifecycleOwner) { hashTagInfo: HashTagInfo? ->
            if (hashTagInfo == null) {
                return@observe
            }

            val searchCondition = viewModel.searchCondition.value
            val searchHashTag = searchCondition?.inputHashTag
            // Copies the selected tags into a plain List for the filter screen, using an empty
            // list when there is no condition or no selection.
            val selectedHashTags = searchCondition
                ?.selectedHashTags
                ?.toList()
                ?: emptyList()
            rootActivity().showCoverFragment(CouponFilterFragment.newInstance(searchHashTag, selectedHashTags))
        }

        // Each change to the search condition syncs the category row's filter highlight and the
        // hashtag strip, then re-requests coupons. The strip is only refilled when filtered and is
        // hidden otherwise.
        viewModel.searchCondition.observe(viewLifecycleOwner) { condition: CouponListSearchCondition ->
            val selected = condition.isFiltered
            categoryAdapter.setSelected(selected)

            val filterView = requireView().findViewById<FilterHashTagView>(ViewIds.filterHashTagView)
            if (selected) {
                filterView.setFilterHashTags(condition.hashTagList)
            }
            filterView.visibility = if (selected) View.VISIBLE else View.GONE

            viewModel.requestCouponList()
        }

        viewModel.bookmark.observe(viewLifecycleOwner) { updateCouponBookmark: UpdateCouponBookmark? ->
            if (updateCouponBookmark == null) {
                return@observe
            }

            viewModel.requestCouponCategoryList()
        }

        // A null value is ignored. Each non-null value is consumed through clearUseCoupon before
        // the snackbar is shown, so the observer acts as a one-shot event handler.
        viewModel.useCoupon.observe(viewLifecycleOwner) { useCoupon: Int? ->
            if (useCoupon == null) {
                return@observe
            }

            viewModel.clearUseCoupon()

            rootActivity().showSnackbar(BaseActivity.Companion.SnackbarState.Positive, getString(R.string.snackbar_msg_use_coupon))
        }

        // True shows the skeleton placeholder, false the real list. The retry button sets it to
        // true, and a successful coupon load sets it to false.
        viewModel.enabled.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading) {
                showLoadingPlaceholder()
            } else {
                showCouponsContent()
            }
        }

        // Like useCoupon, each state is cleared on the ViewModel right after it arrives, then
        // interpreted by handleCouponState.
        viewModel.loadingState.observe(viewLifecycleOwner) { state: CouponListViewModel.CouponLoadingState? ->
            if (state == null) {
                return@observe
            }

            viewModel.clearLoadingState()

            handleCouponState(state)
        }

        // Restarts the chain from the top by requesting the SC list.
        viewModel.initEvent.observe(viewLifecycleOwner) {
            viewModel.requestScList()
        }

        // Besides scrolling the grid to the top, this tells the activity that the scroll-up
        // control should reflect a top position with offset 0.
        viewModel.reloadEvent.observe(viewLifecycleOwner) {
            AnalyticsLogger.trackCouponToTopTap()
            // 先頭へスクロール
            requireView().findViewById<RecyclerView>(ViewIds.couponRecyclerView).smoothScrollToPosition(0)
            rootActivity().updateScrollUp(true, 0)
        }

        // Assigned last so that the isInitialized check in the guard above only passes once every
        // observer is registered.
        couponListViewModel = viewModel
        observedViewOwner = viewLifecycleOwner
    }

    private fun isSkeletonMissing(): Boolean {
        return skeletonScreen == null
    }

    private fun collapseAppBar() {
        requireView().findViewById<AppBarLayout>(ViewIds.appBarLayout).setExpanded(true, true)
    }

    /**
     * Called after every coupon list update. Resetting the scroll first means a newly shown empty
     * page starts at its top.
     */
    private fun updateEmptyState(isEmpty: Boolean, isFiltered: Boolean) {
        // スクロール位置をリセット
        requireView().findViewById<NestedScrollView>(ViewIds.emptyScrollView).smoothScrollTo(0, 0)

        requireView().findViewById<NestedScrollView>(ViewIds.emptyScrollView).visibility = if (isEmpty) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(ViewIds.emptyLayout).visibility = if (isEmpty) View.VISIBLE else View.GONE

        // フィルター中は非表示
        requireView().findViewById<TextView>(ViewIds.emptyDescription).visibility = if (isFiltered) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.emptyTitle).text = if (isFiltered) {
            getString(R.string.coupon_list_not_found_title_filtered)
        } else {
            getString(R.string.coupon_list_not_found_title)
        }

        // クーポン0件かつフィルター中の場合は非表示
        val shouldShowChangeButton = !(isEmpty && isFiltered)
        requireView().findViewById<TextView>(ViewIds.changeScButton).visibility = if (shouldShowChangeButton) View.VISIBLE else View.GONE
    }

    /**
     * Builds the three adapters and wires their callbacks to ViewModel requests. Callbacks read
     * couponListViewModel only when invoked, after observeViewModel has assigned it.
     */
    private fun setupAdapters() {
        scAdapter = CouponScAdapter()
        scAdapter.setListener(object : CouponScAdapter.OnCouponSelectedListener {
            override fun onAllSelected() {
                // The "all" tab is tracked with id 0, while individual tabs pass their scId.
                AnalyticsLogger.trackCouponScTabTap(0)

                // 分割SCの絞り込みを解除
                couponListViewModel.filterByScId(null)
                // カテゴリーリストを取得
                couponListViewModel.requestCouponCategoryList()
                // 先頭へスクロール
                requireView().findViewById<RecyclerView>(ViewIds.couponRecyclerView).smoothScrollToPosition(0)
            }

            override fun onScSelected(scId: Int) {
                AnalyticsLogger.trackCouponScTabTap(scId)

                // 選択した分割SCで絞り込み
                couponListViewModel.filterByScId(scId)
                // カテゴリーリストを取得
                couponListViewModel.requestCouponCategoryList()
                // 先頭へスクロール
                requireView().findViewById<RecyclerView>(ViewIds.couponRecyclerView).smoothScrollToPosition(0)
            }
        })

        categoryAdapter = CouponCategoryAdapter()
        categoryAdapter.setListener(object : CouponCategoryAdapter.CategoryClickListener {
            override fun onFilterClick() {
                couponListViewModel.requestCouponHashTag()
            }

            override fun onBookmarkClick() {
                couponListViewModel.filterByBookmark()
            }

            override fun onCategoryClick(category: CouponCategoryList.CouponCategory) {
                val scId = couponListViewModel.searchCondition.value?.scId
                AnalyticsLogger.trackCouponListCategoryChange(scId, category.id)
                couponListViewModel.filterByCategory(category.id)
            }
        })

        couponAdapter = CouponAdapter()
        couponAdapter.setClickListener(object : CouponAdapter.OnCouponClickListener {
            override fun onClick(coupon: CouponList.CouponListItem) {
                // 利用可能以外の状態の場合、イベント送信
                val couponStatusNullable = CouponStatus.of(coupon.couponStatus)
                if (couponStatusNullable != null && couponStatusNullable != CouponStatus.Available) {
                    AnalyticsLogger.updateCouponUsageAsync(coupon.id, couponStatusNullable)
                }
                // クーポン詳細表示
                couponListViewModel.requestCouponInfo(coupon)
            }
        })

        couponAdapter.setScrollListener(object : CouponAdapter.OnScrollAnimationListener {
            override fun onAnimationUpdate(offX: Float) {
                // Both pull animations follow the adapter's horizontal offset. For example, offX
                // of -45 with pullHeight 90 sets progress to 0.5 on the top and bottom views
                // alike.
                requireView().findViewById<LottieAnimationView>(ViewIds.topAnimationView).progress = Math.abs(offX) / pullHeight
                requireView().findViewById<LottieAnimationView>(ViewIds.bottomAnimationView).progress = Math.abs(offX) / pullHeight
            }

            // Cancels, hides and rewinds both animations so that the next pull starts from zero
            // progress.
            override fun onEndAnimation() {
                requireView().findViewById<LottieAnimationView>(ViewIds.topAnimationView).let { anim ->
                    anim.cancelAnimation()
                    anim.visibility = View.INVISIBLE
                    anim.progress = 0f
                }
                requireView().findViewById<LottieAnimationView>(ViewIds.bottomAnimationView).let { anim ->
                    anim.cancelAnimation()
                    anim.visibility = View.INVISIBLE
                    anim.progress = 0f
                }
            }
        })
    }

    private fun setupViews() {
        val conCouponList = requireView().findViewById<ConstraintLayout>(ViewIds.couponListContainer)
        // Top padding comes from the activity's bottomPadding value, and the other sides are zero.
        conCouponList.setPadding(0, rootActivity().bottomPadding, 0, 0)

        // SCリスト
        val scRecycler = requireView().findViewById<RecyclerView>(ViewIds.sc_list)
        scRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        scRecycler.adapter = scAdapter
        // 分割SC設定ボタン
        val btnSc = requireView().findViewById<ConstraintLayout>(ViewIds.sc_setting_layout)
        btnSc.setOnClickListener {
            AnalyticsLogger.trackCouponDisplaySettingTap(AnalyticsLogger.TransitionSource.DisplaySetting)
            couponListViewModel.requestCouponScSettings()
        }
        // カテゴリーリスト
        val categoryRecycler = requireView().findViewById<RecyclerView>(ViewIds.categoryRecyclerView)
        categoryRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        categoryRecycler.adapter = categoryAdapter
        // setupViews runs on every onViewCreated. The count check keeps decorations from stacking
        // if the same RecyclerView is set up again.
        if (categoryRecycler.itemDecorationCount == 0) {
            categoryRecycler.addItemDecoration(
                LeadingSpacingDecoration(
                    R.dimen.margin_8dp
                )
            )
        }
        categoryRecycler.isFocusable = false
        // ハッシュタグ削除時
        val filterView = requireView().findViewById<FilterHashTagView>(ViewIds.filterHashTagView)
        filterView.setOnFilterChangeListener(object : FilterHashTagView.OnFilterChangeListener {
            override fun onTagRemoved(tag: String) {
                couponListViewModel.removeHashTag(tag)
            }
        })
        // クーポンリスト
        val couponRecycler = requireView().findViewById<RecyclerView>(ViewIds.couponRecyclerView)
        // Shared mutable flags: isAnimating means a scroll hit the top edge and isScrolling means
        // it hit the bottom edge. The layout manager sets them, and PullToRefreshTouchListener
        // reads and resets them.
        val isAnimating = Ref.BooleanRef()
        val isScrolling = Ref.BooleanRef()
        val couponLayoutManager = object : GridLayoutManager(couponRecycler.context, 2) {
            // The parameter named dx carries the vertical delta here. The part that could not be
            // consumed shows which edge was reached.
            override fun scrollVerticallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
                val scrolled = super.scrollVerticallyBy(dx, recycler, state)
                // 端に達してスクロールしきれなかった方向を記録する
                if (couponAdapter.itemCount > 0) {
                    // For example, a request of 50 with only 20 scrolled leaves 30, meaning the
                    // bottom edge was hit, so isScrolling is set. A request of -50 with -10
                    // scrolled leaves -40, meaning the top edge was hit, so isAnimating is set.
                    // The flags are only ever set true here, and touch events clear them.
                    if (dx - scrolled > 0) {
                        isScrolling.element = true
                    } else if (dx - scrolled < 0) {
                        isAnimating.element = true
                    }
                }
                // The activity bars react to the requested delta, not to the amount actually
                // scrolled.
                updateScrollUp(dx, isAnimating.element)
                return scrolled
            }
        }
        // In the two-column grid a coupon cell takes one column and the footer spans both.
        couponLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = couponAdapter.getItemViewType(position)
                return when (viewType) {
                    CouponAdapter.ViewType.Cell.getValue() -> 1
                    CouponAdapter.ViewType.Footer.getValue() -> 2
                    else -> -1
                }
            }
        }
        couponRecycler.layoutManager = couponLayoutManager
        couponRecycler.addOnItemTouchListener(
            PullToRefreshTouchListener(
                isAnimating,
                isScrolling,
                this,
                couponRecycler
            )
        )
        couponRecycler.adapter = couponAdapter
        if (couponRecycler.itemDecorationCount == 0) {
            couponRecycler.addItemDecoration(TopAndSideDecoration())
        }
        // スケルトンリスト
        val skeletonRecycler = requireView().findViewById<RecyclerView>(ViewIds.skeletonRecyclerView)
        skeletonRecycler.layoutManager = GridLayoutManager(skeletonRecycler.context, 2)
        skeletonRecycler.adapter = SkeletonAdapter()
        // The skeleton grid is frozen so it can't be scrolled while it stands in for the real
        // list.
        skeletonRecycler.setLayoutFrozen(true) // スクロール禁止
        if (skeletonRecycler.itemDecorationCount == 0) {
            skeletonRecycler.addItemDecoration(TopAndSideDecoration())
        }
        // 再読み込みボタン
        requireView().findViewById<TextView>(ViewIds.retryButton).setOnClickListener {
            // Re-enters the placeholder state through the enabled observer before rerunning
            // initialization.
            couponListViewModel.setEnabled(true)

            couponListViewModel.requestInitializeCouponDispSettings()
        }
        // 表示する分割SCを変更ボタン
        requireView().findViewById<TextView>(ViewIds.changeScButton).setOnClickListener {
            AnalyticsLogger.trackCouponDisplaySettingTap(AnalyticsLogger.TransitionSource.CouponNoting)
            couponListViewModel.requestCouponScSettings()
        }
    }

    /**
     * Failure state: the list is emptied, tabs are re-enabled, and the error layout is shown.
     * Existing skeletons are replaced by non-shimmering ones, so skeletonScreen ends up non-null
     * and isSkeletonMissing reports false.
     */
    private fun showLoadFailure() {
        // クーポンリストをクリア
        couponAdapter.setCoupons(emptyList())
        // タブ切り替え可能にする
        rootActivity().enableTabs()
        // クーポンのローディング解除
        requireView().findViewById<LottieAnimationView>(ViewIds.topAnimationView).let { anim ->
            anim.cancelAnimation()
            anim.visibility = View.INVISIBLE
            anim.progress = 0f
        }
        // クーポンのスケルトンを隠す
        requireView().findViewById<RecyclerView>(ViewIds.skeletonRecyclerView).let { recyclerView ->
            (recyclerView.adapter as? SkeletonAdapter)?.hideShimmer()
            recyclerView.visibility = View.GONE
        }
        // カテゴリの選択をリセット
        categoryAdapter.clearSelection()
        requireView().findViewById<NestedScrollView>(ViewIds.errorScrollView).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(ViewIds.errorLayout).visibility = View.VISIBLE

        requireView().findViewById<View>(ViewIds.loadingView).visibility = View.GONE

        // The previous category skeleton is hidden before a new one replaces it, so only one stays
        // attached to the category row.
        skeletonScreen?.hide()
        // カテゴリの骨格表示
        skeletonScreen = SkeletonBuilder.forRecyclerView(requireView().findViewById<RecyclerView>(ViewIds.categoryRecyclerView))
            .adapter(categoryAdapter)
            .layoutRes(R.layout.category_list_item_skeleton)
            .shimmer(false)
            .show()

        // Existing SC skeletons are hidden before the list is cleared and rebuilt, so none are
        // left on screen without a reference.
        for (screen in skeletonList) {
            screen.hide()
        }
        skeletonList.clear()
        // 分割SC
        skeletonList.add(
            SkeletonBuilder.forRecyclerView(requireView().findViewById<RecyclerView>(ViewIds.sc_list))
                .adapter(scAdapter)
                .layoutRes(R.layout.item_coupon_sc_skeleton)
                .shimmer(false)
                .show()
        )
        // 分割SC設定アイコン
        skeletonList.add(
            SkeletonBuilder.forView(requireView().findViewById<ImageView>(ViewIds.sc_setting_icon))
                .layoutRes(R.layout.view_skeleton_square)
                .shimmer(false)
                .show()
        )
        // 分割SC設定ラベル
        requireView().findViewById<TextView>(ViewIds.sc_setting_label).visibility = View.INVISIBLE
        skeletonList.add(
            SkeletonBuilder.forView(requireView().findViewById<View>(ViewIds.sc_setting_label_skeleton))
                .layoutRes(R.layout.view_skeleton_square)
                .shimmer(false)
                .show()
        )
    }

    /**
     * Dispatches first on which request the state belongs to, then on its phase. The SC setting,
     * category and coupon stages drive the shared loadingView and end in showLoadFailure. Detail,
     * hashtag, use and store-code requests use the progress dialog and showError instead.
     */
    private fun handleCouponState(state: CouponListViewModel.CouponLoadingState) {
        val loadState = state.state
        when (state.loadingType) {
            CouponListViewModel.CouponLoadingType.InitializeCouponDispSetting -> {
                when (loadState) {
                    BaseViewModel.LoadState.Idle -> {}

                    BaseViewModel.LoadState.Loading -> {
                        requireView().findViewById<View>(ViewIds.loadingView).visibility = View.VISIBLE
                    }

                    BaseViewModel.LoadState.Success -> {
                        requireView().findViewById<View>(ViewIds.loadingView).visibility = View.GONE
                    }

                    is BaseViewModel.LoadState.LoadFailure -> {
                        // スケルトン表示状態にする
                        showLoadFailure()
                    }
                }
            }

            CouponListViewModel.CouponLoadingType.CouponCategoryList -> {
                when (loadState) {
                    BaseViewModel.LoadState.Idle -> {}

                    // Tabs stay disabled while categories load. They are enabled again on success,
                    // or by showLoadFailure on failure.
                    BaseViewModel.LoadState.Loading -> {
                        // Tabs stay disabled while categories load. They are enabled again on
                        // success or by showLoadFailure on failure.
                        rootActivity().disableTabs()
                        requireView().findViewById<View>(ViewIds.loadingView).visibility = View.VISIBLE
                    }

                    BaseViewModel.LoadState.Success -> {
                        rootActivity().enableTabs()
                        requireView().findViewById<View>(ViewIds.loadingView).visibility = View.GONE
                    }

                    is BaseViewModel.LoadState.LoadFailure -> {
                        // スケルトン表示状態にする
                        showLoadFailure()
                    }
                }
            }

            CouponListViewModel.CouponLoadingType.CouponList -> {
                when (loadState) {
                    BaseViewModel.LoadState.Idle -> {}

                    BaseViewModel.LoadState.Loading -> {
                        requireView().findViewById<View>(ViewIds.loadingView).visibility = View.VISIBLE
                    }

                    // Records the first successful load and turns enabled off, which the enabled
                    // observer maps to showCouponsContent. The adapter's scrollBy is then called
                    // with no argument.
                    BaseViewModel.LoadState.Success -> {
                        hasLoadedCoupons = true
                        couponListViewModel.setEnabled(false)
                        couponAdapter.scrollBy()
                        requireView().findViewById<View>(ViewIds.loadingView).visibility = View.GONE
                    }

                    is BaseViewModel.LoadState.LoadFailure -> {
                        // スケルトン表示状態にする
                        showLoadFailure()
                    }
                }
            }

            CouponListViewModel.CouponLoadingType.CouponInfo,
            CouponListViewModel.CouponLoadingType.CouponHashTag,
            CouponListViewModel.CouponLoadingType.UseCoupon,
            CouponListViewModel.CouponLoadingType.CheckStoreCode -> {
                when (loadState) {
                    BaseViewModel.LoadState.Idle -> {}

                    BaseViewModel.LoadState.Loading -> {
                        showProgress()
                    }

                    BaseViewModel.LoadState.Success -> {
                        hideProgress()
                    }

                    is BaseViewModel.LoadState.LoadFailure -> {
                        showError(loadState.cause)
                        hideProgress()
                    }
                }
            }

            // Only a failure of the SC settings request is surfaced; its other phases change
            // nothing on screen.
            CouponListViewModel.CouponLoadingType.CouponScSetting -> {
                if (loadState is BaseViewModel.LoadState.LoadFailure) {
                    showError(loadState.cause)
                }
            }

            else -> {
            }
        }
    }

    /**
     * Leaves the skeleton phase by hiding and dropping every skeleton, nulling skeletonScreen and
     * showing the real grid.
     */
    private fun showCouponsContent() {
        requireView().findViewById<View>(ViewIds.loadingView).visibility = View.GONE

        // 分割SC設定ラベルを表示
        requireView().findViewById<TextView>(ViewIds.sc_setting_label).visibility = View.VISIBLE

        skeletonList.forEach { it.hide() }
        skeletonList.clear()
        skeletonScreen?.hide()
        skeletonScreen = null
        requireView().findViewById<RecyclerView>(ViewIds.skeletonRecyclerView).let { recyclerView ->
            (recyclerView.adapter as? SkeletonAdapter)?.hideShimmer()
            recyclerView.visibility = View.GONE
        }
        requireView().findViewById<RecyclerView>(ViewIds.couponRecyclerView).visibility = View.VISIBLE

        requireView().findViewById<RecyclerView>(ViewIds.couponRecyclerView).apply {
            // Clearing first keeps repeated calls from stacking scroll listeners on the same
            // RecyclerView.
            clearOnScrollListeners()
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // A negative direction asks whether the grid can still scroll toward its top,
                    // that is, whether it is scrolled away from the first row.
                    val canScrollUp = recyclerView.canScrollVertically(-1) // canScrollVertically は上方向を負として判定する

                    // The scroll-up view appears only when a condition exists, no filter is
                    // active, the adapter has items and the grid is not at its top. Every other
                    // combination hides it.
                    val searchCondition = couponListViewModel.searchCondition.value
                    // クーポンが存在する、かつ、フィルターしていない場合のみ表示
                    if (searchCondition == null || searchCondition.isFiltered) {
                        requireView().findViewById<View>(ViewIds.scrollUpView).visibility = View.GONE
                    } else {
                        val size = recyclerView.adapter?.let {
                            it.itemCount
                        } ?: 0
                        if (size > 0) {
                            requireView().findViewById<View>(ViewIds.scrollUpView).visibility =
                                if (canScrollUp) View.VISIBLE else View.GONE
                        } else {
                            requireView().findViewById<View>(ViewIds.scrollUpView).visibility = View.GONE
                        }
                    }

                }
            } )
        }
    }

    /**
     * Shows the loading overlay and skeletons, hiding the error and empty layouts. The category
     * skeleton is reused if present, while the SC, icon and label skeletons are always added.
     */
    private fun showLoadingPlaceholder() {
        requireView().findViewById<ConstraintLayout>(ViewIds.errorLayout).visibility = View.GONE
        requireView().findViewById<NestedScrollView>(ViewIds.errorScrollView).visibility = View.GONE

        requireView().findViewById<ConstraintLayout>(ViewIds.emptyLayout).visibility = View.GONE
        requireView().findViewById<NestedScrollView>(ViewIds.emptyScrollView).visibility = View.GONE

        requireView().findViewById<View>(ViewIds.loadingView).visibility = View.VISIBLE

        // カテゴリの骨格表示が無い場合のみ作成
        if (skeletonScreen == null) {
            skeletonScreen = SkeletonBuilder.forRecyclerView(requireView().findViewById<RecyclerView>(ViewIds.categoryRecyclerView))
                .adapter(categoryAdapter)
                .layoutRes(R.layout.category_list_item_skeleton)
                .show()
        }

        // クーポンリストを骨格表示
        requireView().findViewById<RecyclerView>(ViewIds.couponRecyclerView).visibility = View.INVISIBLE
        requireView().findViewById<RecyclerView>(ViewIds.skeletonRecyclerView).let { recyclerView ->
            (recyclerView.adapter as? SkeletonAdapter)?.showShimmer()
            recyclerView.visibility = View.VISIBLE
        }
        skeletonList.add(
            SkeletonBuilder.forRecyclerView(requireView().findViewById<RecyclerView>(ViewIds.sc_list))
                .adapter(scAdapter)
                .layoutRes(R.layout.item_coupon_sc_skeleton)
                .show()
        )
        // 分割SC設定アイコン
        skeletonList.add(
            SkeletonBuilder.forView(requireView().findViewById<ImageView>(ViewIds.sc_setting_icon))
                .layoutRes(R.layout.view_skeleton_square)
                .show()
        )
        requireView().findViewById<TextView>(ViewIds.sc_setting_label).visibility = View.INVISIBLE
        skeletonList.add(
            SkeletonBuilder.forView(requireView().findViewById<View>(ViewIds.sc_setting_label_skeleton))
                .layoutRes(R.layout.view_skeleton_square)
                .show()
        )
    }

    /**
     * A non-positive delta means scrolling toward the top, which shows the tab bar and hides the
     * bottom bar, while a positive delta does the reverse. The expiring-points view only shows at
     * exactly 0. For example, dx 12 gives tab bar false, updateScrollUp(false, 12), bottom bar
     * true and expiring points false. While a top-edge pull is active, updateScrollUp receives 0
     * instead of dx.
     */
    private fun updateScrollUp(dx: Int, isAnimating: Boolean) {
        rootActivity().animateTabBarVisibility(dx <= 0)
        rootActivity().updateScrollUp(dx <= 0, if (isAnimating) 0 else dx)
        rootActivity().animateBottomBar(dx > 0)
        rootActivity().updateExpiringPointsVisibility(dx == 0)
    }

    /**
     * Watches touches on the coupon grid without consuming them; it returns the default result.
     * Once the layout manager has flagged an edge, it turns further finger movement into a pull
     * toward that edge.
     */
    private inner class PullToRefreshTouchListener(
        private val isAnimating: Ref.BooleanRef,
        private val isScrolling: Ref.BooleanRef,
        private val fragment: CouponListFragment,
        private val recyclerView: RecyclerView,
    ) : RecyclerView.SimpleOnItemTouchListener() {

        /**
         * The y of the previous event. Each move uses the difference from it, so the pull grows in
         * steps.
         */
        private var lastTouchY = 0f
        private var isDragging = false
        /**
         * Sum of the move deltas actually applied to the items. It is capped by pullHeight and
         * reset to 0 after each gesture.
         */
        private var totalPullOffset = 0f

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            when (e.action) {
                // A new gesture clears both edge flags, so a pull only starts once a scroll in
                // this gesture hits an edge again.
                MotionEvent.ACTION_DOWN -> {
                    isDragging = true
                    isAnimating.element = false
                    isScrolling.element = false
                }

                // The top edge takes priority. The delta is passed with its sign, so pulling down
                // past the top is positive and pulling up past the bottom is negative.
                MotionEvent.ACTION_MOVE -> {
                    if (isAnimating.element) {
                        applyPullOffset(PullDirection.Top, e.y - lastTouchY)
                    } else if (isScrolling.element) {
                        applyPullOffset(PullDirection.Bottom, e.y - lastTouchY)
                    }
                }

                MotionEvent.ACTION_UP -> {
                    isAnimating.element = false
                    isScrolling.element = false
                    isDragging = false

                    // 上端側の引っ張りで閾値を超えた場合
                    val topAnimView =
                        fragment.requireView().findViewById<LottieAnimationView>(ViewIds.topAnimationView)
                    // A pull counts as triggered only above 0.9 progress. The top edge resets the
                    // search page, and otherwise the bottom edge advances it. If neither passes,
                    // the offset is handed back to the adapter through resetPull.
                    if (topAnimView.progress > 0.9f) {
                        topAnimView.playAnimation()
                        fragment.couponListViewModel.resetSearchPage()
                    } else {
                        // 下端側の引っ張りで閾値を超えた場合
                        val bottomAnimView = fragment.requireView()
                            .findViewById<LottieAnimationView>(ViewIds.bottomAnimationView)
                        if (bottomAnimView.progress > 0.9f) {
                            bottomAnimView.playAnimation()
                            fragment.couponListViewModel.incrementSearchPage()
                        } else {
                            // トリガーせず戻す
                            resetPull()
                        }
                    }
                    totalPullOffset = 0f
                }

                MotionEvent.ACTION_CANCEL -> {
                    isAnimating.element = false
                    isScrolling.element = false
                    isDragging = false
                    resetPull()
                    totalPullOffset = 0f
                }
            }
            // Updated after every action, including DOWN, so the first MOVE measures from the
            // touch-down point.
            lastTouchY = e.y
            return super.onInterceptTouchEvent(rv, e)
        }

        /**
         * Shows the edge's Lottie view with progress taken from the total before this step, then
         * either stops at the cap or shifts every visible item by yDiff. For example, with
         * pullHeight 100 and moves of 19, totals run 19, 38, 57, 76, 95. The next move shows 0.95,
         * finds 114 over the cap and stops, so releasing then triggers.
         */
        private fun applyPullOffset(direction: PullDirection, yDiff: Float) {
            // 閾値
            val threshold = fragment.pullHeight

            val nextTotal = totalPullOffset + yDiff

            when (direction) {
                PullDirection.Top -> {
                    fragment.requireView().findViewById<LottieAnimationView>(ViewIds.topAnimationView).let { anim ->
                        anim.visibility = View.VISIBLE

                        val loadingProgress = totalPullOffset / threshold
                        anim.progress = loadingProgress
                    }
                    // 閾値を超えた場合は処理を打ち切る
                    if (nextTotal > threshold) {
                        return
                    }
                }

                PullDirection.Bottom -> {
                    fragment.requireView().findViewById<LottieAnimationView>(ViewIds.bottomAnimationView).let { anim ->
                        anim.visibility = View.VISIBLE

                        val loadingProgress = Math.abs(totalPullOffset) / threshold
                        anim.progress = loadingProgress
                    }
                    // 閾値を超えた場合は処理を打ち切る
                    if (Math.abs(nextTotal) > threshold) {
                        return
                    }
                }
            }

            totalPullOffset += yDiff
            fragment.couponAdapter.cancelSpring()
            // Offsets are added to each visible child's current translation, so they build up over
            // successive moves until the adapter resets them.
            for (i in 0 until recyclerView.childCount) {
                val itemView = recyclerView.getChildViewHolder(recyclerView.getChildAt(i)).itemView
                itemView.translationY = itemView.translationY + yDiff
            }
        }

        /**
         * Hands the whole accumulated offset to the adapter's scrollBy. ACTION_UP and
         * ACTION_CANCEL zero totalPullOffset only after this call.
         */
        private fun resetPull() {
            fragment.couponAdapter.scrollBy(totalPullOffset)
        }
    }

}
