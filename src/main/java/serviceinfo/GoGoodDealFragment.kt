/*
 * Shows three sections of deals, each with its own adapter, RecyclerView, click logging and layout
 * listener, filled from the view model's LiveData. The loading flag shows or hides skeleton
 * placeholders over the lists. The button-selection event scrolls back to the top, and scrolling
 * is passed on to RootActivity to move its bars. Each list's layout listener sets the
 * RecyclerView's height so that all of its items fit inside the outer ScrollView. These listeners
 * are recorded so that onDestroyView can remove them from the window's observer.
 */
package serviceinfo

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnScrollChangeListener
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.GoodDealVerticalAdapter
import app.analytics.AnalyticsLogger
import skeleton.SkeletonBuilder
import skeleton.SkeletonScreen
import app.viewmodel.GoGoodDealViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.activity.BannerWebSiteActivity
import jp.co.selvibex.wespo.activity.BaseActivity
import jp.co.selvibex.wespo.activity.RootActivity
import jp.co.selvibex.wespo.model.data.GoGoodDealContents
import jp.co.selvibex.wespo.model.data.GoGoodDealContents.GoGoodDealContent

class GoGoodDealFragment : BaseFragment() {
    /**
     * The adapters belong to the fragment instance, not the view, so they keep their contents when
     * the view is recreated and attached again.
     */
    private val dailyAdapter = GoodDealVerticalAdapter(1340, 752)
    private val trainAdapter = GoodDealVerticalAdapter(1340, 752)
    private val exchangeAdapter = GoodDealVerticalAdapter(1340, 752)
    /**
     * Skeletons currently shown. They are hidden and dropped together by clearSkeletons.
     */
    private val pendingLoaders = mutableListOf<SkeletonScreen>()
    private val layoutListeners = mutableListOf<ViewTreeObserver.OnGlobalLayoutListener>()
    var cachedViews: MutableMap<Int, View> = mutableMapOf()

    private var viewModel: GoGoodDealViewModel? = null
    /**
     * Pixel sizes read from dimensions in setupRecyclerViews, before any layout listener can call
     * adjustRecyclerHeight.
     */
    private var shadowOffset = 0
    private var bottomMargin = 0
    private var topMargin = 0
    private var sideMargin = 0

    companion object {
        fun newInstance(): GoGoodDealFragment {
            return GoGoodDealFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_go_good_deal_use, container, false)
    }

    override fun onDestroyView() {
        // The view is already detached here, so the listeners are removed from the window's
        // observer, which holds them.
        for (listener in layoutListeners) {
            requireActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(listener)
        }
        layoutListeners.clear()
        super.onDestroyView()
        // The cache is cleared after the listeners are gone, so no lookup refills it with views
        // from the old hierarchy.
        clearCachedViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adapters must be attached before showSkeletons, which builds each skeleton around its
        // list's adapter. Skeletons appear on every view creation and stay until the loading
        // observer reports false.
        setupRecyclerViews()
        observeViewModel()
        showSkeletons()
    }

    override fun clearCachedViews() {
        cachedViews.clear()
    }

    private fun trackLayoutListener(target: View, listener: ViewTreeObserver.OnGlobalLayoutListener) {
        target.getViewTreeObserver().addOnGlobalLayoutListener(listener)
        layoutListeners.add(listener)
    }

    /**
     * Only non-null results are cached, so a missing view is looked up again on the next call.
     */
    fun getCachedView(id: Int): View? {
        val cached = cachedViews[id]
        if (cached != null) return cached

        val found = view?.findViewById<View>(id)
        if (found != null) {
            cachedViews[id] = found
        }
        return found
    }

    private fun setupRecyclerViews() {
        shadowOffset = resources.getDimension(R.dimen.elevation_button_shadow_2).toInt()
        bottomMargin = resources.getDimension(R.dimen.margin_22dp).toInt()
        topMargin = resources.getDimension(R.dimen.margin_20dp).toInt()
        sideMargin = resources.getDimension(R.dimen.margin_20dp).toInt()

        (getCachedView(ViewIds.go_good_deal_scroll_view) as ScrollView).setOnScrollChangeListener(
            OnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
                onScrollChanged(view, scrollX, scrollY, oldScrollX, oldScrollY)
            }
        )

