/*
 * Runs the coupon list screen: a horizontal category bar, a removable hashtag filter strip and a
 * two-column staggered grid of coupons, with skeleton, empty, error and loading views around them.
 * A CouponListViewModel looked up by originatorId holds the search condition and the results. Its
 * LiveData observers redraw the views, while clicks, filter edits and pull gestures call back into
 * it, and every search-condition change triggers a new coupon request. Pulling past either edge of
 * the grid by most of pullHeight resets or advances the search page. Detail and filter screens are
 * stacked as fragments, and finish always reports RESULT_OK with whether coupons were read or
 * used.
 */
package jp.co.selvibex.wespo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.adapter.CouponAdapter
import app.adapter.CouponCategoryAdapter
import app.adapter.SkeletonAdapter
import app.analytics.ActivityExtraDelegate
import app.analytics.AnalyticsLogger
import app.decoration.LeadingSpacingDecoration
import app.decoration.TopAndSideDecoration
import skeleton.SkeletonBuilder
import skeleton.SkeletonScreen
import app.util.ListUtils
import app.viewmodel.BaseViewModel
import app.viewmodel.CouponListViewModel
import com.airbnb.lottie.LottieAnimationView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.CouponCategoryList
import jp.co.selvibex.wespo.model.data.CouponInfo
import jp.co.selvibex.wespo.model.data.CouponList
import jp.co.selvibex.wespo.model.data.CouponStatus
import jp.co.selvibex.wespo.view.FilterHashTagView
import kotlin.math.abs
import kotlin.math.absoluteValue
import serviceinfo.BaseFragment
import serviceinfo.CouponDetailFragment
import serviceinfo.CouponFilterFragment

class CouponListActivity : BaseActivity() {

    private lateinit var couponListViewModel: CouponListViewModel
    private lateinit var categoryAdapter: CouponCategoryAdapter
    private lateinit var couponAdapter: CouponAdapter
    private var skeletonScreen: SkeletonScreen? = null
    /**
     * Set by the bookmark observer and cleared by the back-stack listener, which then reloads the
     * categories once every stacked fragment has been popped.
     */
    private var isBookmarkUpdated = false
    /**
     * Becomes true after any successful coupon list load; finish always puts it in the result as
     * keyReadCoupon.
     */
    private var isCouponRead = false
    /**
     * Must be true before finish runs, since finish rebuilds the result intent and only adds
     * keyUseCoupon when this flag is set.
     */
    private var isCouponUsed = false

    // 来源ID
    private val originatorId: Int? by ActivityExtraDelegate()
    /**
     * When set, onCreate opens the coupon detail on top of the list at once: together with
     * sharedCouponInfo it is logged as an external browser share, and without it as a push
     * notification.
     */
    private val sharedCouponId: Int? by ActivityExtraDelegate()
    private val sharedCouponInfo: CouponInfo? by ActivityExtraDelegate()

    //上拉弹回距離
    private val pullHeight by lazy { resources.getDimension(R.dimen.coupon_pull_height) }

    /**
     * Which edge arrow a pull gesture drives: Top when pulling down at the start of the list,
     * Bottom when pulling up at its end.
     */
    private enum class ScrollDirection {
        Top, Bottom
    }

    companion object {
        /** Root handles the result (7000): keyReadCoupon, keyUseCoupon. */
        fun start(activity: Activity, originatorId: Int?, sharedCouponId: Int? = null, sharedCouponInfo: CouponInfo? = null) {
            // Null ids and null info are still put as extras; the keys are spelled like the
            // delegated properties above.
            val intent = Intent(activity, CouponListActivity::class.java)
                .putExtra("originatorId", originatorId).putExtra("sharedCouponId", sharedCouponId).putExtra("sharedCouponInfo", sharedCouponInfo)
            activity.startActivityForResult(intent, 7000)
            // Slide-left entry; finish plays the matching slide-right exit.
            activity.overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
        }
    }

