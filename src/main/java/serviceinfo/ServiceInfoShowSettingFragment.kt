/*
 * Shows a notice-display settings screen: every service in the argument lists gets a toggle,
 * grouped under section headers, alongside a collapsible group index, a keyword search overlay and
 * a toolbar that reacts to scrolling. newInstance packs both lists into the arguments, and
 * buildScListItems flattens them into one list for rv_Notice_item. Each toggle, in the main list
 * or in the search results, logs analytics and sends a one-element UpdateNoticeDispSetting list to
 * the view model. Two global layout listeners measure the heights that the expand and collapse
 * animators interpolate between. The view model's load state drives the progress overlay and error
 * display.
 */
package serviceinfo

import app.adapter.ScGroupAdapter2
import app.adapter.ScListAdapter
import app.analytics.AnalyticsLogger
import app.analytics.AnalyticsLogger.DisplayStatus
import app.analytics.FragmentArgumentDelegate
import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import java.io.Serializable
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.model.data.SCListItem
import jp.co.selvibex.wespo.model.data.ScGroupList
import jp.co.selvibex.wespo.model.data.ScList
import jp.co.selvibex.wespo.model.data.UpdateNoticeDispSetting
import jp.co.selvibex.wespo.view.WespoToolbar
import kotlinx.android.synthetic.main.fragment_service_info_show_setting.*
import app.util.ViewUtils
import app.viewmodel.BaseViewModel.LoadState
import app.viewmodel.ServiceInfoShowSettingViewModel

class ServiceInfoShowSettingFragment : BaseFragment(), WespoToolbar.OnToolbarActionListener {
    /**
     * Both lists come from the Bundle that newInstance fills, under keys matching these property
     * names.
     */
    private val scGroupList by FragmentArgumentDelegate<List<ScGroupList.SCGroup>>()
    private val scList by FragmentArgumentDelegate<List<ScList.SC>>()

    /**
     * Lets setupToolbarAnimators load the state list animators on the first scroll event only.
     */
    private var isToolbarAnimatorSet = false
    /**
     * Any scroll offset of 1 or more activates the toolbar; only an offset of 0 deactivates it.
     */
    private var toolbarElevationThreshold = 1

    // ツールバーのタイトルとアイコンを有効にするスクロール量
    private val toolbarTitleThreshold by lazy {
        resources.getDimensionPixelSize(R.dimen.height_toolbar) -
                resources.getDimensionPixelSize(R.dimen.margin_8dp)
    }

    /**
     * Set once, so the group list is hidden only after its first measurement and not on later
     * layout passes.
     */
    private var isListMeasured = false
    /**
     * Stays 0 until ToolbarHeightListener runs; until both listeners have run, animation frames
     * use partial heights.
     */
    private var collapsedHeight = 0
    private var listHeightOffset = 0
    /**
     * Kept so that the next tap, or destroying the view, can cancel a running height animation
     * before anything else touches it.
     */
    private var currentAnimator: Animator? = null

