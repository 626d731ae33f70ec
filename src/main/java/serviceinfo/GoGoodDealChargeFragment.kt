/*
 * Shows a scrollable page of four lists (service charge deals, more charge deals, category chips
 * and campaigns), all fed by a GoGoodDealViewModel. onViewCreated attaches adapters, click
 * listeners and spacing decorations, subscribes to the view model's live data, then lays skeleton
 * placeholders over the lists; the loading stream later shows or drops those skeletons. Data
 * streams hide or show each section and push lists into the adapters, and category taps ask the
 * view model for matching campaigns. Every item tap logs an analytics event and goes through
 * handleTransition, which picks an in-app, external or web-view screen. A global-layout listener
 * resizes the vertical list to the sum of its rows, and scroll direction drives the host
 * RootActivity's tab and bottom bars.
 */
package serviceinfo

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CampaignAdapter
import app.adapter.CategoryAdapter
import app.adapter.GoodDealAdapter
import app.adapter.GoodDealVerticalAdapter
import app.analytics.AnalyticsLogger
import app.decoration.LeadingSpacingDecoration
import skeleton.SkeletonBuilder
import skeleton.SkeletonScreen
import app.util.ListUtils
import app.viewmodel.GoGoodDealViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.activity.BannerWebSiteActivity
import jp.co.selvibex.wespo.activity.BaseActivity
import jp.co.selvibex.wespo.activity.RootActivity
import jp.co.selvibex.wespo.model.data.GoGoodDealContents.GoGoodDealContent
import jp.co.selvibex.wespo.model.data.GoGoodDealContents.TransitionType

/**
 * The adapters are fields built once per fragment instance, so each new view attaches the same
 * adapters to fresh RecyclerViews in setUpViews.
 */
class GoGoodDealChargeFragment : BaseFragment() {

    /**
     * Skeleton overlays now on screen; showSkeletons appends to this list and clearSkeletons hides
     * each entry and then empties it.
     */
    private val skeletonScreens = mutableListOf<SkeletonScreen>()

    /**
     * These four pixel sizes are read from dimension resources in setUpViews and used by
     * adjustRecyclerHeight, so they are zero until setUpViews has run.
     */
    private var shadowElevation = 0
    private var bottomMargin = 0
    private var topMargin = 0
    private var sideMargin = 0
    /**
     * Kept in a field so that onDestroyView can hand the same listener instance to
     * removeOnGlobalLayoutListener.
     */
    private var heightListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Assigned in bindViewModel through GoGoodDealViewModel.getViewModel with the host activity.
     */
    private lateinit var goGoodDealViewModel: GoGoodDealViewModel
    private val serviceChargeAdapter: GoodDealAdapter = GoodDealAdapter()
    private val moreChargeAdapter: GoodDealVerticalAdapter =
        GoodDealVerticalAdapter(1340, 416)
    private val categoryAdapter: CategoryAdapter = CategoryAdapter()
    private val campaignAdapter: CampaignAdapter = CampaignAdapter()

