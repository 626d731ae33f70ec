/*
 * Drives a screen for choosing the top originator and marking favorites, with a collapsible group
 * index and a keyword search overlay. When the activity-level HomeChangeViewModel emits
 * originators, the fragment binds the current top originator, builds a sectioned list and installs
 * adapters for the group index and the main list. A tap on an entry goes back to the view model,
 * and the returned selection either closes the screen or, when push needs setting up, starts a
 * fetch through PushRegistrationViewModel and shows a registration dialog first. Mutable fields
 * carry measured heights for the expand animation and a scroll offset to restore after search
 * closes.
 */
package serviceinfo

import android.animation.Animator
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ChangeListAdapter
import app.adapter.OriginatorGroupAdapter
import app.analytics.AnalyticsLogger
import app.dialog.PortaIntegrationDialogFragment
import app.dialog.PushRegistrationDialog
import app.prefs.AppPrefs
import app.util.setTint
import app.viewmodel.BaseViewModel
import app.viewmodel.HomeChangeViewModel
import app.viewmodel.PushRegistrationViewModel
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.HomeChangeListItem
import jp.co.selvibex.wespo.model.data.OriginatorGroupList
import jp.co.selvibex.wespo.model.data.OriginatorList
import jp.co.selvibex.wespo.model.data.OriginatorList.Originator

