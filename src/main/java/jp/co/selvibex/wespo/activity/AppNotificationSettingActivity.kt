/*
 * Shows a screen of per-item push notification switches grouped under headers, with a master push
 * switch, a keyword search overlay and an expandable group list that scrolls to a chosen header.
 * The group and item lists sit in properties backed by ActivityExtraDelegate, and they are
 * replaced whenever the view model's scData emits; buildItemList then flattens them into the main
 * list adapter. That adapter's search and group lookup serve the search overlay and the group
 * anchors. The expand/collapse animation reads collapsedHeight and listHeight, which the two
 * global layout listeners write back into this activity after their first measurement.
 */
package jp.co.selvibex.wespo.activity

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.InputMethodManager

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import app.adapter.AppNotificationAdapter
import app.adapter.ScGroupAdapter
import app.analytics.ActivityExtraDelegate
import app.analytics.AnalyticsLogger
import app.util.setTint
import app.prefs.AppPrefs
import app.viewmodel.AppNotificationSettingViewModel
import app.viewmodel.BaseViewModel.LoadState

import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.AppNotificationListItem
import jp.co.selvibex.wespo.model.data.ScGroupList.SCGroup
import jp.co.selvibex.wespo.model.data.ScList.SC
import jp.co.selvibex.wespo.model.data.UpdatePushSetting
import jp.co.selvibex.wespo.view.WespoToolbar

import kotlinx.android.synthetic.main.activity_app_notification_setting.*

import java.io.Serializable

