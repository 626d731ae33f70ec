/*
 * Shows a two-tab pager with custom tab headers over a background image, and drives a
 * GoGoodDealViewModel taken from the activity. onViewCreated registers the view-model observers
 * before it builds the pager, because the tab listener and the refresh observer both use
 * viewModel. Content loading starts from onResume or setUserVisibleHint. It needs the fragment to
 * be visible and the main screen to have no back stack; onResume also requires that the fragment
 * is not overlaid. When contents finish loading, categories are loaded next. A refresh signal
 * re-selects whichever page the pager is showing. Views are looked up through cachedViews, which
 * is cleared when the view is destroyed.
 */
package serviceinfo

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.analytics.AnalyticsLogger
import app.dialog.GoGoodDealDialogFragment
import app.viewmodel.BaseViewModel
import app.viewmodel.GoGoodDealViewModel
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.fragment.BaseTabFragment
import jp.co.selvibex.wespo.view.CustomViewPager
import util.FragmentUtils

class GoodDealFragment : BaseTabFragment() {

    companion object {
        fun newInstance(): GoodDealFragment = GoodDealFragment()
    }

    // findCachedViewで取得したViewのキャッシュ
    var cachedViews: MutableMap<Int, View?> = mutableMapOf()
    /**
     * Posts to the UI thread. The worker uses it to hand back the finished background drawable.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The thread is created and started on first access. Its looper is quit in onDestroy, and work
     * posted after that does not run.
     */
    private val subHandler by lazy {
        val sub = HandlerThread("subHandler")
        sub.start()
        Handler(sub.looper)
    }
    /**
     * Both typefaces are loaded from assets through the application context, so no attached
     * fragment is needed. Tab labels switch between the two as tabs are selected and unselected.
     */
    private val firaMedium = Typeface.createFromAsset(WespoApplication.appContext.assets, "fonts/NotoSansCJKjp-Regular.otf")
    private val firaBold = Typeface.createFromAsset(WespoApplication.appContext.assets, "fonts/NotoSansCJKjp-Bold.otf")
    /**
     * Assigned only at the end of observeViewModel. Reading it before the first onViewCreated
     * throws.
     */
    private lateinit var viewModel: GoGoodDealViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_go_good_deal, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        subHandler.looper.quitSafely()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The isResumed check skips calls that arrive before the view and viewModel exist. The
        // resumed, visible case is otherwise handled by onResume.
        if (isResumed && isVisibleToUser && !mainScreen().hasBackStack()) {
            viewModel.loadContents()
        }
    }

    override fun onResume() {
        super.onResume()
        // When the fragment is not visible, loading waits for setUserVisibleHint to report
        // visibility.
        if (FragmentUtils.isOverlaid(this) || !userVisibleHint) {
            return
        }
        // componentがモーダルを表示している場合
        if (mainScreen().hasBackStack()) {
            return
        }
        viewModel.loadContents()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        setupViewPager()
    }

    override fun clearCachedViews() {
        cachedViews.clear()
    }

    override fun onBackPressed(): Boolean {
        // Back is consumed whenever this branch is taken, but goes home only while the view model
        // is not loading. A null loading value counts as not loading.
        if (userVisibleHint && !mainScreen().hasBackStack()) {
            if (viewModel.loading.value != true) {
                mainScreen().showHome()
            }
            return true
        }
        return false
    }

    /**
     * The first call for an id searches the view's root and stores the hit. For example, the first
     * lookup of cover_image runs findViewById, and later calls return the map entry until the
     * cache is cleared.
     */
    fun findCachedView(id: Int): View? {
        val cache = cachedViews
        var view = cache[id]
        if (view == null) {
            // getView is null before onCreateView returns and after the view is destroyed, so
            // lookups return null in those windows.
            val root = getView() ?: return null
            view = root.findViewById(id)
            if (view != null) {
                cache[id] = view
            }
        }
        return view
    }

    private fun setupViewPager() {
        // Padding the root by the main screen's bottomPadding, which every tab applies at its top,
        // keeps the tabs clear of whatever that screen draws above this fragment.
        val rootView = findCachedView(ViewIds.go_good_deal_constraint_layout) as ConstraintLayout
        rootView.setPadding(0, mainScreen().bottomPadding, 0, 0)
        // The background listener is attached here, but the image is only built after a layout
        // pass gives the image view a width.
        setupBackgroundImage()
        val viewPagerAdapter = TabPagerAdapter(childFragmentManager)
        val pager = findCachedView(ViewIds.go_good_deal_view_pager) as CustomViewPager
        // With two tabs the limit is 2 − 1 = 1. Both pages are therefore kept alive, and switching
        // tabs does not recreate the other page.
        pager.offscreenPageLimit = DealTab.values().size - 1
        pager.adapter = viewPagerAdapter

        val tabHost = findCachedView(ViewIds.go_good_deal_tabhost) as TabLayout
        // setupWithViewPager creates one tab per adapter page. The custom views can only be
        // attached after this call, and getTabAt returns null for a missing position, so those
        // calls are skipped.
        tabHost.setupWithViewPager(findCachedView(ViewIds.go_good_deal_view_pager) as CustomViewPager)

        val layoutInflater = LayoutInflater.from(WespoApplication.appContext)
        // The Charge header is built already styled as selected and the Use header as unselected,
        // matching the pager's first page. After this, styling changes only happen in the listener
        // callbacks.
        tabHost.getTabAt(DealTab.Charge.ordinal)?.setCustomView(createTabView(layoutInflater, DealTab.Charge))
        tabHost.getTabAt(DealTab.Use.ordinal)?.setCustomView(createTabView(layoutInflater, DealTab.Use))

        tabHost.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // 再選択時は何もしない
            }

            // The view model is told which tab is being left, with DisplayType.Tab. Leaving Charge
            // (position 0) calls selectTab; leaving any other position calls selectButton.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // タブが選択解除された場合
                if (tab != null) {
                    if (tab.position == DealTab.Charge.ordinal) {
                        viewModel.selectTab(GoGoodDealViewModel.DisplayType.Tab)
                    } else {
                        viewModel.selectButton(GoGoodDealViewModel.DisplayType.Tab)
                    }
                }
                // The tag is the Pair stored by createTabView: the first element is the indicator
                // view and the second is the title label. The as? casts skip a tab whose view
                // lacks that tag.
                tab?.customView?.let {
                    (it.tag as? Pair<*, *>)?.let { labels ->
                        (labels.first as? View)?.apply {
                            animateTabVisibility(this, false)
                        }
                        (labels.second as? TextView)?.apply {
                            typeface = firaMedium
                            setTextColor(this@GoodDealFragment.resources.getColor(R.color.black700, null))
                        }

                    }
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    // The tab position is turned into a charge type by the converter before it is
                    // logged.
                    AnalyticsLogger.trackOtokuNiGoHeaderTap(AnalyticsLogger.ChargeType.converter.fromPosition(tab.position))
                }
                // タブが選択された場合
                tab?.customView?.let {
                    (it.tag as? Pair<*, *>)?.let { labels ->
                        (labels.first as? View)?.apply {
                            animateTabVisibility(this, true)
                        }
                        (labels.second as? TextView)?.apply {
                            typeface = firaBold
                            setTextColor(this@GoodDealFragment.resources.getColor(R.color.main, null))
                        }
                    }
                }
            }
        })
    }

    private fun observeViewModel() {
        // The view model is fetched once and reused. Observers are registered again for each
        // new view, since they are bound to the view lifecycle.
        run {
            val model = if (::viewModel.isInitialized) viewModel else GoGoodDealViewModel.getViewModel(requireActivity())
            // The emitted value is ignored; any emission triggers loadCategories.
            model.contentsLoaded.observe(viewLifecycleOwner) {
                // viewModelでContentsを準備
                model.loadCategories()
            }
            model.refreshTrigger.observe(viewLifecycleOwner) {
                val viewPager = findCachedView(ViewIds.go_good_deal_view_pager) as CustomViewPager
                // This mirrors onTabUnselected, but with DisplayType.Button and the page currently
                // shown. Page 0 calls selectTab; any other page calls selectButton.
                if (viewPager.currentItem == DealTab.Charge.ordinal) {
                    model.selectTab(GoGoodDealViewModel.DisplayType.Button)
                } else {
                    model.selectButton(GoGoodDealViewModel.DisplayType.Button)
                }
            }

            model.firstLaunchDialog.observe(viewLifecycleOwner) {
                // The tag lookup stops a second dialog from opening when the observer fires again,
                // for example for a new view while the earlier dialog is still attached.
                if (it && childFragmentManager.findFragmentByTag("GoGoodDealDialogFragment") == null) {
                    GoGoodDealDialogFragment.newInstance().show(childFragmentManager, "GoGoodDealDialogFragment")
                }
            }
            // This one is bound to the fragment, so it is registered only once.
            if (!::viewModel.isInitialized) {
                model.observeLoadStateInFragment(this) {
                    // Null states are skipped. Of the non-null states, only LoadFailure is acted
                    // on, and its cause goes to showError, which forwards it to the activity.
                    if (it == null) return@observeLoadStateInFragment
                    if (it is BaseViewModel.LoadState.LoadFailure) {
                        showError(it.cause)
                    }
                }
            }
            // Because the assignment comes last, both isInitialized checks above are false only on
            // the first call.
            viewModel = model
        }
    }

    private fun setupBackgroundImage() {
        val bg = findCachedView(ViewIds.cover_image) as ImageView
        bg.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val imageWidth = (findCachedView(ViewIds.cover_image) as ImageView).measuredWidth
                // measuredWidth is 0 before the first layout. Returning leaves the listener
                // registered, so the next layout pass tries again.
                if (imageWidth <= 0) {
                    return
                }
                (findCachedView(ViewIds.cover_image) as ImageView).viewTreeObserver.removeOnGlobalLayoutListener(this)
                getWorkerHandler().post {
                    // Picasso's synchronous get blocks while it loads and throws on the main
                    // thread, so it runs on the worker handler.
                    val source = Picasso.get().load(R.drawable.good_deal_bg).get()
                    // Only the width is scaled; the source height is kept. For example, a 400×300
                    // source in a 1080-wide view becomes 1080×300, and REPEAT tiling then repeats
                    // it down the view's height.
                    val finalBitmap: Bitmap = Bitmap.createScaledBitmap(source, bg.measuredWidth, source.height, true)
                    val drawable = BitmapDrawable(bg.resources, finalBitmap)
                    drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                    drawable.setBounds(0, 0, bg.measuredWidth, bg.measuredHeight)
                    // The view is looked up again on the main thread with a nullable cast. If the
                    // view was destroyed in the meantime, the lookup returns null and nothing is
                    // set.
                    mainHandler.post {
                        (findCachedView(ViewIds.cover_image) as? ImageView)?.setImageDrawable(drawable)
                    }
                }
            }
        })
    }

    private fun getWorkerHandler(): Handler {
        return subHandler
    }

    /**
     * There is one page per DealTab, and the DealTab ordinal selects the fragment. Pages are built
     * through the childFragmentManager passed in by setupViewPager.
     */
    class TabPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        override fun getCount(): Int = DealTab.values().size

        override fun getItem(position: Int): Fragment {
            return when (position) {
                DealTab.Charge.ordinal -> {
                    GoGoodDealChargeFragment.newInstance()
                }
                DealTab.Use.ordinal -> {
                    GoGoodDealFragment.newInstance()
                }
                else -> {
                    // getCount limits positions to the two ordinals, so this branch only runs if
                    // the adapter is called with an out-of-range position.
                    throw Exception("go good deal unknown page.")
                }
            }
        }
    }

    /**
     * @param tab カテゴリ
     */
    @SuppressLint("InflateParams")
    private fun createTabView(inflater: LayoutInflater, tab: DealTab): View {
        // Inflating with a null parent drops the layout params of the XML root, so params are set
        // explicitly on the next line; the lint suppression covers this.
        val itemView = inflater.inflate(R.layout.item_go_good_deal_tab, null)
        itemView.layoutParams = TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT)

        when (tab) {
            DealTab.Charge -> {
                itemView.findViewById<ImageView>(R.id.deal_tab_image).setImageResource(R.drawable.ic_tab_img_odoku01)
                val indicatorView = itemView.findViewById<View>(R.id.deal_tab_indicator)
                // Only the Charge header shows its indicator at first, since Charge is the page
                // selected at start.
                indicatorView.visibility = View.VISIBLE
                val label = itemView.findViewById<TextView>(R.id.deal_tab_title)
                label.text = getString(R.string.go_good_deal_charge)
                label.setTextColor(itemView.resources.getColor(R.color.main, null))
                label.typeface = firaBold
                itemView.tag = Pair(indicatorView, label)
            }
            DealTab.Use -> {
                itemView.findViewById<ImageView>(R.id.deal_tab_image).setImageResource(R.drawable.ic_tab_img_odoku02)
                val indicatorView = itemView.findViewById<View>(R.id.deal_tab_indicator)
                val label = itemView.findViewById<TextView>(R.id.deal_tab_title)
                label.text = getString(R.string.go_good_deal_use)
                label.setTextColor(itemView.resources.getColor(R.color.black700, null))
                label.typeface = firaMedium
                itemView.tag = Pair(indicatorView, label)
            }
        }
        return itemView
    }

    private fun animateTabVisibility(targetView: View, isVisible: Boolean) {
        // Only a real change is animated: showing a GONE view or hiding a VISIBLE one. Any other
        // call, including showing an INVISIBLE view, does nothing.
        if ((isVisible && targetView.visibility == View.GONE) || (!isVisible && targetView.visibility == View.VISIBLE)) {
            val fromAlpha = if (isVisible) 0F else 1F
            val toAlpha = if (isVisible) 1F else 0F

            val animation = AlphaAnimation(fromAlpha, toAlpha)
            animation.duration = 300
            // fillAfter keeps the final alpha after the 300 ms fade, so a shown indicator stays at
            // alpha 1.
            animation.fillAfter = true
            animation.setAnimationListener(TabAnimationListener(isVisible, targetView))
            targetView.startAnimation(animation)
        }
    }

    /**
     * A shown view is made VISIBLE when the fade-in starts, so the fade-in can be seen. A hidden
     * view becomes GONE only when the fade-out ends, so the fade plays before the view leaves the
     * layout.
     */
    class TabAnimationListener(val isVisible: Boolean, val targetView: View) : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {
            if (isVisible.not()) {
                targetView.visibility = View.GONE
            }
        }

        override fun onAnimationStart(animation: Animation?) {
            if (isVisible) {
                targetView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The ordinals serve as tab and page positions (Charge 0, Use 1). Tab setup, the adapter and
     * both selection listeners depend on this order.
     */
    private enum class DealTab {
        Charge,
        Use,
    }
}