        val dailyView = getCachedView(ViewIds.daily_service_item_recycler_view) as RecyclerView
        dailyAdapter.setClickListener(object : GoodDealVerticalAdapter.GoodDealClickListener {
            override fun onClick(content: GoGoodDealContent) {
                AnalyticsLogger.trackOtokuUseTap(AnalyticsLogger.GoodDealCategory.DailyService, content.id)
                handleContentClick(content)
            }
        })
        dailyView.adapter = dailyAdapter
        // A repeated setup on the same RecyclerView does not stack another spacing decoration.
        if (dailyView.getItemDecorationCount() == 0) {
            dailyView.addItemDecoration(createItemDecoration())
        }
        // This fires on every layout pass; the list is resized only when its size changes. It is removed when the view is destroyed.
        trackLayoutListener(
                dailyView,
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        onDailyLayoutChanged(dailyView)
                    }
                }
            )

        val trainView = getCachedView(ViewIds.train_and_travel_item_recycler_view) as RecyclerView
        trainAdapter.setClickListener(object : GoodDealVerticalAdapter.GoodDealClickListener {
            override fun onClick(content: GoGoodDealContent) {
                AnalyticsLogger.trackOtokuUseTap(AnalyticsLogger.GoodDealCategory.TrainAndTravel, content.id)
                handleContentClick(content)
            }
        })
        trainView.adapter = trainAdapter
        if (trainView.getItemDecorationCount() == 0) {
            trainView.addItemDecoration(createItemDecoration())
        }
        trackLayoutListener(
                trainView,
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        onTrainLayoutChanged(trainView)
                    }
                }
            )

        val exchangeView = getCachedView(ViewIds.exchange_item_recycler_view) as RecyclerView
        exchangeAdapter.setClickListener(object : GoodDealVerticalAdapter.GoodDealClickListener {
            override fun onClick(content: GoGoodDealContent) {
                AnalyticsLogger.trackOtokuUseTap(AnalyticsLogger.GoodDealCategory.ExchangeItem, content.id)
                handleContentClick(content)
            }
        })
        exchangeView.adapter = exchangeAdapter
        if (exchangeView.getItemDecorationCount() == 0) {
            exchangeView.addItemDecoration(createItemDecoration())
        }
        trackLayoutListener(
                exchangeView,
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        onExchangeLayoutChanged(exchangeView)
                    }
                }
            )
    }

    private fun observeViewModel() {
        // Observers are attached for each new view lifecycle. The stored view model instance
        // is reused once it has been obtained.
        run {
            val vm = viewModel ?: GoGoodDealViewModel.getViewModel(requireActivity())
            vm.dailyService.observe(viewLifecycleOwner) { content ->
                onDailyItemsChanged(content)
            }
            vm.trainTravel.observe(viewLifecycleOwner) { content ->
                onTrainItemsChanged(content)
            }
            vm.exchangePoints.observe(viewLifecycleOwner) { content ->
                onExchangeItemsChanged(content)
            }
            vm.loading.observe(viewLifecycleOwner) { loading ->
                onLoadingChanged(loading)
            }
            vm.buttonSelection.observe(viewLifecycleOwner) { displayType ->
                onNavigationEvent(displayType)
            }
            viewModel = vm
        }
    }

    private fun onDailyItemsChanged(value: List<GoGoodDealContent>) {
        // An empty list hides the whole section and leaves the adapter's earlier contents in
        // place.
        if (value.isEmpty()) {
            (getCachedView(jp.co.selvibex.wespo.ViewIds.daily_service_layout) as LinearLayout).setVisibility(View.GONE)
            return
        }
        (getCachedView(jp.co.selvibex.wespo.ViewIds.daily_service_layout) as LinearLayout).setVisibility(View.VISIBLE)
        dailyAdapter.setContents(value)
    }

    private fun onTrainItemsChanged(value: List<GoGoodDealContent>) {
        // Same rule as the daily section: empty hides the section, otherwise the section is shown
        // and the adapter refilled.
        if (value.isEmpty()) {
            (getCachedView(jp.co.selvibex.wespo.ViewIds.train_and_travel_layout) as LinearLayout).setVisibility(View.GONE)
            return
        }
        (getCachedView(jp.co.selvibex.wespo.ViewIds.train_and_travel_layout) as LinearLayout).setVisibility(View.VISIBLE)
        trainAdapter.setContents(value)
    }

    private fun onExchangeItemsChanged(value: List<GoGoodDealContent>) {
        // Same rule as the daily section, for the exchange items.
        if (value.isEmpty()) {
            (getCachedView(jp.co.selvibex.wespo.ViewIds.exchange_item_layout) as LinearLayout).setVisibility(View.GONE)
            return
        }
        (getCachedView(jp.co.selvibex.wespo.ViewIds.exchange_item_layout) as LinearLayout).setVisibility(View.VISIBLE)
        exchangeAdapter.setContents(value)
    }

    private fun onLoadingChanged(loading: Boolean) {
        // Every true value builds three new skeletons. A false value hides all of them, including
        // any left from an earlier true.
        if (loading) {
            showSkeletons()
            return
        }
        clearSkeletons()
    }

    private fun onNavigationEvent(value: GoGoodDealViewModel.DisplayType) {
        // Only the Button type is logged, but every event scrolls to the top.
        if (value == GoGoodDealViewModel.DisplayType.Button) {
            AnalyticsLogger.trackOtokuNiGoToTop()
        }
        (getCachedView(ViewIds.go_good_deal_scroll_view) as ScrollView).smoothScrollTo(0, 0)
    }

    /**
     * Example: going from 500 to 450 passes true, true and false, and going from 450 to 500 passes
     * false, false and true. The cast throws if the host activity is not a RootActivity.
     */
    private fun onScrollChanged(view: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        (getActivity() as RootActivity).also {
            it.animateTabBarVisibility(scrollY < oldScrollY)
            it.updateScrollUp(scrollY < oldScrollY, scrollY)
            it.animateBottomBar(scrollY > oldScrollY)
        }
    }

    private fun onDailyLayoutChanged(dailyView: RecyclerView) {
        adjustRecyclerHeight(dailyView)
    }

    private fun onTrainLayoutChanged(trainView: RecyclerView) {
        adjustRecyclerHeight(trainView)
    }

    private fun onExchangeLayoutChanged(exchangeView: RecyclerView) {
        adjustRecyclerHeight(exchangeView)
    }

    /**
     * Nothing changes until the first item has a view holder, so an empty or not yet laid out list
     * keeps its size. Every item is taken to be as tall as the first.
     */
    private fun adjustRecyclerHeight(recyclerView: RecyclerView) {
        val viewHolder = recyclerView.findViewHolderForAdapterPosition(0)
        if (viewHolder != null) {
            val itemHeight = viewHolder.itemView.height
            val itemCount = recyclerView.getAdapter()?.getItemCount() ?: 0
            // Example: an item height of 300, 3 items and a shadowOffset of 4 give 900 + 12 = 912.
            // Adding the spacing between items and a bottomMargin of 22 gives the final height.
            val decorationHeight = resources.getDimensionPixelOffset(R.dimen.margin_12dp) * (itemCount - 1)
            val totalHeight = itemHeight * itemCount + shadowOffset * itemCount + decorationHeight
            // Setting unchanged params would request a layout that calls this listener again, endlessly.
            val current = recyclerView.getLayoutParams() as ViewGroup.MarginLayoutParams
            if (current.height == totalHeight + bottomMargin && current.topMargin == topMargin &&
                current.leftMargin == sideMargin && current.bottomMargin == bottomMargin) return
            // The new LinearLayout params replace any existing margins, so the margins are set
            // again on them just below.
            recyclerView.setLayoutParams(
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    totalHeight + bottomMargin
                )
            )
            val layoutParams = recyclerView.getLayoutParams() as ViewGroup.MarginLayoutParams
            layoutParams.setMargins(sideMargin, topMargin, sideMargin, bottomMargin)
            recyclerView.setLayoutParams(layoutParams)
        }
    }

    private fun createItemDecoration(): RecyclerView.ItemDecoration {
        // Each list gets its own instance with the same spacing.
        return ItemSpacingDecoration(
            resources.getDimensionPixelOffset(jp.co.selvibex.wespo.R.dimen.margin_12dp)
        )
    }

    private fun handleContentClick(content: GoGoodDealContent) {
        val url = content.linkUrl
        // A null or empty link does nothing.
        if (url != null) {
            if (url.length != 0) {
                when (GoGoodDealContents.TransitionType.of(content.transitionType)) {
                    GoGoodDealContents.TransitionType.Campaign,
                    GoGoodDealContents.TransitionType.InternalWebView -> {
                        BannerWebSiteActivity.start(
                            context,
                            url,
                            content.webViewPageTitle ?: ""
                        )
                        return
                    }

                    GoGoodDealContents.TransitionType.ExternalBrowser -> {
                        // Hands the URL to whichever app handles a view intent.
                        startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                        return
                    }

                    GoGoodDealContents.TransitionType.InAppBrowser -> {
                        // Does nothing when the host is not a BaseActivity. Transition types not
                        // listed here are ignored.
                        val activity = getActivity() as? BaseActivity
                        activity?.openUrl(url)
                    }

                    else -> {
                    }
                }
            }
        }
    }

    private fun showSkeletons() {
        // Each skeleton shows one placeholder item over its list until hide is called.
        val dailyView = getCachedView(jp.co.selvibex.wespo.ViewIds.daily_service_item_recycler_view) as RecyclerView
        val dailyLoader = SkeletonBuilder.recyclerView(dailyView)
            .adapter(dailyAdapter)
            .layout(R.layout.item_go_good_deal_vertical_content_big_skeleton)
            .repeat(1).show()
        pendingLoaders.add(dailyLoader)

        val trainView = getCachedView(jp.co.selvibex.wespo.ViewIds.train_and_travel_item_recycler_view) as RecyclerView
        val trainLoader = SkeletonBuilder.recyclerView(trainView)
            .adapter(trainAdapter)
            .layout(R.layout.item_go_good_deal_vertical_content_big_skeleton)
            .repeat(1).show()
        pendingLoaders.add(trainLoader)

        val exchangeView = getCachedView(jp.co.selvibex.wespo.ViewIds.exchange_item_recycler_view) as RecyclerView
        val exchangeLoader = SkeletonBuilder.recyclerView(exchangeView)
            .adapter(exchangeAdapter)
            .layout(R.layout.item_go_good_deal_vertical_content_big_skeleton)
            .repeat(1).show()
        pendingLoaders.add(exchangeLoader)
    }

    private fun clearSkeletons() {
        for (loader in pendingLoaders) {
            loader.hide()
        }
        pendingLoaders.clear()
    }

    class ItemSpacingDecoration(private val offset: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // The first item has no top gap and each later item has the offset above it, so N
            // items give N-1 gaps.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.set(0, 0, 0, 0)
            } else {
                outRect.set(0, this.offset, 0, 0)
            }
        }
    }
}