class AppNotificationSettingActivity :
    BaseActivity(),
    WespoToolbar.OnToolbarActionListener {

    /**
     * While the search overlay is visible, the finish request is consumed by closing search;
     * otherwise the base class decides.
     */
    override fun shouldBlockFinish(): Boolean {
        if (searchLayout.visibility == VISIBLE) {
            hideSearch()
            return true
        }

        return super.shouldBlockFinish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_notification_setting)

        // setupViews builds the lists from the current properties before observeViewModel assigns
        // the lateinit view model; the switch listener uses that view model, but it only runs on
        // later toggles or in onResume.
        setupViews()
        observeViewModel()
    }

    override fun onResume() {
       super.onResume()
        // Push stays enabled only if the saved preference and the system notification permission
        // are both on. For example, a saved true with notifications blocked becomes false, and the
        // switch is then disabled.
        AppPrefs.let { appPrefs ->
            val isPushEnabled = appPrefs.isPushEnabled
            val areNotificationsEnabled =
                NotificationManagerCompat.from(WespoApplication.appContext).areNotificationsEnabled()
            appPrefs.isPushEnabled = isPushEnabled and areNotificationsEnabled

            // Temporary remove listeners
            onSwitchChanged = null

            // If this changes the checked state, the checked-change listener still runs and
            // updates layouts and the view model; only the analytics callback is skipped.
            pushSwitch.isChecked = appPrefs.isPushEnabled
            pushSwitch.isEnabled = areNotificationsEnabled

            // Add listeners
            onSwitchChanged = { state ->
                // tracking all items state
                AnalyticsLogger.trackPushSettingOverallUpdate(state)
            }
        }
    }

    private var scGroupList: List<SCGroup> by ActivityExtraDelegate<List<SCGroup>>()

    private var scList: List<SC> by ActivityExtraDelegate<List<SC>>()

    private lateinit var appNotificationSettingViewModel: AppNotificationSettingViewModel

    private fun observeViewModel() {
        appNotificationSettingViewModel = AppNotificationSettingViewModel.get(this).apply {
            // The pair's first value supplies the groups and its second supplies the items; both
            // adapters are rebuilt from scratch on each emission.
            scData.observe(this@AppNotificationSettingActivity) {
                val list = it.first
                val item = it.second
                scGroupList = list.scGroupList
                scList = item.scList
                setupItemList(buildItemList())
                setupGroupList()
            }

            observeLoadStateInActivity(this@AppNotificationSettingActivity) { state ->
                handleUiEvent(state)
            }
        }
    }

    /**
     * Loading shows the progress indicator; success and failure both hide it, and failure also
     * passes its cause to the common error handler.
     */
    private fun handleUiEvent(state: LoadState) {
        when (state) {
            is LoadState.Loading -> {
                showLoading()
            }
            is LoadState.Success -> {
                hideProgress()
            }
            is LoadState.LoadFailure -> {
                hideProgress()
                handleCommonError(state.cause)
            }
            else -> {
                // NO-OP
            }
        }
    }

    /**
     * For each group in order, adds a header row followed by the items whose scGroupId matches,
     * keeping scList order. Groups A(1) and B(2) with items x(1), y(2), z(1) give [A, x, z, B, y].
     * Items with no matching group are left out.
     */
    private fun buildItemList() =
        ArrayList<AppNotificationListItem>().apply {
            scGroupList.forEach { group ->
                add(AppNotificationListItem(true, group.groupName, group.id))
                scList
                    .filter {
                        group.id == it.scGroupId
                    }
                    .forEach {
                        add(AppNotificationListItem(false, sc = it))
                    }
            }
        }

    /**
     * The toolbar activates after one pixel of scroll, while the title and icon wait until the
     * scroll reaches offset. The state-list animators loaded in setupViews react to these
     * activated flags.
     */
    private fun applyScrollState(scrollY: Int) {
        toolbar.isActivated = scrollY >= activeFrom
        toolbarTitle.isActivated = scrollY >= offset
        toolbarIcon.isActivated = scrollY >= offset
    }

    /**
     * Last scroll position, kept so hideSearch can restore the toolbar state the overlay overrode.
     */
    private var scrollY = 0
    private var groupAreaOpen = false

    private var currentAnimator: Animator? = null

    private var activeFrom = 1
    /**
     * Toolbar height minus 8dp. It is lazy because resources are only usable once the activity is
     * attached.
     */
    private val offset by lazy {
        resources.getDimensionPixelSize(R.dimen.height_toolbar) -
            resources.getDimensionPixelSize(R.dimen.margin_8dp)
    }

    // group area expand/collapse animation vars
    internal var listHeight = 0
    /**
     * collapsedHeight comes from SearchLayoutListener and listHeight from ListLayoutListener;
     * listMeasured makes the group list hide itself only after its first measurement.
     */
    internal var collapsedHeight = 0
    internal var listMeasured = false

    private fun expandedHeight() = collapsedHeight + listHeight

    /**
     * Analytics hook for the master switch; onResume nulls it around programmatic updates.
     */
    private var onSwitchChanged: ((Boolean) -> Unit)? = null

    private fun setupViews() {
        toolbar.run {
            setNavIcon(2131230986)
            setTitle(R.string.app_notification_title)
            setListener(this@AppNotificationSettingActivity)
        }

        // Shared by the scroll and search-open handlers, so the animators are loaded once, on
        // whichever event happens first.
        var toolbarAnimated = false

        scrollView.setOnScrollChangeListener { _, _, y, _, _ ->
            if (!toolbarAnimated) {
                toolbarAnimated = true

                toolbar.stateListAnimator = AnimatorInflater.loadStateListAnimator(this, R.animator.toolbar_elevation)

                toolbarTitle.stateListAnimator = AnimatorInflater.loadStateListAnimator(this, R.animator.toolbar_contents_alpha)

                toolbarIcon.stateListAnimator = AnimatorInflater.loadStateListAnimator(this, R.animator.toolbar_contents_alpha)
            }

            // Stored before it is applied, so that closing search later restores this exact state.
            scrollY = y
            applyScrollState(y)
        }

        notificationSettingButton.setOnClickListener {
            openNotificationSettings()
        }

        // Open search view
        searchOpenButton.setOnClickListener {
            if (!toolbarAnimated) {
                toolbarAnimated = true

                toolbar.stateListAnimator = AnimatorInflater.loadStateListAnimator(this, R.animator.toolbar_elevation)

                toolbarTitle.stateListAnimator = AnimatorInflater.loadStateListAnimator(this, R.animator.toolbar_contents_alpha)

                toolbarIcon.stateListAnimator = AnimatorInflater.loadStateListAnimator(this, R.animator.toolbar_contents_alpha)
            }
            // Forces the toolbar, title and icon into their activated look while the overlay
            // covers the content, whatever the real scroll position is.
            applyScrollState(offset)

            // Show search view
            searchLayout.visibility = VISIBLE

            // tracking search open trigger
            AnalyticsLogger.trackPushSettingKeywordTap()

            // open keyboard
            if (searchInput.requestFocus()) {
                // Only requested when focus was granted; SHOW_IMPLICIT lets the system decline
                // showing the keyboard.
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        // Close search view
        searchCloseButton.setOnClickListener {
            hideSearch()
        }

        searchClearButton.setOnClickListener {
            searchInput.setText("")
        }

        searchInput.addTextChangedListener(object : TextWatcher {
            private var searchText = ""

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Text identical to the last handled value is ignored, so clearing already-empty
                // input or setting the same text does no extra work.
                if (s?.toString() == searchText) {
                    return
                }

                searchText = s?.toString() ?: ""
                searchClearButton.visibility = if (searchText.isBlank()) GONE else VISIBLE

                // Blank text empties the result list and hides the no-result message instead of
                // searching.
                if (searchText.isBlank()) {
                    noResultGroup.visibility = GONE
                    setupSearchList(emptyList())
                    return
                }

                // Search runs through the main list's adapter, so results come from the items
                // currently shown there; nothing happens if that adapter is not an
                // AppNotificationAdapter.
                itemList.run {
                    (adapter as? AppNotificationAdapter)?.let {
                        val results = it.searchItems(searchText)
                        noResultGroup.visibility = if (results.isEmpty()) VISIBLE else GONE
                        setupSearchList(results)
                        setupSearchList(it.searchItems(searchText))
                    }
                }
            }
        })

        pushSwitch.setOnCheckedChangeListener { _, checked ->
            onSwitchChanged?.invoke(checked)

            // Turning push off hides both the item list and the search overlay, so no per-item
            // switch can be changed while push is off.
            if (checked) {
                settingListLayout.visibility = VISIBLE
            } else {
                settingListLayout.visibility = GONE
                searchLayout.visibility = GONE
            }
            // Token sync is requested before the enabled flag is stored.
            appNotificationSettingViewModel.syncPushToken(checked)
            appNotificationSettingViewModel.setPushEnabled(checked)
        }

        // save the initial height once measured
        groupToggleButton.viewTreeObserver.addOnGlobalLayoutListener(
            SearchLayoutListener(groupToggleButton, this)
        )

        // Cancelling first keeps two animators from writing the group area height at the same
        // time.
        groupToggleButton.setOnClickListener {
            // stop any running expand/collapse animation
            currentAnimator?.cancel()

            // toggle groupAreaOpen state
            groupAreaOpen = !groupAreaOpen

            // The button's text, colours and background change at the moment of the tap, while the
            // height and fade follow over 300 ms.
            if (groupAreaOpen) {
                // expand

                currentAnimator = createShowAnimator()

                val tv = groupToggleButton
                tv.text = getString(R.string.home_change_area_search_close)

                tv.setTextColor(ContextCompat.getColor(this, R.color.white700))
                tv.setBackgroundResource(R.drawable.bg_black_round)
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131230993, 0)
                tv.setTint(R.color.white700)
            } else {
                // collapse

                currentAnimator = createHideAnimator()

                val tv = groupToggleButton
                tv.text = getString(R.string.home_change_area_search)

                tv.setTextColor(ContextCompat.getColor(this, R.color.black700))
                tv.setBackgroundResource(R.drawable.bg_white_round)
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131230985, 0)
            }

            AnalyticsLogger.trackPushSettingAreaTap(groupAreaOpen)

            // start animation
            currentAnimator?.start()
        }

        setupItemList(buildItemList())
        setupGroupList()
    }

    /**
     * Sends both the older "app_package"/"app_uid" extras and the EXTRA_APP_PACKAGE key that newer
     * Android releases read, so one intent serves both.
     */
    private fun openNotificationSettings() {
        val intent = Intent().apply {
            action = "android.settings.APP_NOTIFICATION_SETTINGS"

            putExtra("app_package", packageName)
            putExtra("app_uid", applicationInfo.uid)

            putExtra("android.provider.extra.APP_PACKAGE", packageName)
        }
        startActivity(intent)
    }

    /**
     * Clears the query, which also resets the search results through the text watcher, then gives
     * the toolbar back its real scroll state.
     */
    private fun hideSearch() {
        scrollView.visibility = VISIBLE
        searchLayout.visibility = GONE
        searchInput.setText("")
        applyScrollState(scrollY)
        hideKeyboard()
    }

    /**
     * Creates a new adapter on every call, with the bold font loaded from assets each time, so
     * this list keeps no earlier adapter state.
     */
    private fun setupItemList(items: List<AppNotificationListItem>) {
        val typeFaceBold = Typeface.createFromAsset(assets, "fonts/NotoSansCJKjp-Bold.otf")
        itemList.run {
            val adapter = AppNotificationAdapter(items, typeFaceBold).apply {
                setListener(object : AppNotificationAdapter.PushSwitchListener {
                    override fun onPushSwitchChanged(item: SC) {
                        // tracking item state
                        AnalyticsLogger.trackPushSettingIndividualUpdate(item.isPushSend)

                        // Sends just the changed item, carrying the isPushSend value the item
                        // holds when the callback fires.
                        val setting = UpdatePushSetting().apply {
                            id = item.id
                            isPushSend = item.isPushSend
                        }

                        appNotificationSettingViewModel.updatePushSettings(listOf(setting))
                    }
                })
            }

            adapter.notifyDataSetChanged()

            this.adapter = adapter
        }
    }

    /**
     * Same as setupItemList but for the search result list, logged with the keyword-specific
     * analytics event.
     */
    private fun setupSearchList(items: List<AppNotificationListItem>) {
        val typeFaceBold = Typeface.createFromAsset(assets, "fonts/NotoSansCJKjp-Bold.otf")
        searchResultList.run {
            val adapter = AppNotificationAdapter(items, typeFaceBold).apply {
                setListener(object : AppNotificationAdapter.PushSwitchListener {
                    override fun onPushSwitchChanged(item: SC) {
                        // tracking item state
                        AnalyticsLogger.trackPushSettingIndividualKeywordUpdate(item.isPushSend)

                        val setting = UpdatePushSetting().apply {
                            id = item.id
                            isPushSend = item.isPushSend
                        }

                        appNotificationSettingViewModel.updatePushSettings(listOf(setting))
                    }
                })
            }

            adapter.notifyDataSetChanged()

            this.adapter = adapter
        }
    }

    /**
     * Runs progress from 1 to 0 and sets the group list to GONE only at the end, so the fade-out
     * stays visible.
     */
    private fun createHideAnimator() = ValueAnimator.ofFloat(1f, 0f)
        .apply {
            duration = 300
            addUpdateListener { animation ->
                applyExpansion(animation.animatedValue as Float)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    groupList.visibility = GONE
                }
            })
        }

    /**
     * The group list is made visible at the start, so the fade-in from alpha 0 can be seen.
     */
    private fun createShowAnimator() = ValueAnimator.ofFloat(0f, 1f)
        .apply {
            duration = 300
            addUpdateListener { animation ->
                applyExpansion(animation.animatedValue as Float)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    groupList.visibility = VISIBLE
                    super.onAnimationStart(animation)
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                }
            })
        }

    /**
     * Sets the area height linearly between collapsed and expanded. With collapsedHeight 100 and
     * listHeight 300, a progress of 0.5 gives 100 + 300 × 0.5 = 250, and the list alpha is 0.5.
     */
    private fun applyExpansion(progress: Float) {
        val itemLayoutParams = groupAreaLayout.layoutParams
        // interpolate between the collapsed and the expanded height
        itemLayoutParams.height = (collapsedHeight + (expandedHeight() - collapsedHeight) * progress).toInt()
        groupAreaLayout.layoutParams = itemLayoutParams

        groupList.alpha = progress
    }

    private fun setupGroupList() {
        groupList.run {
            val adapter = ScGroupAdapter(scGroupList).apply {
                setListener(object : ScGroupAdapter.OnGroupSelectedListener {
                    override fun onGroupSelected(item: SCGroup) {
                        // tracking anchor tap
                        item.groupName?.let {
                            AnalyticsLogger.trackPushSettingAnchorTap(it)
                        }

                        // Adds up the offsets of the settings layout, the item list and the header
                        // row to find the header's y in scroll content coordinates.
                        val offset = itemList.let {
                            settingListLayout.y + it.y + it.getChildAt(findGroupPosition(item)).y
                        }

                        scrollView.smoothScrollTo(0, offset.toInt())
                    }
                })
            }

            adapter.notifyDataSetChanged()

            this.adapter = adapter

            // A new one-shot listener is added each time the list is rebuilt, and it removes
            // itself after measuring.
            viewTreeObserver.addOnGlobalLayoutListener(
                ListLayoutListener(this, this@AppNotificationSettingActivity)
            )
        }
    }

    /**
     * Falls back to position 0 if the adapter is of another type or has no row for the group.
     */
    private fun findGroupPosition(
        group: SCGroup
    ) = (itemList.adapter as? AppNotificationAdapter)?.findPositionByGroupId(group.id) ?: 0

    override fun onNavClick() {
        finish()
    }

    /**
     * Every finish, from the nav icon or otherwise, plays the slide-out-right transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.activity_slide_in_right,
            R.anim.activity_slide_out_right
        )
    }

    companion object {
        private const val INTENT_SC_GROUP_LIST_KEY = "scGroupList"
        private const val INTENT_SC_LIST_KEY = "scList"

        /**
         * A null context does nothing. The Serializable casts throw ClassCastException if a passed
         * list implementation is not Serializable.
         */
        fun start(
            context: Context?,
            scGroupList: List<SCGroup>,
            scList: List<SC>
        ) {
            context?.let {
                Intent(it, AppNotificationSettingActivity::class.java).apply {
                    putExtra(INTENT_SC_GROUP_LIST_KEY, scGroupList as Serializable)
                    putExtra(INTENT_SC_LIST_KEY, scList as Serializable)
                }.run { context.startActivity(this) }
            }
        }
    }
}