    /**
     * Waits for the first layout pass in which the view has a non-zero size, then unregisters
     * itself so the offset is measured once. The list must still be visible at that moment to get
     * its real height; hiding it right afterwards makes the initial state collapsed.
     */
    class ListHeightListener(
        private val view: View,
        private val fragment: ServiceInfoShowSettingFragment
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // RecyclerView の一番下 y 座標 + マージン = レイアウト拡張時の高さ
                fragment.listHeightOffset =
                    view.height + view.resources.getDimension(R.dimen.margin_20dp).toInt()

                if (!fragment.isListMeasured) {
                    // 最初はリストを非表示にする
                    view.visibility = View.GONE
                    fragment.isListMeasured = true
                }
            }
        }
    }

    /**
     * Measures tv_Sc once, after its first non-zero layout, and stores its height plus a 32dp
     * margin as the collapsed height of ll_Sc.
     */
    class ToolbarHeightListener(
        private val view: View,
        private val fragment: ServiceInfoShowSettingFragment
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // TextView の一番下 y 座標 + マージン = レイアウト折り畳み時の高さ
                fragment.collapsedHeight =
                    view.height + view.resources.getDimension(R.dimen.margin_32dp).toInt()
            }
        }
    }

    /**
     * Runs the fraction from 0 to 1 over 300 ms. The list becomes visible at the start, so it
     * fades in while ll_Sc grows.
     */
    private fun createExpandAnimator(): Animator {
        val animator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(300)
        animator.addUpdateListener { onExpandAnimationUpdate(it) }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                rv_Sc_group.visibility = View.VISIBLE
                super.onAnimationStart(animation)
            }
        })
        return animator
    }

    /**
     * Runs the fraction from 1 to 0 over 300 ms. The list stays visible while it fades and shrinks
     * and is set to GONE at the end. ValueAnimator.cancel also calls onAnimationEnd, so cancelling
     * a collapse midway hides the list too.
     */
    private fun createCollapseAnimator(): Animator {
        val animator = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(300)
        animator.addUpdateListener { onCollapseAnimationUpdate(it) }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                rv_Sc_group.visibility = View.GONE
            }
        })
        return animator
    }

    private fun onExpandAnimationUpdate(animation: ValueAnimator) {
        applyAnimationFraction(animation.animatedValue as Float)
    }

    private fun onCollapseAnimationUpdate(animation: ValueAnimator) {
        applyAnimationFraction(animation.animatedValue as Float)
    }

    /**
     * Interpolates linearly between the two measured heights. With collapsedHeight 100 and
     * listHeightOffset 300, expandedHeight is 400, and a fraction of 0.5 gives 100 + 300 × 0.5 =
     * 250. Reassigning layoutParams is what makes the new height take effect.
     */
    private fun applyAnimationFraction(fraction: Float) {
        // アニメーションで高さを変える
        ll_Sc.layoutParams = ll_Sc.layoutParams.apply {
            height = (collapsedHeight + (expandedHeight - collapsedHeight) * fraction).toInt()
        }
        rv_Sc_group.alpha = fraction
    }

    /**
     * Computed on every access, so it always uses the latest values stored by the two listeners.
     */
    private val expandedHeight get() = collapsedHeight + listHeightOffset

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_service_info_show_setting, container, false)
    }

    override fun onDestroyView() {
        // Cancelling first stops update callbacks from resizing views after they are torn down.
        currentAnimator?.cancel()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        wt_Pref.apply {
            setNavIcon(R.drawable.ic_nav_back)
            setTitle(R.string.service_info_show_setting_title)
            setListener(this@ServiceInfoShowSettingFragment)
        }

        // The animators are installed lazily on the first scroll. The offset is cached in scrollY
        // so that closeSearch can restore the toolbar state later.
        nsv_Content.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY2, _, _ ->
            setupToolbarAnimators()
            scrollY = scrollY2
            updateToolbarActivation(scrollY2)
        })

        tv_Pref_search.setOnClickListener { onSearchOpenClick(it) }
        tv_Search_cancel.setOnClickListener { closeSearch() }
        // Clearing goes through the TextWatcher below, which hides this icon and empties the
        // results.
        iv_Search_clear.setOnClickListener { et_Search.setText("") }

        et_Search.addTextChangedListener(object : TextWatcher {
            // Remembers the last handled text, so callbacks where the content did not change do
            // nothing.
            var searchText = ""
                private set

            override fun afterTextChanged(editable: Editable?) {
                if (editable?.toString() != searchText) {
                    searchText = editable?.toString() ?: ""
                    iv_Search_clear.visibility = if (searchText.isBlank()) View.GONE else View.VISIBLE
                    // Blank input (empty or whitespace only) clears the results and the no-result
                    // message without running a search.
                    if (searchText.isBlank()) {
                        group_No_result.visibility = View.GONE
                        updateSearchResults(emptyList())
                        return
                    }
                    (rv_Notice_item.adapter as? ScListAdapter)?.let { adapter ->
                        val results = adapter.searchItems(searchText)
                        group_No_result.visibility = if (results.isEmpty()) View.VISIBLE else View.GONE
                        updateSearchResults(results)
                        updateSearchResults(adapter.searchItems(searchText))
                    }
                }
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // tv_Sc acts as the expand and collapse toggle for the group index list rv_Sc_group.
        tv_Sc.let { textView ->
            textView.viewTreeObserver.addOnGlobalLayoutListener(ToolbarHeightListener(textView, this))

            textView.setOnClickListener {
                // Flips on each tap to choose between the expand and collapse branches. The
                // keyword overlay is tracked separately, by the visibility of cl_Pref_search.
                isSearchOpen = !isSearchOpen
                // Only one height animation runs at a time. The new animator starts from its full
                // range (0 or 1), so reversing midway jumps to that end.
                currentAnimator?.cancel()
                currentAnimator = if (isSearchOpen) {
                    textView.text = getString(R.string.home_change_area_search_close)
                    textView.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.white700
                        )
                    )
                    textView.setBackgroundResource(R.drawable.bg_black_round)
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_arrow_up_w,
                        0
                    )
                    ViewUtils.tintCompoundDrawables(
                        textView,
                        R.color.white700
                    )
                    createExpandAnimator()
                } else {
                    textView.text = getString(R.string.home_change_area_search)
                    textView.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.black700
                        )
                    )
                    textView.setBackgroundResource(R.drawable.bg_white_round)
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_arrow_down_b,
                        0
                    )
                    createCollapseAnimator()
                }
                // Logged with the new state before the animation starts.
                AnalyticsLogger.trackPushSettingAreaTap(isSearchOpen)
                currentAnimator?.start()
            }
        }
        // The flattened list is built once from the arguments; keyword search later queries this
        // adapter.
        setupScList(buildScListItems())

        setupScGroupList()

        observeViewModel()
    }

    /**
     * Latest scroll offset of nsv_Content, reused by closeSearch to recompute toolbar activation.
     */
    private var scrollY = 0
    private var isSearchOpen = false

    private fun setupToolbarAnimators() {
        if (isToolbarAnimatorSet) {
            return
        }
        isToolbarAnimatorSet = true
        wt_Pref.stateListAnimator =
            AnimatorInflater.loadStateListAnimator(context, R.animator.toolbar_elevation)
        title_toolbar.stateListAnimator =
            AnimatorInflater.loadStateListAnimator(context, R.animator.toolbar_contents_alpha)
        image_view_left.stateListAnimator =
            AnimatorInflater.loadStateListAnimator(context, R.animator.toolbar_contents_alpha)
    }

    // 有効/無効により Toolbar の Elevation とタイトルのアニメーションが動く
    private fun updateToolbarActivation(scrollY: Int) {
        // At scrollY 0 nothing is activated. From 1 only the elevation is activated. From
        // toolbarTitleThreshold upward the title and icon are activated too.
        wt_Pref.isActivated = scrollY >= toolbarElevationThreshold
        title_toolbar.isActivated = scrollY >= toolbarTitleThreshold
        image_view_left.isActivated = scrollY >= toolbarTitleThreshold
    }

    /**
     * A group tap scrolls nsv_Content to ll_Notice.y + rv_Notice_item.y + the y of the child at
     * the group's position. When the group is not found, the position falls back to 0, the first
     * child.
     */
    private fun setupScGroupList() {
        rv_Sc_group.let {
            val adapter = ScGroupAdapter2(scGroupList)
            adapter.setListener(object : ScGroupAdapter2.GroupClickListener {
                override fun onGroupClick(item: ScGroupList.SCGroup) {
                    // scroll to item
                    nsv_Content.smoothScrollTo(
                        0,
                        (
                                ll_Notice.y
                                        + rv_Notice_item.y
                                        + rv_Notice_item.getChildAt(
                                    getScGroupPositionOf(
                                        item
                                    )
                                ).y
                                ).toInt()
                    )
                }
            })
            adapter.notifyDataSetChanged()
            it.adapter = adapter

            // リストの高さを計算
            it.viewTreeObserver.addOnGlobalLayoutListener(ListHeightListener(it, this))
        }
    }

    /**
     * Returns 0 when the adapter is not a ScListAdapter or when the lookup by group id gives null.
     */
    private fun getScGroupPositionOf(item: ScGroupList.SCGroup) =
        (rv_Notice_item.adapter as? ScListAdapter)?.findPositionByGroupId(item.id) ?: 0

    /**
     * Each toggle logs the item's current isDisplayNotice and sends only that one item to the view
     * model.
     */
    private fun setupScList(items: List<SCListItem>) {
        // The typeface is loaded from assets on every call of this method.
        val typeface =
            Typeface.createFromAsset(requireActivity().assets, "fonts/NotoSansCJKjp-Bold.otf")
        rv_Notice_item.let {
            val adapter = ScListAdapter(items, typeface)
            adapter.setNoticeListener(object : ScListAdapter.OnNoticeToggleListener {
                override fun onNoticeChanged(item: ScList.SC) {
                    AnalyticsLogger.trackNoticeDisplayStatusSwitch(
                        item.id,
                        DisplayStatus.fromBoolean(item.isDisplayNotice)
                    )
                    serviceInfoShowSettingViewModel.updateNoticeDispSetting(
                        listOf(
                            UpdateNoticeDispSetting().apply {
                                id = item.id
                                isDisp = item.isDisplayNotice
                            }
                        )
                    )
                }
            })
            adapter.notifyDataSetChanged()
            it.adapter = adapter
        }
    }

    /**
     * Flattens the lists into section headers, each followed by its services. Groups A(id 1) and
     * B(id 2) with services x(1), y(2), z(1) give [A, x, z, B, y]. Services whose scGroupId
     * matches no group are left out.
     */
    private fun buildScListItems(): MutableList<SCListItem> {
        val itemList = mutableListOf<SCListItem>()
        scGroupList.forEach { item ->
            itemList.add(
                SCListItem(
                    isSection = true,
                    sectionName = item.groupName,
                    scGroupId = item.id
                )
            )
            scList.filter {
                item.id == it.scGroupId
            }.forEach { scItem ->
                itemList.add(
                    SCListItem(
                        isSection = false,
                        sc = scItem
                    )
                )
            }
        }
        return itemList
    }

    /**
     * Saves the scroll position before hiding the content. INVISIBLE keeps the scroll view in the
     * layout, so its offset is kept too.
     */
    private fun onSearchOpenClick(view: View) {
        savedScrollY = nsv_Content.scrollY
        AnalyticsLogger.trackHomeSettingKeywordTap()
        nsv_Content.visibility = View.INVISIBLE
        cl_Pref_search.visibility = View.VISIBLE
        if (et_Search.requestFocus()) {
            val inputMethodManager =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(
                et_Search,
                InputMethodManager.SHOW_IMPLICIT
            )
        }
    }

    /**
     * A value of -1 means nothing was saved, so closeSearch restores a position only after
     * onSearchOpenClick has run.
     */
    private var savedScrollY = -1

    /**
     * Clearing the text triggers the watcher, which empties the results. Toolbar activation is
     * then recomputed from the cached scrollY, and the saved offset is restored once and reset.
     */
    private fun closeSearch() {
        nsv_Content.visibility = View.VISIBLE
        cl_Pref_search.visibility = View.GONE
        et_Search.setText("")
        updateToolbarActivation(scrollY)
        hideKeyboard()
        if (savedScrollY >= 0) {
            nsv_Content.scrollTo(0, savedScrollY)
        }
        savedScrollY = -1
    }

    private fun hideKeyboard() {
        val inputMethodManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            cl_Pref_root.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
        // Moves focus off the search field, onto the root layout.
        cl_Pref_root.requestFocus()
    }

    /**
     * Builds a fresh adapter for each change of results, with the same toggle handling as the main
     * list.
     */
    private fun updateSearchResults(searchResults: List<SCListItem>) {
        val typeface =
            Typeface.createFromAsset(requireActivity().assets, "fonts/NotoSansCJKjp-Bold.otf")
        rv_Sc_keyword.let {
            val adapter = ScListAdapter(searchResults, typeface)
            adapter.setNoticeListener(object : ScListAdapter.OnNoticeToggleListener {
                override fun onNoticeChanged(item: ScList.SC) {
                    AnalyticsLogger.trackNoticeDisplayStatusSwitch(
                        item.id,
                        DisplayStatus.fromBoolean(item.isDisplayNotice)
                    )
                    serviceInfoShowSettingViewModel.updateNoticeDispSetting(
                        listOf(
                            UpdateNoticeDispSetting().apply {
                                id = item.id
                                isDisp = item.isDisplayNotice
                            })
                    )
                }
            })
            adapter.notifyDataSetChanged()
            it.adapter = adapter
        }
    }

    private fun observeViewModel() {
        // Assigns the lateinit view model. shouldInterceptBack and onNavClick read it, so they
        // throw if they run before onViewCreated.
        serviceInfoShowSettingViewModel = ServiceInfoShowSettingViewModel.forActivity(requireActivity())
            .apply {
            observeLoadStateInFragment(this@ServiceInfoShowSettingFragment) {
                // Null load states are ignored.
                if (it != null) {
                    dispatchViewState(it)
                }
            }
        }
    }

    private lateinit var serviceInfoShowSettingViewModel: ServiceInfoShowSettingViewModel

    /**
     * Back closes the search overlay first and consumes the event. Otherwise it sets loading to
     * true and defers to the base class.
     */
    override fun shouldInterceptBack(): Boolean {
        if (cl_Pref_search.visibility == View.VISIBLE) {
            closeSearch()
            return true
        }
        serviceInfoShowSettingViewModel.setMutableLoading(true)
        return super.shouldInterceptBack()
    }

    /**
     * Sets the same loading flag as back navigation before popping the fragment.
     */
    override fun onNavClick() {
        serviceInfoShowSettingViewModel.setMutableLoading(true)
        parentFragmentManager.popBackStack()
    }

    /**
     * Loading shows the progress overlay. Success and failure both call hideProgress, and failure
     * also shows the error.
     */
    private fun dispatchViewState(loadState: LoadState) {
        when (loadState) {
            is LoadState.Idle -> {}
            is LoadState.Loading -> {
                showProgress()
            }
            is LoadState.Success -> {
                hideProgress()
            }
            is LoadState.LoadFailure -> {
                hideProgress()
                showError(loadState.cause)
            }
        }
    }

    companion object {
        /**
         * Stores the pair's first and second lists under "scGroupList" and "scList". The casts
         * throw ClassCastException if a list is not Serializable.
         */
        fun newInstance(
            sc: Pair<List<ScGroupList.SCGroup>, List<ScList.SC>>
        ): ServiceInfoShowSettingFragment {
            val f = ServiceInfoShowSettingFragment()
            val args = Bundle()
            args.putSerializable("scGroupList", sc.first as Serializable)
            args.putSerializable("scList", sc.second as Serializable)

            f.arguments = args
            return f
        }
    }

    /**
     * Returns true unconditionally, so back events always reach this fragment's handling.
     */
    override fun isBackCallbackEnabled(): Boolean = true

}