    private fun showSkeletons()
    {
        // Inside apply, on(...) is called on SkeletonBuilder without qualification. Each chain
        // pairs a recycler with its real adapter, a placeholder layout and a row count; the
        // category chain sets no count, so the builder's own default applies. Each call appends
        // four screens to skeletonScreens.
        SkeletonBuilder.apply {
            val serviceChargeRecycler =
                requireView().findViewById<RecyclerView>(ViewIds.V_GO_GOOD_DEAL_SERVICE_CHARGE_RECYCLER)
            skeletonScreens.add(
                on(serviceChargeRecycler)
                    .adapter(serviceChargeAdapter)
                    .layout(R.layout.item_go_good_deal_service_charge_skeleton)
                    .count(4)
                    .build()
            )

            val moreChargeRecycler =
                requireView().findViewById<RecyclerView>(ViewIds.V_GO_GOOD_DEAL_MORE_CHARGE_RECYCLER)
            skeletonScreens.add(
                on(moreChargeRecycler)
                    .adapter(moreChargeAdapter)
                    .layout(R.layout.item_go_good_deal_vertical_content_skeleton)
                    .count(2)
                    .build()
            )

            val categoryRecycler =
                requireView().findViewById<RecyclerView>(ViewIds.V_GO_GOOD_DEAL_CATEGORY_RECYCLER)
            skeletonScreens.add(
                on(categoryRecycler)
                    .adapter(categoryAdapter)
                    .layout(R.layout.category_list_item_skeleton)
                    .build()
            )

            val campaignRecycler =
                requireView().findViewById<RecyclerView>(ViewIds.V_GO_GOOD_DEAL_CAMPAIGN_RECYCLER)
            skeletonScreens.add(
                on(campaignRecycler)
                    .adapter(campaignAdapter)
                    .layout(R.layout.item_go_good_deal_campaign_skeleton)
                    .count(2)
                    .build()
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_go_good_deal_charge, container, false)
    }

    override fun onDestroyView() {
        // The view is already detached here, so the listener is removed from the window's
        // observer, which holds it.
        requireActivity().window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(heightListener)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Order matters: setUpViews loads the pixel sizes and attaches adapters before
        // bindViewModel registers observers, and skeletons are laid over the already attached
        // recyclers last.
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
        bindViewModel()
        showSkeletons()
    }

    // Sets the list height to the first row's height times the row count, plus shadow and margin
    private fun adjustRecyclerHeight(moreChargeRecycler: RecyclerView) {
        // While row 0 has no view holder (before the first layout, or with no rows bound), nothing
        // changes; because the listener runs on every global layout, a later pass does the resize.
        moreChargeRecycler.findViewHolderForAdapterPosition(0)?.let { holder ->
            val itemCount = moreChargeRecycler.adapter?.itemCount ?: 0
            // Each row adds its own shadow, each row after the first adds its top spacing, and the
            // bottom margin is added once. For example, a 100px first row with 2 items, a 4px
            // shadow, a 12px spacing and a 22px margin gives 200 + 8 + 12 + 22 = 242px. Every row
            // is assumed to be as tall as the first.
            val recyclerHeight =
                (holder.itemView.height * itemCount) + shadowElevation * itemCount + bottomMargin +
                    moreChargeRecycler.resources.getDimensionPixelOffset(R.dimen.margin_12dp) * (itemCount - 1)
            // Setting unchanged params would request a layout that calls this listener again,
            // endlessly. (The top and bottom margins below are the new params' own, so 0.)
            val p = moreChargeRecycler.layoutParams as ViewGroup.MarginLayoutParams
            // Returning here stops the loop: once height and side margins match, no new params are
            // set and no further layout is requested.
            if (p.height == recyclerHeight && p.leftMargin == sideMargin && p.rightMargin == sideMargin) return
            // Fresh LinearLayout params with MATCH_PARENT width replace the old ones, so the
            // list's parent must accept LinearLayout params.
            moreChargeRecycler.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, recyclerHeight
                )

            // The margins are set on the params just assigned, and reassigning layoutParams makes
            // the view request layout with the new height and margins.
            moreChargeRecycler.layoutParams =
                (moreChargeRecycler.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    setMargins(
                        sideMargin,
                        topMargin,
                        sideMargin, bottomMargin
                    )
                }
        }
    }