    /**
     * setupViewModel runs before the adapters exist, which works because LiveData delivers values
     * only once the activity is started, after onCreate returns. The category request is then
     * issued and, for a shared coupon, the detail fragment is stacked over the list.
     */
    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_coupon_list)

            //Fragmentスタックが0になること、ブックマークが更新されたことを条件に再取得する
        supportFragmentManager.addOnBackStackChangedListener {
            // openFragment only adds fragments to the back stack, so a count of zero means every
            // detail or filter screen is closed. Only then is a bookmark change picked up by
            // reloading categories, whose observer re-requests coupons when the bookmark filter is
            // on.
            if (isBookmarkUpdated && supportFragmentManager.backStackEntryCount == 0) {
                isBookmarkUpdated = false
                couponListViewModel.requestCouponCategoryList()
            }
        }

        setupViewModel()
        setupCouponAdapters()
        setupRecyclerViews()

        //クーポン一覧情報取得
        couponListViewModel.requestCouponCategoryList()

        // 外部ブラウザからクーポン共有された画面の遷移処理
        val couponId = sharedCouponId
        val couponInfo = sharedCouponInfo
        if (couponId != null) {
            if (couponInfo != null) { // 外部ブラウザからのみ
                AnalyticsLogger.trackCouponDetailTransition(AnalyticsLogger.OpportunityType.ExternalBrowser)
                openFragment(CouponDetailFragment.newInstanceWithCoupons(Pair(couponId, couponInfo)))
            } else { // プッシュ通知からの遷移の場合
                AnalyticsLogger.trackCouponDetailTransition(AnalyticsLogger.OpportunityType.Push)
                openFragment(CouponDetailFragment.newInstanceForPush(couponId))
            }
        }
    }

    /**
     * Registers every observer with the activity as lifecycle owner and stores the view model
     * last; the lambdas read couponListViewModel only when they fire, which is after this
     * assignment.
     */
    private fun setupViewModel() {
        val viewModel = CouponListViewModel.getInstanceById(this, originatorId)

        viewModel.categoryList.observe(this) { couponCategoryList ->
            if (couponCategoryList == null) return@observe

            // A true result from setCategories resets the filter to category 0. Otherwise the list
            // is re-requested only when bookmark filtering is active, which is the path the
            // back-stack reload takes after a bookmark change.
            if (categoryAdapter.setCategories(couponCategoryList)) {
                couponListViewModel.filterByCategory(0)
            } else {
                val condition = viewModel.searchCondition.value
                if (condition != null && condition.isBookmark) {
                    couponListViewModel.requestCouponList()
                }
            }
        }

        viewModel.couponList.observe(this) { couponList ->
            if (couponList == null) return@observe

            //再描画制御をisAdd属性で判断
            val condition = viewModel.searchCondition.value
            // isAdd false means a fresh result: the grid is replaced and scrolled to the top if
            // anything came back. True appends the page below the current items. A missing
            // condition counts as a fresh result.
            val isAdd = condition?.isAdd ?: false
            if (!isAdd) {
                couponAdapter.setCoupons(couponList.couponItems)
                if (couponList.couponItems.isNotEmpty()) {
                    val recyclerView = findViewById<RecyclerView>(ViewIds.couponRecyclerView)
                    recyclerView.scrollToPosition(0)
                }
            } else {
                couponAdapter.addCoupons(couponList.couponItems)
            }

            // Emptiness is read from the adapter after the update, so an appended empty page still
            // leaves the empty view hidden when earlier items exist.
            val isEmpty = couponAdapter.itemCount == 0
            val isFiltered = viewModel.searchCondition.value?.isFiltered ?: false
            updateEmptyState(isEmpty, isFiltered)
        }

        viewModel.couponInfoPair.observe(this) { couponInfoPair ->
            if (couponInfoPair == null) return@observe
            AnalyticsLogger.trackCouponDetailTransition(AnalyticsLogger.OpportunityType.CouponList)
            openFragment(CouponDetailFragment.newInstanceWithCoupons(null))
        }

        viewModel.hashTag.observe(this) { couponHashTag ->
            if (couponHashTag == null) return@observe
            val inputHashTag = viewModel.searchCondition.value?.inputHashTag
            // Without a search condition the filter screen opens with no input tag and an empty
            // selection.
            val selectedHashTags = viewModel.searchCondition.value?.selectedHashTags?.let { ListUtils.copyOf(it) }
                ?: emptyList()
            openFragment(CouponFilterFragment.newInstance(inputHashTag, selectedHashTags))
        }

        // Runs on every condition change, including the first value delivered. The category bar's
        // selected state and the hashtag strip follow isFiltered, and a new coupon request is
        // always made.
        viewModel.searchCondition.observe(this, ){
            val filtered = it.isFiltered
            categoryAdapter.setSelected(filtered)
            val filterHashTagView = findViewById<FilterHashTagView>(ViewIds.filterHashTagView)
            if (filtered) { filterHashTagView.setFilterHashTags(it.hashTagList) }
            filterHashTagView.visibility = if (filtered) View.VISIBLE else View.GONE
            couponListViewModel.requestCouponList()
        }

        viewModel.bookmark.observe(this) { bookmark ->
            if (bookmark == null) return@observe
            // ブックマーク状態を変更
            isBookmarkUpdated = true
        }

        // A used coupon closes the screen. finish replaces the result set here with one it builds
        // itself, and that result carries keyUseCoupon because isCouponUsed is set first.
        viewModel.useCoupon.observe(this) { couponId ->
            if (couponId == null) return@observe
            val intent = Intent()
            intent.putExtra("keyUseCoupon", true)
            setResult(Activity.RESULT_OK, intent)

            isCouponUsed = true
            finish()
        }

        // True shows the skeleton placeholder and false shows the real grid; the reload button
        // sets it true, and a successful coupon load sets it false.
        viewModel.enabled.observe(this){ isShow ->
            if(isShow) {
                showLoadingPlaceholder()
            }
            else showCouponList()
        }

        viewModel.loadingState.observe(this) { couponLoadingState ->
            if (couponLoadingState == null) return@observe
            // The view model's stored state is cleared before it is acted on, and null values are
            // skipped above.
            couponListViewModel.clearLoadingState()
            handleLoadingState(couponLoadingState)
        }

        couponListViewModel = viewModel
    }

    private fun setupCouponAdapters() {
        categoryAdapter = CouponCategoryAdapter()
        categoryAdapter.setListener(object : CouponCategoryAdapter.CategoryClickListener {
            override fun onCategoryClick(category: CouponCategoryList.CouponCategory) {
                // カテゴリーを選択
                couponListViewModel.filterByCategory(category.id)
            }

            override fun onFilterClick() {
                // クーポン抽出画面へ遷移
                couponListViewModel.requestCouponHashTag()
            }

            override fun onBookmarkClick() {
                // ブックマーク絞り込み
                couponListViewModel.filterByBookmark()
            }
        })

        couponAdapter = CouponAdapter().apply {
            setClickListener(object : CouponAdapter.OnCouponClickListener {
                // The status is logged for every coupon that is not Available, and nothing is
                // logged when CouponStatus.of returns null; the detail request is made either way.
                override fun onClick(coupon: CouponList.CouponListItem) {
                    // 未利用状態以外の場合は利用状態を変更
                    CouponStatus.of(coupon.couponStatus)?.let { status ->
                        if (status != CouponStatus.Available) {
                            AnalyticsLogger.updateCouponUsageAsync(coupon.id, status)
                        }
                    }
                    // クーポン詳細を表示
                    couponListViewModel.requestCouponInfo(coupon)
                }
            })

            setScrollListener(object : CouponAdapter.OnScrollAnimationListener {
                // Both arrows take the same progress, the absolute offset as a fraction of
                // pullHeight: with pullHeight 90, an offset of -45 gives 0.5 on each.
                override fun onAnimationUpdate(offset: Float) {
                    // 上矢印アニメーション進捗更新
                        findViewById<LottieAnimationView>(ViewIds.pullTopAnimationView).progress = offset
                            .absoluteValue
                            .div(pullHeight)
                    // 下矢印アニメーション進捗更新
                        findViewById<LottieAnimationView>(ViewIds.pullBottomAnimationView).progress = offset
                            .absoluteValue
                            .div(pullHeight)
                }

                // Cancels and hides both arrows and sets their progress to zero, so the next pull
                // starts them from nothing.
                override fun onEndAnimation() {
                    // 上矢印アニメーションリセット
                    findViewById<LottieAnimationView>(ViewIds.pullTopAnimationView).apply {
                        cancelAnimation()
                        visibility = View.INVISIBLE
                        progress = 0f
                    }
                    // 下矢印アニメーションリセット
                    findViewById<LottieAnimationView>(ViewIds.pullBottomAnimationView).apply {
                        cancelAnimation()
                        visibility = View.INVISIBLE
                        progress = 0f
                    }
                }
            })
        }
    }

    /**
     * Configures the category bar, the hashtag strip, the coupon grid with its pull gesture, the
     * skeleton grid and the reload button.
     */
    private fun setupRecyclerViews() {
        // カテゴリーRecyclerView設定
        findViewById<RecyclerView>(ViewIds.categoryRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@CouponListActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = categoryAdapter
            // A decoration is added only when none exist, so a repeated setup does not stack
            // spacing.
            if (itemDecorationCount == 0) {
                addItemDecoration(LeadingSpacingDecoration(R.dimen.margin_8dp))
            }
            isFocusable = false
        }

        // ハッシュタグフィルター設定
        findViewById<FilterHashTagView>(ViewIds.filterHashTagView).apply {
            setOnFilterChangeListener(object : FilterHashTagView.OnFilterChangeListener {
                override fun onTagRemoved(tag: String) {
                    couponListViewModel.removeHashTag(tag)
                }
            })
        }

        // メインRecyclerView設定
        findViewById<RecyclerView>(ViewIds.couponRecyclerView).apply {
            // Shared by the layout manager, which sets them, and the touch listener, which clears
            // them on each down, up or cancel event and reads them on each move.
            var scrollingUp = false
            var scrollingDown = false
            layoutManager = object : StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
                override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State?): Int {
                    return super.scrollVerticallyBy(dy, recycler, state).also { consume ->
                        val offset = dy - consume
                        if (couponAdapter.itemCount > 0) {
                            if (offset < 0) {
                                scrollingUp = true
                            } else if (offset > 0) {
                                scrollingDown = true
                            }
                        }
                    }
                }
            }
            // Only observes touches: returning the super result never intercepts, so the grid
            // keeps scrolling normally while the pull offset is tracked alongside it.
            addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                private var tracking = false
                private var lastY = 0f
                // Total translation applied to the visible items in the current pull; it is
                // positive for a top pull and negative for a bottom pull.
                private var offset = 0f

                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    when(e.action){
                        MotionEvent.ACTION_DOWN -> {
                            tracking = true
                            scrollingUp = false
                            scrollingDown = false
                        }
                        // resetPosition must run before offset is zeroed, because it hands the
                        // current offset to the adapter.
                        MotionEvent.ACTION_CANCEL -> {
                            scrollingUp = false
                            scrollingDown = false
                            tracking = false
                            resetPosition()
                            offset = 0f
                        }
                        MotionEvent.ACTION_UP -> {
                            scrollingUp = false
                            scrollingDown = false
                            tracking = false
                            // Releasing with either arrow's progress above 0.9 triggers the
                            // matching page change: the top arrow resets the search page and the
                            // bottom arrow increments it. Anything short of the threshold hands
                            // the offset back through resetPosition instead.
                            if (this@CouponListActivity.findViewById<LottieAnimationView>(ViewIds.pullTopAnimationView).progress > 0.9f) {
                                // 上矢印アニメーション開始
                                this@CouponListActivity.findViewById<LottieAnimationView>(ViewIds.pullTopAnimationView).playAnimation()
                                couponListViewModel.resetSearchPage()
                            } else if (this@CouponListActivity.findViewById<LottieAnimationView>(ViewIds.pullBottomAnimationView).progress > 0.9f) {
                                // 下矢印アニメーション開始
                                this@CouponListActivity.findViewById<LottieAnimationView>(ViewIds.pullBottomAnimationView).playAnimation()
                                couponListViewModel.incrementSearchPage()
                            } else {
                                resetPosition()
                            }
                            offset = 0f
                        }
                        MotionEvent.ACTION_MOVE -> {
                            // A move is applied only after the layout manager has flagged an edge.
                            // lastY is updated on every event, so each step is the distance since
                            // the previous event.
                            if (scrollingUp) {
                                moveOffset(ScrollDirection.Top, e.y - lastY)
                            } else if (scrollingDown) {
                                moveOffset(ScrollDirection.Bottom, e.y - lastY)
                            }
                        }
                    }
                    lastY = e.y
                    return super.onInterceptTouchEvent(rv, e)
                }

                private fun resetPosition() {
                    couponAdapter.scrollBy(offset)
                }

                // Arrow progress is set from the offset before this step, and a step that would
                // carry the total past pullHeight is dropped. With pullHeight 100 and offset 95, a
                // step of 10 gives 105 and nothing moves, which caps the pull.
                private fun moveOffset(direction: ScrollDirection, step: Float) {
                    val delta = offset + step
                    when (direction) {
                        ScrollDirection.Top -> {
                                this@CouponListActivity.findViewById<LottieAnimationView>(ViewIds.pullTopAnimationView).apply {
                                visibility = View.VISIBLE
                                progress = offset / pullHeight
                            }
                            if (delta > pullHeight) {
                                return
                            }
                        }
                        ScrollDirection.Bottom -> {
                                this@CouponListActivity.findViewById<LottieAnimationView>(ViewIds.pullBottomAnimationView).apply {
                                visibility = View.VISIBLE
                                progress = abs(offset) / pullHeight
                            }
                            if (abs(delta) > pullHeight) {
                                return
                            }
                        }
                    }

                    offset += step
                    // Only attached children are shifted, found through childCount and getChildAt;
                    // item views bound later start without this translation.
                    couponAdapter.cancelSpring()
                    (0 until childCount).forEach { index ->
                        this@apply.getChildViewHolder(getChildAt(index))
                            .itemView.translationY += step
                    }
                }

            })

            adapter = couponAdapter

            if (itemDecorationCount == 0){
                addItemDecoration(TopAndSideDecoration())
            }
        }

        // スケルトンスクリーンドローで使うRecyclerView設定
        findViewById<RecyclerView>(ViewIds.skeletonRecyclerView).apply {
            layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
            adapter = SkeletonAdapter()
            // Frozen, so the placeholder grid ignores layout and scroll requests while it is
            // shown.
            isLayoutFrozen = true
            if (itemDecorationCount == 0) {
                addItemDecoration(TopAndSideDecoration())
            }
        }

        //エラー再読み込みボタン押下時のイベント登録
        findViewById<TextView>(ViewIds.reloadButton).setOnClickListener{
            // Shows the skeleton first, then restarts loading from the category list.
            couponListViewModel.apply {
                setEnabled(true)
                requestCouponCategoryList()
            }
        }
    }

    /**
     * The empty view follows isEmpty alone; the description text is shown only for an unfiltered
     * list, whatever isEmpty is.
     */
    private fun updateEmptyState(isEmpty: Boolean, isFiltered: Boolean) {
        findViewById<ConstraintLayout>(ViewIds.emptyView).visibility =
            if (isEmpty) View.VISIBLE else View.GONE
        findViewById<TextView>(ViewIds.emptyDescriptionText).visibility =
            if (!isFiltered) View.VISIBLE else View.GONE
    }

    /**
     * Swaps the skeleton for the error view and clears the category selection. The skeleton screen
     * stored here is built without auto start. showLoadingPlaceholder builds a new one only when
     * the field is null, so this stored instance is the one reused on the next load.
     */
    private fun showLoadFailure() {
        findViewById<RecyclerView>(ViewIds.skeletonRecyclerView).apply {
            (adapter as? SkeletonAdapter)?.hideShimmer()
            visibility = View.GONE
        }
        categoryAdapter.clearSelection()
        findViewById<ConstraintLayout>(ViewIds.errorView).visibility = View.VISIBLE
        findViewById<View>(ViewIds.loadingView).visibility = View.GONE

        skeletonScreen?.hide()

        skeletonScreen = SkeletonBuilder
            .forRecyclerView(findViewById(ViewIds.categoryRecyclerView))
            .adapter(categoryAdapter)
            .layout(R.layout.category_list_item_skeleton)
            .autoStart(false)
            .build()
    }

    /**
     * Called when enabled turns false. Shows the grid and replaces its scroll listeners with one
     * that shows the top shadow only while the list is unfiltered, non-empty and scrolled away
     * from its top; a missing search condition hides it. Clearing the listeners first keeps
     * repeated calls from stacking them.
     */
    private fun showCouponList() {
        findViewById<View>(ViewIds.loadingView).visibility = View.GONE

        skeletonScreen?.hide()
        // Nulled so the next showLoadingPlaceholder builds a fresh skeleton.
        skeletonScreen = null

        // スケルトンスクリーン非表示
        findViewById<RecyclerView>(ViewIds.skeletonRecyclerView).apply {
            (adapter as? SkeletonAdapter)?.hideShimmer()
            visibility = View.GONE
        }
        // クーポンリスト表示
        findViewById<RecyclerView>(ViewIds.couponRecyclerView).apply {
            visibility = View.VISIBLE
            clearOnScrollListeners()
            addOnScrollListener(object : RecyclerView.OnScrollListener(){
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val canScrollUp = recyclerView.canScrollVertically(-1)
                    val searchCondition = couponListViewModel.searchCondition.value
                    val hasItems = recyclerView.adapter?.itemCount ?: 0 > 0

                    val shouldShow = searchCondition?.isFiltered == false && hasItems && canScrollUp
                    this@CouponListActivity.findViewById<View>(ViewIds.shadowView).visibility = if (shouldShow) View.VISIBLE else View.GONE
                }
            })
        }
    }

    /**
     * Fragments are added, not replaced, into fragmentContainer with one back-stack entry each.
     * The list stays underneath, and the back-stack listener sees the count drop to zero only
     * after all of them are popped.
     */
    private fun openFragment(fragment: BaseFragment) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fragment_slide_in_top,
                R.anim.fragment_slide_out_bottom,
                R.anim.fragment_slide_in_top,
                R.anim.fragment_slide_out_bottom
            )
            .add(R.id.fragmentContainer, fragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Hides the error and empty views and reuses an existing skeleton screen or builds one. The
     * grid is made INVISIBLE rather than GONE, so it keeps its layout space while the skeleton
     * shows.
     */
    private fun showLoadingPlaceholder() {
        findViewById<ConstraintLayout>(ViewIds.errorView).visibility = View.GONE
        findViewById<ConstraintLayout>(ViewIds.emptyView).visibility = View.GONE
        if (skeletonScreen == null) {
            skeletonScreen = SkeletonBuilder
                .forRecyclerView(findViewById(ViewIds.categoryRecyclerView))
                .adapter(categoryAdapter)
                .layout(R.layout.category_list_item_skeleton)
                .build()
        }
        // 既存のリストは非表示
        findViewById<RecyclerView>(ViewIds.couponRecyclerView).visibility = View.INVISIBLE
        // スケルトンスクリーン表示
        findViewById<RecyclerView>(ViewIds.skeletonRecyclerView).apply {
            (adapter as? SkeletonAdapter)?.showShimmer()
            visibility = View.VISIBLE
        }
    }

    /**
     * Every exit through finish reports RESULT_OK and overrides any earlier setResult.
     * keyReadCoupon is always present, and keyUseCoupon appears only after a coupon is used.
     */
    override fun finish() {
        val intent = Intent().apply {
            putExtra("keyReadCoupon", isCouponRead)
            if (isCouponUsed) {
                putExtra("keyUseCoupon", true)
            }
        }
        setResult(Activity.RESULT_OK, intent)
        super.finish()
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right)
    }

    /**
     * Category and coupon list loads drive the in-layout loadingView, and their failures switch to
     * the error view. The other listed load types use the base activity's showLoading and
     * hideProgress, and their failures go to handleCommonError first. Unlisted types and states
     * are ignored.
     */
    private fun handleLoadingState(loadingState: CouponListViewModel.CouponLoadingState) {
        val state = loadingState.state

        when (loadingState.loadingType) {
            CouponListViewModel.CouponLoadingType.CouponCategoryList -> {
                when (state) {
                    is BaseViewModel.LoadState.Loading -> {
                        findViewById<View>(ViewIds.loadingView).visibility = View.VISIBLE
                    }

                    is BaseViewModel.LoadState.Success -> {
                        findViewById<View>(ViewIds.loadingView).visibility = View.GONE
                    }

                    is BaseViewModel.LoadState.LoadFailure -> {
                        showLoadFailure()
                    }

                    else -> {}
                }
            }

            CouponListViewModel.CouponLoadingType.CouponList -> {
                when (state) {
                    is BaseViewModel.LoadState.Loading -> {
                        findViewById<View>(ViewIds.loadingView).visibility = View.VISIBLE
                    }

                    is BaseViewModel.LoadState.Success -> {
                        // A successful list load marks coupons as read for the result, and
                        // setEnabled(false) lets the enabled observer swap the skeleton for the
                        // grid.
                        isCouponRead = true
                        couponListViewModel.apply {
                            setEnabled(false)
                        }
                        couponAdapter.scrollBy()
                        // クーポン検索結果を表示時する時スケルトンスクリーン表示を抑制する
                        findViewById<View>(ViewIds.loadingView).visibility = View.GONE
                    }

                    is BaseViewModel.LoadState.LoadFailure -> {
                        showLoadFailure()
                    }

                    else -> {}
                }
            }

            CouponListViewModel.CouponLoadingType.CouponInfo,
            CouponListViewModel.CouponLoadingType.CouponHashTag,
            CouponListViewModel.CouponLoadingType.UseCoupon,
            CouponListViewModel.CouponLoadingType.CheckStoreCode-> {
                when (state) {
                    is BaseViewModel.LoadState.Loading -> {
                        showLoading()
                    }

                    is BaseViewModel.LoadState.Success -> {
                        hideProgress()
                    }

                    is BaseViewModel.LoadState.LoadFailure -> {
                        handleCommonError(state.cause)
                        hideProgress()
                    }

                    else -> {}
                }
            }
            else -> {}
        }
    }
}