class HomeChangeFragment : BaseFragment() {

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle, since no parameters are passed in.
         */
        fun newInstance(): HomeChangeFragment {
            return HomeChangeFragment().apply {
                arguments = Bundle()
            }
        }
    }

    private lateinit var homeChangeViewModel: HomeChangeViewModel
    private lateinit var pushRegistrationViewModel: PushRegistrationViewModel

    /**
     * Whether the area group index is expanded; flipped on each tap of the area search button, it
     * picks the animator and button styling to apply.
     */
    private var searchOpened = false
    /**
     * The running expand or collapse animation, kept so that a new tap or onDestroyView can cancel
     * it before its listeners call requireView again.
     */
    private var animator: Animator? = null
    /**
     * Measured group list height plus a 20dp margin, set on the first usable layout pass in
     * setupGroupAdapter and zero until then.
     */
    private var listHeight = 0
    /**
     * Area search button height plus a 32dp margin, which is the collapsed height of the area
     * search layout.
     */
    private var searchHeight = 0
    /**
     * Makes sure the group list is hidden only once after it is first measured, even though each
     * originators emission adds a new layout listener.
     */
    private var listHidden = false
    /**
     * Set when a push registration fetch starts; load states from PushRegistrationViewModel drive
     * progress and error UI here only while it is true.
     */
    private var showPushRegistration = false
    /**
     * List scroll offset saved when search opens; -1 means there is nothing to restore.
     */
    private var listScrollY = -1

    override fun isBackCallbackEnabled() = true

    /**
     * Back is consumed only while the search overlay is visible, and then `also` returns to the
     * list instead of leaving the screen.
     */
    override fun shouldInterceptBack() = (requireView().findViewById<ConstraintLayout>(ViewIds.searchLayout).visibility == View.VISIBLE).also {
        if (it) showListView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_change, container, false)
    }

    override fun onDestroyView() {
        // Cancelling here stops the animator's update and end callbacks from calling requireView
        // after the view is gone, where it would throw.
        animator?.cancel()
        animator = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        observeViewModels()
    }

    private fun setupListeners() {
        requireView().findViewById<ImageView>(ViewIds.closeButton).setOnClickListener {
            parentFragmentManager.popBackStack()
            hideKeyboard()
        }
        requireView().findViewById<TextView>(ViewIds.keywordSearchButton).setOnClickListener {
            // The offset is saved before the list is hidden so that showListView can scroll back
            // to it.
            listScrollY = requireView().findViewById<NestedScrollView>(ViewIds.homeChangeScrollView).scrollY
            AnalyticsLogger.trackHomeSettingKeywordTap()
            requireView().findViewById<NestedScrollView>(ViewIds.homeChangeScrollView).visibility = View.INVISIBLE
            requireView().findViewById<ConstraintLayout>(ViewIds.searchLayout).visibility = View.VISIBLE
            // The keyboard is requested only if the edit text actually took focus.
            if (requireView().findViewById<EditText>(ViewIds.searchEditText).requestFocus()) {
                val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(requireView().findViewById(ViewIds.searchEditText), InputMethodManager.SHOW_IMPLICIT)
            }
        }
        // The dismissal is stored in AppPrefs, so once closed the banner stays hidden on later
        // visits.
        if (AppPrefs.isBannerHidden) {
            requireView().findViewById<ConstraintLayout>(ViewIds.announceLayout).visibility = View.GONE
        }
        requireView().findViewById<ImageView>(ViewIds.announceCloseButton).setOnClickListener {
            AnalyticsLogger.trackHomeSettingAnnounceClose()
            AppPrefs.isBannerHidden = true
            requireView().findViewById<ConstraintLayout>(ViewIds.announceLayout).visibility = View.GONE
        }
        requireView().findViewById<TextView>(ViewIds.searchCancelButton).setOnClickListener {
            showListView()
        }
        requireView().findViewById<ImageView>(ViewIds.searchClearButton).setOnClickListener {
            // Clearing the text fires the watcher below, which hides this button and empties the
            // results.
            requireView().findViewById<EditText>(ViewIds.searchEditText).setText("")
        }
        requireView().findViewById<EditText>(ViewIds.searchEditText).addTextChangedListener(object : TextWatcher {
            // Last text handled; afterTextChanged does nothing when the text is the same, for
            // example setText("") on a field that is already empty.
            var currentText = ""
            override fun afterTextChanged(s: Editable?) {
                if (s?.toString() != currentText) {
                    currentText = s?.toString() ?: ""
                    requireView().findViewById<ImageView>(ViewIds.searchClearButton).visibility = if (currentText.isBlank()) View.GONE else View.VISIBLE
                    if (currentText.isBlank()) {
                        requireView().findViewById<Group>(ViewIds.noResultGroup).visibility = View.GONE
                        hideNoSearchResult(emptyList())
                    } else {
                        // Filtering goes through the main list's adapter, and nothing happens if
                        // it is not yet a ChangeListAdapter. Example: a query that returns three
                        // items hides the no-result group and shows those three; an empty result
                        // shows the group and clears the list.
                        with(requireView().findViewById<RecyclerView>(ViewIds.originatorRecyclerView).adapter) {
                            if (this is ChangeListAdapter) {
                                val list = filter(currentText)
                                requireView().findViewById<Group>(ViewIds.noResultGroup).visibility = if (list.isNotEmpty()) View.GONE else View.VISIBLE
                                hideNoSearchResult(list)
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        with(requireView().findViewById<TextView>(ViewIds.areaSearchButton)) {
            // Waits for a layout pass with a nonzero size, then removes itself so that
            // searchHeight is computed once. Example: a 48px button and a 32dp margin resolving to
            // 96px give 144.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (this@with.measuredWidth > 0 && this@with.measuredHeight > 0) {
                        this@with.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        searchHeight = this@with.height + resources.getDimension(R.dimen.margin_32dp).toInt()
                    }
                }
            })
            setOnClickListener {
                // The state flips first and any running animation is cancelled, so two animators
                // never write the height at once. The new animator starts from its own start value
                // rather than from the current height.
                searchOpened = !searchOpened
                animator?.cancel()
                if (searchOpened) {
                    animator = createExpandedAnimator()
                    text = getString(R.string.home_change_area_search_close)
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.white700))
                    setBackgroundResource(R.drawable.bg_black_round)
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131230993, 0)
                    setTint(R.color.white700)
                } else {
                    animator = createCollapsedAnimator()
                    text = getString(R.string.home_change_area_search)
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.black700))
                    setBackgroundResource(R.drawable.bg_white_round)
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131230985, 0)
                }
                // Logs the new open or closed state before the animation starts.
                AnalyticsLogger.trackHomeSettingAreaTap(searchOpened)
                animator?.start()
            }
        }
    }

    private fun observeViewModels() {
        // The reference is stored at the end of apply, and the observers that use
        // homeChangeViewModel only run later, once the view lifecycle is started.
        HomeChangeViewModel.of(requireActivity()).apply {
            // Each emission pairs the group list with the originator list and rebuilds everything.
            // It ends with showListView, which also leaves search mode and clears the query.
            originators.observe(viewLifecycleOwner) { (originatorGroupList, originatorList) ->
                if (!originatorList.isAnnouncedPortaCube) {
                    // Shown whenever the originator list reports isAnnouncedPortaCube as false.
                    PortaIntegrationDialogFragment.newInstance(
                        null,
                        getString(R.string.porta_integration_dialog_title),
                        getString(R.string.porta_integration_dialog_integration),
                        null,
                        getString(R.string.close),
                    ).show(parentFragmentManager, "PortaIntegrationDialogFragment")
                }
                bindSelectedOriginator(originatorList.originatorList)
                setupGroupAdapter(originatorGroupList)
                val list = buildListItems(originatorGroupList, originatorList)
                setupOriginatorList(list)
                showListView()
            }
            selectedOriginator.observe(viewLifecycleOwner) { originator ->
                if (originator != null) {
                    // Only non-null values are handled, and the view model is told to clear the
                    // selection before the fragment acts on it.
                    clearSelectedOriginator()
                    // Push registration is needed only when push is enabled in AppPrefs and this
                    // originator has not been configured for it; otherwise the screen closes
                    // straight away.
                    if (AppPrefs.isPushEnabled && !originator.isPushConfigured) {
                        showPushRegistration = true
                        // pushRegistrationViewModel is assigned further down in this method, which
                        // is before this observer can fire.
                        pushRegistrationViewModel.fetchScList(originator.id.toString())
                    } else {
                        homeChangeViewModel.dismiss()
                        parentFragmentManager.popBackStack()
                    }
                }
            }
            homeChangeViewModel = this
        }
        PushRegistrationViewModel.forActivity(requireActivity()).apply {
            // Once data is loaded the dialog is shown and the flag is cleared, so later load
            // states are no longer forwarded to the progress and error UI.
            loaded.observe(viewLifecycleOwner) {
                PushRegistrationDialog.newInstance().show(parentFragmentManager, "PushRegistrationDialogFragment")
                showPushRegistration = false
            }
            // An updateCount emission closes the screen the same way as when no registration is
            // needed.
            updateCount.observe(viewLifecycleOwner) {
                homeChangeViewModel.dismiss()
                parentFragmentManager.popBackStack()
            }
            observeLoadStateInFragment(this@HomeChangeFragment) { loadState ->
                if (!showPushRegistration) return@observeLoadStateInFragment
                loadState?.run { handleUiEvent(this) }
            }
            pushRegistrationViewModel = this
        }
    }

    /**
     * Example: originators A (favorite, group 1), B (group 1) and C (group 2) with groups [1, 2]
     * give [favorites header, A, group 1 header, B, group 2 header, C]. Favorites are left out of
     * the group sections, groups with no members still get a header, and originators whose group
     * id matches no group are not listed.
     */
    private fun buildListItems(originatorGroupList: OriginatorGroupList, originatorList: OriginatorList): List<HomeChangeListItem> {
        return mutableListOf<HomeChangeListItem>().apply {
            val favoriteOriginator = originatorList.originatorList.find { it.isFavorite }
            if (favoriteOriginator != null) {
                add(HomeChangeListItem(isSection = true, sectionName = getString(R.string.home_change_favorite_facility)))
                originatorList.originatorList.filter { it.isFavorite }.forEach {
                    add(HomeChangeListItem(isSection = false, originator = it))
                }
            }
            val groupItem = originatorList.originatorList.filter { item -> !item.isFavorite }
            originatorGroupList.originatorGroupList.forEach { group ->
                add(HomeChangeListItem(isSection = true, sectionName = group.groupName, originatorGroupId = group.id))
                groupItem.filter { it.originatorGroupId == group.id }.forEach {
                    add(HomeChangeListItem(isSection = false, originator = it))
                }
            }
        }
    }

    private fun bindSelectedOriginator(originatorList: List<Originator>) {
        // Uses the first originator flagged as top; with none, the image and name are left as they
        // are.
        originatorList.find { it.isTopOriginator }?.let {
            Picasso.get().load(it.selectedImagePath).into(requireView().findViewById<ImageView>(ViewIds.selectedOriginatorImage))
            requireView().findViewById<TextView>(ViewIds.selectedOriginatorName).text = it.originatorName
        }
    }

    private fun createCollapsedAnimator(): Animator {
        // Runs from 1 to 0 over 300 ms, and the group list is set to GONE only at the end so it
        // can fade out. Android also calls onAnimationEnd on cancel, so a reversal mid-collapse
        // hides the list before the expand animator shows it again.
        return ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 300
            addUpdateListener { applyExpandValue(it.animatedValue as Float) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    requireView().findViewById<RecyclerView>(ViewIds.groupRecyclerView).visibility = View.GONE
                }
            })
        }
    }

    private fun createExpandedAnimator(): Animator {
        // Runs from 0 to 1, making the group list visible at the start so the fade-in can be seen.
        return ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            addUpdateListener { applyExpandValue(it.animatedValue as Float) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    requireView().findViewById<RecyclerView>(ViewIds.groupRecyclerView).visibility = View.VISIBLE
                    super.onAnimationStart(animation)
                }
            })
        }
    }

    private fun getExpandedHeight(): Int {
        return searchHeight + listHeight
    }

    private fun applyExpandValue(value: Float) {
        with(requireView().findViewById<LinearLayout>(ViewIds.areaSearchLayout)) {
            val params = layoutParams
            // Interpolates between collapsed and expanded heights. Example: searchHeight 144 and
            // listHeight 400 at value 0.5 give 144 + 400 × 0.5 = 344. Reassigning layoutParams
            // makes the layout apply the new height.
            params.height = (searchHeight + (getExpandedHeight() - searchHeight) * value).toInt()
            layoutParams = params
        }
        // The group list's alpha follows the same progress as the height.
        requireView().findViewById<RecyclerView>(ViewIds.groupRecyclerView).alpha = value
    }

    private fun setupGroupAdapter(originatorGroupList: OriginatorGroupList) {
        val list = originatorGroupList.originatorGroupList
        with(requireView().findViewById<RecyclerView>(ViewIds.groupRecyclerView)) {
            adapter = OriginatorGroupAdapter(list).apply {
                clickListener = object : OriginatorGroupAdapter.OnOriginatorGroupClickListener {
                    override fun onClick(originatorGroup: OriginatorGroupList.OriginatorGroup) {
                        originatorGroup.groupName?.let {
                            AnalyticsLogger.trackHomeSettingAnchorTap(it)
                        }
                        // The target offset is the originator list's y inside the scroll content
                        // plus the y of the child at the group's section position, with the
                        // adapter position used as a child index.
                        val x = requireView().findViewById<RecyclerView>(ViewIds.originatorRecyclerView).y +
                                requireView().findViewById<RecyclerView>(ViewIds.originatorRecyclerView).getChildAt(originatorGroup.getPosInList()).y
                        requireView().findViewById<NestedScrollView>(ViewIds.homeChangeScrollView).smoothScrollTo(0, x.toInt())
                    }
                }
                notifyDataSetChanged()
            }
            // Measures the group list once, then hides it until the area search is opened.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (this@with.measuredWidth > 0 && this@with.measuredHeight > 0) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // Stores the full list height for the expand animation; later measurements
                        // update it but no longer hide the list.
                        listHeight = height + this@with.resources.getDimension(R.dimen.margin_20dp).toInt()
                        if (!listHidden) {
                            this@with.visibility = View.GONE
                            listHidden = true
                        }
                    }
                }
            })
        }
    }

    /**
     * Falls back to 0, the first row, when the main adapter is not a ChangeListAdapter or gives no
     * position for this group id.
     */
    private fun OriginatorGroupList.OriginatorGroup.getPosInList(): Int {
        return with(requireView().findViewById<RecyclerView>(ViewIds.originatorRecyclerView).adapter) {
            if (this is ChangeListAdapter) {
                findPositionByGroupId(id)
            } else null
        } ?: 0
    }

    private fun setupOriginatorList(list: List<HomeChangeListItem>) {
        // True if any row holds the top originator. Analytics logs its negation, which is true
        // when no top originator existed before this choice.
        val selectedOriginator = list.find { it.originator?.isTopOriginator == true } != null
        with(requireView().findViewById<RecyclerView>(ViewIds.originatorRecyclerView)) {
            adapter = ChangeListAdapter(list, selectedOriginator, Typeface.createFromAsset(requireActivity().assets, "fonts/NotoSansCJKjp-Bold.otf")).apply {
                setListener(object : ChangeListAdapter.ChangeListener {
                    override fun onOriginatorSelected(originator: Originator) {
                        AnalyticsLogger.updateHomeSettingAsync(!selectedOriginator)
                        // The update goes through the view model, and its result comes back
                        // through the selectedOriginator observer.
                        homeChangeViewModel.updateTopOriginator(originator)
                    }

                    override fun onFavoriteChanged(originatorId: Int, isFavorite: Boolean) {
                        AnalyticsLogger.trackHomeSettingFavoriteUpdate(isFavorite)
                        homeChangeViewModel.updateFavoriteOriginator(originatorId, isFavorite)
                    }
                })
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Rebinds the search result list with a new ChangeListAdapter built from the filtered items;
     * an empty list clears the results.
     */
    private fun hideNoSearchResult(list: List<HomeChangeListItem>) {
        with(requireView().findViewById<RecyclerView>(ViewIds.searchResultRecyclerView)) {
            // Computed only over the filtered items, so it can be false even when a top originator
            // exists outside the results.
            val selectedOriginator = list.find { it.originator?.isTopOriginator == true } != null
            adapter = ChangeListAdapter(list, selectedOriginator, Typeface.createFromAsset(requireActivity().assets, "fonts/NotoSansCJKjp-Bold.otf")).apply {
                setListener(object : ChangeListAdapter.ChangeListener {
                    override fun onOriginatorSelected(originator: Originator) {
                        AnalyticsLogger.trackHomeSettingHomeKeywordUpdate(!selectedOriginator)
                        homeChangeViewModel.updateTopOriginator(originator)
                    }

                    override fun onFavoriteChanged(originatorId: Int, isFavorite: Boolean) {
                        AnalyticsLogger.trackHomeSettingFavoriteKeywordUpdate(isFavorite)
                        homeChangeViewModel.updateFavoriteOriginator(originatorId, isFavorite)
                    }
                })
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Clearing the text fires the watcher, which empties the search results. The saved offset is
     * then restored once and reset to -1, so later calls, such as on each originators emission,
     * leave the scroll position alone.
     */
    private fun showListView() {
        requireView().findViewById<NestedScrollView>(ViewIds.homeChangeScrollView).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(ViewIds.searchLayout).visibility = View.GONE
        requireView().findViewById<EditText>(ViewIds.searchEditText).setText("")
        hideKeyboard()
        if (listScrollY >= 0) {
            requireView().findViewById<NestedScrollView>(ViewIds.homeChangeScrollView).scrollTo(0, listScrollY)
        }
        listScrollY = -1
    }

    /**
     * Shows progress while loading, hides it on success, and hides it and shows the error on
     * failure; Idle changes nothing.
     */
    private fun handleUiEvent(uiEvent: BaseViewModel.LoadState) {
        when (uiEvent) {
            is BaseViewModel.LoadState.Idle -> {}
            is BaseViewModel.LoadState.Loading -> {
                showProgress()
            }

            is BaseViewModel.LoadState.Success -> {
                hideProgress()
            }

            is BaseViewModel.LoadState.LoadFailure -> {
                hideProgress()
                showError(uiEvent.cause)
            }
        }
    }

    private fun hideKeyboard() {
        val im = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden using the root layout's window token, and focus then moves to the
        // root so the search field loses it.
        im.hideSoftInputFromWindow(requireView().findViewById<ConstraintLayout>(ViewIds.rootLayout).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        requireView().findViewById<ConstraintLayout>(ViewIds.rootLayout).requestFocus()
    }
}