    private fun setUpViews() {

        // getDimension returns pixels as a float, and toInt drops the fraction.
        shadowElevation = resources.getDimension(R.dimen.elevation_button_shadow_2).toInt()
        bottomMargin = resources.getDimension(R.dimen.margin_22dp).toInt()
        topMargin = resources.getDimension(R.dimen.margin_20dp).toInt()
        sideMargin = resources.getDimension(R.dimen.margin_20dp).toInt()

        // The third and fifth lambda arguments are the new and previous vertical scroll offsets.
        // For a scroll from 300 to 250, the tab bar call gets true, updateScrollUp gets (true,
        // 250) and the bottom bar call gets false; scrolling down flips both flags. The host
        // activity must be a RootActivity, because the cast is unchecked.
        requireView().findViewById<ScrollView>(ViewIds.V_GO_GOOD_DEAL_TAB_SCROLL)
            .setOnScrollChangeListener { _, _, scrollMax, _, oldScrollMax ->
                (activity as RootActivity).apply {
                    animateTabBarVisibility(scrollMax < oldScrollMax)
                    updateScrollUp(scrollMax < oldScrollMax, scrollMax)
                    animateBottomBar(scrollMax > oldScrollMax)
                }
            }

        val serviceChargeRecycler =
            requireView().findViewById<RecyclerView>(ViewIds.V_GO_GOOD_DEAL_SERVICE_CHARGE_RECYCLER)
        // Content without a linkUrl is ignored entirely: no analytics event and no navigation.
        serviceChargeAdapter.setListener(object : GoodDealAdapter.OnGoodDealClickListener {
            override fun onGoodDealClick(content: GoGoodDealContent) {
                content.linkUrl?.let { linkUrl ->
                    AnalyticsLogger.trackOtokuChargeTap(AnalyticsLogger.ChargeContentKind.ServiceCharge, content.id)
                    handleTransition(content.transitionType, linkUrl, content.webViewPageTitle)
                }
            }
        })
        serviceChargeRecycler.adapter = serviceChargeAdapter
        // Adding decorations only when none exist keeps offsets from stacking if setUpViews runs
        // again on the same recycler.
        if (serviceChargeRecycler.itemDecorationCount == 0) {
            val horizontalMargin = serviceChargeRecycler.resources.run {
                getDimensionPixelOffset(R.dimen.margin_20dp)
            }
            val verticalMargin = serviceChargeRecycler.resources.run {
                getDimensionPixelOffset(R.dimen.margin_5dp)
            }
            // HorizontalMarginDecoration puts its first argument on the left and right and its
            // second on top, so each item gets the 5dp value on both sides and the 20dp value
            // above.
            serviceChargeRecycler.addItemDecoration(HorizontalMarginDecoration(verticalMargin, horizontalMargin))
        }

        val moreChargeRecycler =
            requireView().findViewById<RecyclerView>(ViewIds.V_GO_GOOD_DEAL_MORE_CHARGE_RECYCLER)
        moreChargeAdapter.setClickListener(object : GoodDealVerticalAdapter.GoodDealClickListener {
            override fun onClick(content: GoGoodDealContent) {
                content.linkUrl?.let { linkUrl ->
                    AnalyticsLogger.trackOtokuChargeTap(AnalyticsLogger.ChargeContentKind.MoreCharge, content.id)
                    handleTransition(content.transitionType, linkUrl, content.webViewPageTitle)
                }
            }
        })
        moreChargeRecycler.adapter = moreChargeAdapter
        if (moreChargeRecycler.itemDecorationCount == 0) {
            val margin = moreChargeRecycler.resources.run {
                getDimensionPixelOffset(R.dimen.margin_12dp)
            }
            // Every row except the first gets a 12dp top offset, which is the same 12dp counted
            // (itemCount - 1) times in adjustRecyclerHeight.
            moreChargeRecycler.addItemDecoration(TopSpacingDecoration(margin))
        }
        // Runs on every global layout, so the height follows content and skeleton changes, not
        // just the first pass. It is removed when the view is destroyed.
        heightListener = ViewTreeObserver.OnGlobalLayoutListener {
            adjustRecyclerHeight(moreChargeRecycler)
        }
        moreChargeRecycler.viewTreeObserver.addOnGlobalLayoutListener(heightListener)

        val categoryRecycler =
            requireView().findViewById<RecyclerView>(ViewIds.V_GO_GOOD_DEAL_CATEGORY_RECYCLER)
        categoryAdapter.setCategorySelectedListener(object : CategoryAdapter.OnCategorySelectedListener {
            // A null category id passes null to loadCampaigns; any other id is passed through
            // ListUtils.wrap first.
            override fun onCategorySelected(categoryId: Int?) {
                AnalyticsLogger.trackOtokuCampaignCategoryTap(categoryId)
                goGoodDealViewModel.loadCampaigns(categoryId?.let { ListUtils.wrap(it) })
            }
        })
        categoryRecycler.adapter = categoryAdapter
        if (categoryRecycler.itemDecorationCount == 0) {
            // LeadingSpacingDecoration is given the dimension resource id itself, not a pixel
            // value.
            categoryRecycler.addItemDecoration(LeadingSpacingDecoration(R.dimen.margin_8dp))
        }

        val campaignRecycler =
            requireView().findViewById<RecyclerView>(ViewIds.V_GO_GOOD_DEAL_CAMPAIGN_RECYCLER)
        campaignAdapter.setListener(object : CampaignAdapter.OnCampaignClickListener {
            override fun onTransition(transitionType: Int, linkUrl: String, title: String?, campaignId: Int) {
                AnalyticsLogger.trackOtokuChargeTap(AnalyticsLogger.ChargeContentKind.Campaign, campaignId)
                handleTransition(transitionType, linkUrl, title)
            }
        })
        campaignRecycler.adapter = campaignAdapter
        if (campaignRecycler.itemDecorationCount == 0) {
            val margin = campaignRecycler.resources.run {
                getDimensionPixelOffset(R.dimen.margin_12dp)
            }
            campaignRecycler.addItemDecoration(TopSpacingExceptFirstDecoration(margin))
        }
    }

    private fun bindViewModel() {
        // The view model is fetched once per fragment instance; observers are bound to each new
        // view lifecycle.
        if (!::goGoodDealViewModel.isInitialized) {
            goGoodDealViewModel = GoGoodDealViewModel.getViewModel(requireActivity())
        }
        run {
            goGoodDealViewModel
                .apply {
                    // An empty list hides the whole section container and leaves the adapter's
                    // previous contents in place; a non-empty list shows the container and
                    // replaces the contents.
                    points.observe(viewLifecycleOwner) {
                        if (it.isEmpty()) {
                            requireView().findViewById<LinearLayout>(ViewIds.V_GO_GOOD_DEAL_SERVICE_CHARGE_CONTAINER)
                                .visibility = View.GONE
                        } else {
                            requireView().findViewById<LinearLayout>(ViewIds.V_GO_GOOD_DEAL_SERVICE_CHARGE_CONTAINER)
                                .visibility = View.VISIBLE
                            serviceChargeAdapter.setContents(it)
                        }
                    }
                    // Same rule as points: empty hides the more charge container, and non-empty
                    // shows it and sets the adapter contents, which in turn changes the rows
                    // adjustRecyclerHeight measures.
                    morePoints.observe(viewLifecycleOwner) {
                        if (it.isEmpty()) {
                            requireView().findViewById<LinearLayout>(ViewIds.V_GO_GOOD_DEAL_MORE_CHARGE_CONTAINER)
                                .visibility = View.GONE
                        } else {
                            requireView().findViewById<LinearLayout>(ViewIds.V_GO_GOOD_DEAL_MORE_CHARGE_CONTAINER)
                                .visibility = View.VISIBLE
                            moreChargeAdapter.setContents(it)
                        }
                    }
                    // Each categories emission reloads campaigns for whichever category the
                    // adapter reports as selected after setCategories, or with null when none is
                    // selected.
                    categories.observe(viewLifecycleOwner) {
                        categoryAdapter.setCategories(it)
                        loadCampaigns(categoryAdapter.getSelectedCategoryId()?.let { id -> ListUtils.wrap(id) })
                    }
                    campaigns.observe(viewLifecycleOwner) {
                        // An empty campaign list hides the recycler and shows the no-content view
                        // without clearing the adapter; a non-empty list does the reverse and
                        // hands the campaigns to the adapter.
                        if (!it.isEmpty()) {
                            requireView().findViewById<RecyclerView>(ViewIds.V_GO_GOOD_DEAL_CAMPAIGN_RECYCLER)
                                .visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(ViewIds.V_GO_GOOD_DEAL_CAMPAIGN_NO_CONTENT)
                                .visibility = View.GONE
                            campaignAdapter.setCampaigns(it)
                        } else {
                            requireView().findViewById<RecyclerView>(ViewIds.V_GO_GOOD_DEAL_CAMPAIGN_RECYCLER)
                                .visibility = View.GONE
                            requireView().findViewById<LinearLayout>(ViewIds.V_GO_GOOD_DEAL_CAMPAIGN_NO_CONTENT)
                                .visibility = View.VISIBLE
                        }
                    }
                    // true lays skeletons over the lists again; false hides every skeleton and
                    // empties the list.
                    loading.observe(viewLifecycleOwner) {
                        if (it) {
                            showSkeletons()
                        } else {
                            clearSkeletons()
                        }
                    }
                    // Every emission scrolls the page back to the top, and only the Button display
                    // type also logs the go-to-top analytics event.
                    tabSelection.observe(viewLifecycleOwner) {
                        if (it == GoGoodDealViewModel.DisplayType.Button) AnalyticsLogger.trackOtokuNiGoToTop()
                        requireView().findViewById<ScrollView>(ViewIds.V_GO_GOOD_DEAL_TAB_SCROLL)
                            .smoothScrollTo(0, 0)
                    }
                }
        }

    }

    /**
     * The type number is mapped through TransitionType.of, and any value that maps to none of the
     * listed types falls into the else branch, so the tap does nothing.
     */
    private fun handleTransition(transitionType: Int, linkUrl: String, title: String?) {
        when (TransitionType.of(transitionType)) {
            TransitionType.InAppBrowser -> {
                (activity as? BaseActivity)?.openUrl(linkUrl)
            }
            TransitionType.ExternalBrowser -> {
                // An ACTION_VIEW intent with the parsed URL lets the system pick an app to show
                // the link.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)))
            }
            // Internal web view and campaign links both open BannerWebSiteActivity, and a null
            // title becomes an empty string.
            TransitionType.InternalWebView, TransitionType.Campaign -> {
                BannerWebSiteActivity.start(context, linkUrl, title ?: "")
            }
            else -> {}
        }
    }

    private fun clearSkeletons() {
        // Hiding each screen before clearing means the next showSkeletons starts from an empty
        // list and no overlay is left behind.
        skeletonScreens.forEach { it.hide() }
        skeletonScreens.clear()
    }

    /**
     * Gives every item the same offsets, with the first constructor value on the left and right,
     * the second on top and nothing below.
     */
    private class HorizontalMarginDecoration(private val margin: Int, private val padding: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, recyclerView: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, recyclerView, state)
            outRect.set(margin, padding, margin, 0)
        }
    }

    private class TopSpacingDecoration(private val margin: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, recyclerView: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, recyclerView, state)
            // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view with no
            // adapter position, so such a view falls to the else branch and gets the margin.
            val position = recyclerView.getChildAdapterPosition(view)
            // Only the first adapter position sits flush; every later row gets the margin above
            // it, so n rows add (n - 1) margins in total.
            if (position == 0) {
                outRect.set(0, 0, 0, 0)
            } else {
                outRect.set(0, margin, 0, 0)
            }
        }
    }

    /**
     * Gives a top offset of margin to every item except adapter position 0, which gets no offset;
     * the campaign list uses it for gaps between rows only.
     */
    private class TopSpacingExceptFirstDecoration(private val margin: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, recyclerView: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, recyclerView, state)
            val position = recyclerView.getChildAdapterPosition(view)
            // For three campaigns with a 12dp margin, the offsets are 0, 12dp and 12dp, so the
            // list gains 24dp in total.
            if (position == 0) {
                outRect.set(0, 0, 0, 0)
            } else {
                outRect.set(0, margin, 0, 0)
            }
        }
    }

    companion object Companion {
        /**
         * Takes no arguments and sets no bundle, so every instance starts with the same empty
         * state.
         */
        fun newInstance(): GoGoodDealChargeFragment {
            return GoGoodDealChargeFragment()
        }
    }
}
