/*
 * Drives the account screen in the drawer. It inflates the layout, wires click handlers onto views
 * cached by findById, and observes shared view models whose live data redraws the screen or starts
 * other activities. The membership status from HomeViewModel.userStatusView decides which login
 * links, labels and logout item are visible and which items AccountMenuAdapter shows in its
 * two-column grid. The has-card flag adds or removes the mail magazine item. Positive dialog
 * clicks come back through onPositiveClick, which first offers them to the topmost child fragment
 * and then reruns the matching view-model request.
 */
package jp.co.selvibex.wespo.fragment

import app.analytics.AnalyticsLogger
import app.analytics.MembershipType
import app.adapter.AccountMenuAdapter
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.decoration.GridItemDecoration
import app.dialog.LoginConfirmDialog
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.activity.AppNotificationSettingActivity
import jp.co.selvibex.wespo.activity.BaseActivity
import jp.co.selvibex.wespo.activity.LoginActivity
import jp.co.selvibex.wespo.activity.MailMagazineSettingActivity
import jp.co.selvibex.wespo.activity.UpdateNicknameActivity
import jp.co.selvibex.wespo.activity.UpdatePasswordActivity
import jp.co.selvibex.wespo.model.data.RetentionCardList
import jp.co.selvibex.wespo.model.data.ScGroupList
import jp.co.selvibex.wespo.model.data.ScList
import jp.co.selvibex.wespo.view.DrawerMenuItem
import jp.co.selvibex.wespo.view.RegistrationStatusView
import app.prefs.AppPrefs
import serviceinfo.OtherAccountMenuFragment
import app.viewmodel.AppNotificationSettingViewModel
import app.viewmodel.BaseViewModel
import app.viewmodel.HomeViewModel
import app.viewmodel.InputCardInfoViewModel
import app.viewmodel.TopViewModel
import app.viewmodel.UpdateNicknameViewModel

/**
 * アカウント画面用Fragment
 */
class AccountFragment : BaseFragment() {

    companion object

    /**
     * Looks up a view once per id and keeps it in viewCache until clearCachedViews empties it.
     * When the view hierarchy does not exist yet, or has no such id, it returns null and caches
     * nothing, so a later call tries again. Callers cast the result with as, so a null result
     * throws at the cast; every lookup therefore needs a created view that holds that id.
     */
    fun findById(id: Int): View? {
        val viewCache = viewCache
        var cachedView = viewCache[id]
        if (cachedView == null) {
            cachedView = view?.findViewById(id) ?: return null
            viewCache[id] = cachedView
        }
        return cachedView
    }

    /**
     * These lateinit view models are all assigned in setupViewModels. Reading any of them before
     * onViewCreated reaches that call throws UninitializedPropertyAccessException, and that
     * includes homeViewModel in onResume.
     */
    private lateinit var updateNicknameViewModel: UpdateNicknameViewModel
    private lateinit var homeViewModel: HomeViewModel
    private lateinit var cardViewModel: InputCardInfoViewModel
    private lateinit var topViewModel: TopViewModel
    private lateinit var appNotificationSettingViewModel: AppNotificationSettingViewModel

    /**
     * Built in setupMenuListener. Its list is replaced as a whole by updateSettingItems and
     * patched by updateMailMagazineItem; it starts empty until a status arrives.
     */
    private lateinit var settingAdapter: AccountMenuAdapter

    // Fragment
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy. If they stayed, findById would hand
        // back detached views after the view is recreated, and changes to them would never reach
        // the screen.
        clearCachedViews()
    }

    override fun onResume() {
        super.onResume()
        // loadHaveCard is requested only while the has-card flag is false or not yet set. Once it is
        // true, the mail magazine item is already shown and the request is skipped.
        if (homeViewModel.getHasCardFlagLiveData().value != true) {
            homeViewModel.loadHaveCard()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters. The adapter must exist before setupViews gives it to the RecyclerView,
        // and before setupViewModels registers observers that may call updateSettingItems at once.
        // homeViewModel is assigned in setupViewModels, so the two requests below must come after
        // it.
        setupMenuListener()
        setupViews()
        setupViewModels()
        // The results come back through westerIdView and userStatusView, observed in
        // setupViewModels, which fill the id text and the status-dependent items.
        homeViewModel.getWesterId2()
        homeViewModel.getUserStatus()
    }

    override fun clearCachedViews() {
        viewCache.clear()
    }

    override fun onBackPressed(): Boolean {
        // The only child back-stack entries added here come from the other-menu item. Popping one
        // closes that overlay and reports the press as handled; false leaves the press to the
        // caller.
        return if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStackImmediate()
            true
        } else {
            false
        }
    }

    override fun onPositiveClick(menuAction: Int): Boolean {
        if (childFragmentManager.backStackEntryCount > 0) {
            // The last fragment in the child manager is taken as the visible overlay. If it is not
            // a BaseFragment, or it declines the action, the codes below are tried.
            val activeFragment = childFragmentManager.fragments.last() as? BaseFragment
            if (activeFragment?.onPositiveClick(menuAction) == true) {
                return true
            }
        }
        // Each known code reruns one view-model request and returns true. The two codes sharing a
        // branch both reload the notification settings. Any other code goes to BaseFragment's
        // handling, whose result is returned as is.
        when (menuAction) {
            "40823".toInt() -> updateNicknameViewModel.nickname()
            "40842".toInt() -> homeViewModel.getRetentionCardList()
            "408104".toInt(),
            "408105".toInt(),
            -> appNotificationSettingViewModel.getSc()
            "4084021".toInt() -> homeViewModel.westerFacilityUrlPage()
            "40822".toInt() -> homeViewModel.wespoLogout()
            "4084015".toInt() -> homeViewModel.westerLogoutPage()
            else -> return super.onPositiveClick(menuAction)
        }
        return true
    }

    // Private
    private fun setupMenuListener() {
        // Only builds the adapter and its click routing. No items exist until updateSettingItems
        // runs on the first status value.
        settingAdapter = AccountMenuAdapter().apply {
            listener = object : AccountMenuAdapter.OnMenuClickListener {
                override fun onMenuClick(menuType: AccountMenuAdapter.MenuItem) {
                    when (menuType) {
                        AccountMenuAdapter.MenuItem.Wespo,
                        AccountMenuAdapter.MenuItem.Wester,
                        -> {
                            // Routing needs the current membership status. Until
                            // userStatusView has a value, these clicks do nothing.
                            homeViewModel.userStatusView.value?.let { userStatus ->
                                routeByStatus(userStatus)
                            }
                        }
                        // The result is delivered to the observeFragmentResult callback in
                        // setupViewModels, which starts UpdateNicknameActivity.
                        AccountMenuAdapter.MenuItem.NickName -> {
                            updateNicknameViewModel.nickname()
                        }
                        AccountMenuAdapter.MenuItem.Password -> {
                            UpdatePasswordActivity.start(
                                requireActivity(),
                                6000
                            )
                            // overridePendingTransition must follow the activity start directly to
                            // apply the slide to that transition.
                            requireActivity().overridePendingTransition(
                                R.anim.activity_slide_in_left,
                                R.anim.activity_slide_out_left
                            )
                        }
                        AccountMenuAdapter.MenuItem.Push -> {
                            // The loaded lists arrive through scData and open
                            // AppNotificationSettingActivity. The load-state observer shows
                            // progress and errors meanwhile.
                            appNotificationSettingViewModel.getSc()
                        }
                        AccountMenuAdapter.MenuItem.MailMagazine -> {
                            // The card list arrives through getRetentionCardListLiveData and opens
                            // the mail magazine settings; null values are ignored there.
                            homeViewModel.getRetentionCardList()
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Every view is fetched through findById, so each cast also fixes the widget type the layout
     * must use for that id.
     */
    private fun setupViews() {
        (findById(ViewIds.drawerButton) as ImageView).setOnClickListener {
            // drawerLayout is read through a safe call, so the tap does nothing when no drawer is
            // attached.
            drawerLayout?.openDrawer(Gravity.START)
        }

        (findById(ViewIds.westerIdText) as TextView).setOnClickListener {
            // The text is read at tap time, so the copy is the id last set by showAccountId. Empty
            // text means no id has arrived yet, so nothing is copied and no snackbar is shown.
            val copyText = (findById(ViewIds.westerIdText) as TextView).text.toString()
            if (copyText.isEmpty()) return@setOnClickListener

            // Uses the application context, so the clipboard call does not depend on this fragment
            // still being attached.
            val clipboard = WespoApplication.appContext.getSystemService(Context.CLIPBOARD_SERVICE)
                as ClipboardManager
            val clip = ClipData.newPlainText(
                getString(R.string.menu_copy_wester_id_label),
                copyText
            )
            clipboard.setPrimaryClip(clip)
            rootActivity().showSnackbar(
                BaseActivity.Companion.SnackbarState.Positive,
                getString(R.string.menu_copy_wester_id_success)
            )
        }

        (findById(ViewIds.registrationStatusView) as RegistrationStatusView).setOnRegistrationListener {
            // The tap is logged before routing. The routing itself is the same as for the Wespo
            // and Wester grid items.
            AnalyticsLogger.updateButtonStateAsync(
                isCampaign = false,
                kind = AnalyticsLogger.ButtonKind.Setting
            )
            // The status comes from the view, not from userStatusView, so this works even
            // before the live data has a value.
            routeByStatus(it)
        }

        (findById(ViewIds.westerLoginButton) as LinearLayout).setOnClickListener {
            AnalyticsLogger.updateButtonStateAsync(
                isCampaign = false,
                kind = AnalyticsLogger.ButtonKind.Wester
            )
            topViewModel.westerLoginPage()
        }
        (findById(ViewIds.wespoLoginText) as TextView).apply {
            // The login label is an HTML string resource, rendered with legacy mode so its markup
            // becomes styled text.
            text = Html.fromHtml(
                getString(R.string.menu_login_wespo),
                Html.FROM_HTML_MODE_LEGACY
            )
            setOnClickListener {
                AnalyticsLogger.updateButtonStateAsync(
                    isCampaign = false,
                    kind = AnalyticsLogger.ButtonKind.Wespo
                )
                // The login screen opens only when the dialog's listener fires. Dismissing the
                // dialog leaves the screen unchanged.
                LoginConfirmDialog.newInstance().apply {
                    setListener { onWespoLoginConfirmed() }
                }.show(childFragmentManager, "ConfirmWespoLoginDialogFragment")
            }
        }
        (findById(ViewIds.westerFacilityMenuItem) as DrawerMenuItem).setOnClickListener {
            // This is the same request that onPositiveClick reruns for its facility-page code.
            homeViewModel.westerFacilityUrlPage()
        }
        (findById(ViewIds.firstLinkMenuItem) as DrawerMenuItem).setOnClickListener {
            // The URLs are read from AppPrefs at each tap, so a changed preference takes effect
            // without rebuilding the views.
            openUrl(AppPrefs.whatWespoUrl)
        }
        (findById(ViewIds.secondLinkMenuItem) as DrawerMenuItem).setOnClickListener {
            openUrl(AppPrefs.wespoFaqUrl)
        }
        (findById(ViewIds.thirdLinkMenuItem) as DrawerMenuItem).setOnClickListener {
            openUrl(AppPrefs.wespoContactUrl)
        }
        (findById(ViewIds.logoutMenuItem) as DrawerMenuItem).setOnClickListener {
            // Wespo types log out in place. Wester types open the logout page, whose URI comes
            // back through westerLogoutUriView. Other statuses, or no status yet, ignore the tap.
            homeViewModel.userStatusView.value?.let { userStatus ->
                when (userStatus) {
                    MembershipType.WespoUnregisteredPersonal,
                    MembershipType.WespoUnregisteredBirthday,
                    MembershipType.Wespo,
                    -> homeViewModel.wespoLogout()
                    MembershipType.WesterUnregisteredBirthday,
                    MembershipType.Wester,
                    -> homeViewModel.westerLogoutPage()
                    else -> {
                    }
                }
            }
        }

        (findById(ViewIds.otherMenuItem) as DrawerMenuItem).setOnClickListener {
            // While an overlay is on the child back stack, further taps are ignored, so a second
            // copy is never stacked.
            if (childFragmentManager.backStackEntryCount > 0) return@setOnClickListener

            // This may still be null when the status has not loaded; it is passed to newInstance
            // unchanged.
            val userStatus = homeViewModel.userStatusView.value
            val fragment = OtherAccountMenuFragment.newInstance(userStatus)
            // Enter slides in from the left, and pop-exit slides out to the right; the other two
            // transitions have no animation. The back-stack entry is what onBackPressed and
            // onPositiveClick use to detect the open overlay.
            childFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.activity_slide_in_left,
                    0,
                    0,
                    R.anim.activity_slide_out_right
                )
                .add(R.id.full_screen_fragment_container, fragment)
                .addToBackStack(fragment.javaClass.name)
                .commit()
        }

        (findById(ViewIds.settingRecyclerView) as RecyclerView).apply {
            // Two columns filled row by row in list order. For example, Wespo, NickName, Password,
            // Push and MailMagazine lay out as 2, 2 and 1.
            layoutManager = GridLayoutManager(context, 2)
            adapter = settingAdapter

            // Adds the decoration only when the RecyclerView has none, so its spacing is never
            // applied twice.
            if (itemDecorationCount == 0) {
                addItemDecoration(GridItemDecoration())
            }
        }
    }

    private fun onWespoLoginConfirmed() {
        openLoginScreen()
    }

    /**
     * Every observer is tied to viewLifecycleOwner, so it stops when the view is destroyed and is
     * registered again on the next onViewCreated. LiveData delivers its current value on observe,
     * so a status loaded earlier rebuilds the grid at once.
     */
    private fun setupViewModels() {
        val activity = requireActivity()

        updateNicknameViewModel = UpdateNicknameViewModel.obtain(activity)
        // Receives the value produced by nickname() and passes it to UpdateNicknameActivity.
        updateNicknameViewModel.observeFragmentResult(this) {
            UpdateNicknameActivity.start(
                requireActivity(),
                it,
                6000
            )
            requireActivity().overridePendingTransition(
                R.anim.activity_slide_in_left,
                R.anim.activity_slide_out_left
            )
        }

        cardViewModel = InputCardInfoViewModel.obtain(activity)

        homeViewModel = HomeViewModel.getInstanceFromActivity(requireActivity())
        homeViewModel.westerIdView.observe(viewLifecycleOwner) { showAccountId(it) }
        // The status observer is registered before the has-card observer. If both values already
        // exist, the rebuild adds MailMagazine when the flag is true, and the following
        // updateMailMagazineItem(true) then finds it and changes nothing. A flag arriving later
        // patches the list instead.
        homeViewModel.userStatusView.observe(viewLifecycleOwner) { onStatusChanged(it) }
        homeViewModel.getHasCardFlagLiveData().observe(viewLifecycleOwner) { updateMailMagazineItem(it) }
        homeViewModel.getRetentionCardListLiveData()
            .observe(viewLifecycleOwner) { it?.let { openMailMagazineSettings(it) } }
        homeViewModel.getWesterUserSettingUrlData().observe(viewLifecycleOwner) { onUrlChanged(it) }
        homeViewModel.westerLogoutUriView.observe(viewLifecycleOwner) { onUriChanged(it) }
        // A failure is shown while the drawer's main menu is open (the other menu shows its own), so
        // its retry comes back to onPositiveClick.
        homeViewModel.observeLoadStateInFragment(this) {
            if (it is BaseViewModel.LoadState.LoadFailure && drawerLayout?.isDrawerOpen(Gravity.START) == true && childFragmentManager.backStackEntryCount == 0) showError(it.cause)
        }

        topViewModel = TopViewModel.obtain(activity)

        appNotificationSettingViewModel =
            AppNotificationSettingViewModel.get(this)
        // The pair holds the group list first and the list second, as openNotificationSettings
        // unpacks it.
        appNotificationSettingViewModel.scData.observe(viewLifecycleOwner) {
            openNotificationSettings(it)
        }
        appNotificationSettingViewModel.observeLoadStateInFragment(this) {
            // Idle changes nothing. Progress is hidden on both success and failure, and a failure
            // also shows its error.
            when (it) {
                BaseViewModel.LoadState.Idle -> {}
                BaseViewModel.LoadState.Loading -> showProgress()
                BaseViewModel.LoadState.Success -> hideProgress()
                is BaseViewModel.LoadState.LoadFailure -> {
                    hideProgress()
                    showError(it.cause)
                }
            }
        }
    }

    private fun onStatusChanged(userStatus: MembershipType) {
        updateSettingItems(userStatus)
    }

    /**
     * The registration view gets the status first. Its own listener routes with this value,
     * independent of userStatusView.
     */
    private fun updateSettingItems(userStatus: MembershipType) {
        (findById(ViewIds.registrationStatusView) as RegistrationStatusView).setStatus(userStatus)

        // The list is rebuilt from scratch on each status change, and the order of adds is the
        // grid order. MailMagazine is included only when the has-card flag is already true. A
        // status matched by the else branch leaves the views as they were but sets an empty menu.
        val newItems = mutableListOf<AccountMenuAdapter.MenuItem>()
        // Both Wespo branches show the login link, hide the Wespo login text and build the same
        // items. Both Wester branches hide the login link and build Wester, Push and the optional
        // MailMagazine; for example, a Wester with the flag true gets [Wester, Push,
        // MailMagazine]. Dummy ids show the Wespo login text, hide logout and get only Push plus
        // the optional MailMagazine.
        when (userStatus) {
            MembershipType.WespoUnregisteredPersonal,
            MembershipType.WespoUnregisteredBirthday,
            -> {
                (findById(ViewIds.loginLinkLayout) as ConstraintLayout).visibility = View.VISIBLE
                (findById(ViewIds.wespoLoginText) as TextView).visibility = View.GONE
                (findById(ViewIds.logoutMenuItem) as DrawerMenuItem).visibility = View.VISIBLE
                (findById(ViewIds.accountIdLabel) as TextView).setText(R.string.menu_label_account_id_provisional)

                newItems.add(AccountMenuAdapter.MenuItem.Wespo)
                // The preference is read only during a rebuild. A nickname set later appears only
                // after the next status change.
                if (AppPrefs.haveUserNickname) {
                    newItems.add(AccountMenuAdapter.MenuItem.NickName)
                }
                newItems.add(AccountMenuAdapter.MenuItem.Password)
                newItems.add(AccountMenuAdapter.MenuItem.Push)
                if (homeViewModel.getHasCardFlagLiveData().value == true) {
                    newItems.add(AccountMenuAdapter.MenuItem.MailMagazine)
                }
            }
            MembershipType.Wespo -> {
                (findById(ViewIds.loginLinkLayout) as ConstraintLayout).visibility = View.VISIBLE
                (findById(ViewIds.wespoLoginText) as TextView).visibility = View.GONE
                (findById(ViewIds.logoutMenuItem) as DrawerMenuItem).visibility = View.VISIBLE
                (findById(ViewIds.accountIdLabel) as TextView).setText(R.string.menu_label_account_id_provisional)

                newItems.add(AccountMenuAdapter.MenuItem.Wespo)
                if (AppPrefs.haveUserNickname) {
                    newItems.add(AccountMenuAdapter.MenuItem.NickName)
                }
                newItems.add(AccountMenuAdapter.MenuItem.Password)
                newItems.add(AccountMenuAdapter.MenuItem.Push)
                if (homeViewModel.getHasCardFlagLiveData().value == true) {
                    newItems.add(AccountMenuAdapter.MenuItem.MailMagazine)
                }
            }
            MembershipType.WesterUnregisteredBirthday -> {
                (findById(ViewIds.loginLinkLayout) as ConstraintLayout).visibility = View.GONE
                (findById(ViewIds.logoutMenuItem) as DrawerMenuItem).visibility = View.VISIBLE
                (findById(ViewIds.accountIdLabel) as TextView).setText(R.string.menu_label_account_id)

                newItems.add(AccountMenuAdapter.MenuItem.Wester)
                newItems.add(AccountMenuAdapter.MenuItem.Push)
                if (homeViewModel.getHasCardFlagLiveData().value == true) {
                    newItems.add(AccountMenuAdapter.MenuItem.MailMagazine)
                }
            }
            MembershipType.Wester -> {
                (findById(ViewIds.loginLinkLayout) as ConstraintLayout).visibility = View.GONE
                (findById(ViewIds.logoutMenuItem) as DrawerMenuItem).visibility = View.VISIBLE
                (findById(ViewIds.accountIdLabel) as TextView).setText(R.string.menu_label_account_id)

                newItems.add(AccountMenuAdapter.MenuItem.Wester)
                newItems.add(AccountMenuAdapter.MenuItem.Push)
                if (homeViewModel.getHasCardFlagLiveData().value == true) {
                    newItems.add(AccountMenuAdapter.MenuItem.MailMagazine)
                }
            }
            MembershipType.DummyId,
            MembershipType.DummyIdRegisteredBirthday,
            -> {
                (findById(ViewIds.loginLinkLayout) as ConstraintLayout).visibility = View.VISIBLE
                (findById(ViewIds.wespoLoginText) as TextView).visibility = View.VISIBLE
                (findById(ViewIds.logoutMenuItem) as DrawerMenuItem).visibility = View.GONE

                newItems.add(AccountMenuAdapter.MenuItem.Push)
                if (homeViewModel.getHasCardFlagLiveData().value == true) {
                    newItems.add(AccountMenuAdapter.MenuItem.MailMagazine)
                }
                (findById(ViewIds.accountIdLabel) as TextView).setText(R.string.menu_label_account_id_provisional)
            }
            else -> {
                /* no-op */
            }
        }
        // Replaces the whole list, so the else branch leaves an empty grid.
        settingAdapter.setMenuList(newItems)
    }

    private fun showAccountId(id: String) {
        (findById(ViewIds.westerIdText) as TextView).text = id
    }

    /**
     * Edits a copy of the adapter's current list instead of rebuilding it, so status-based items
     * keep their order. A missing item is appended at the end, and only the first match is
     * removed: [Wester, Push] with true becomes [Wester, Push, MailMagazine]. When nothing
     * changes, setMenuList is not called, and duplicates are never added.
     */
    private fun updateMailMagazineItem(visible: Boolean) {
        val adapter = settingAdapter
        val newItems = adapter.getMenuList().toMutableList()
        val mailMagazineIndex = newItems
            .withIndex()
            .find { it.value == AccountMenuAdapter.MenuItem.MailMagazine }
            ?.index
        if (visible) {
            if (mailMagazineIndex == null) {
                newItems += AccountMenuAdapter.MenuItem.MailMagazine
                adapter.setMenuList(newItems)
            }
        } else {
            if (mailMagazineIndex != null) {
                newItems.removeAt(mailMagazineIndex)
                adapter.setMenuList(newItems)
            }
        }
    }

    private fun openMailMagazineSettings(retentionCardList: RetentionCardList) {
        MailMagazineSettingActivity.start(requireActivity(), retentionCardList)
        requireActivity().overridePendingTransition(
            R.anim.activity_slide_in_left,
            R.anim.activity_slide_out_left
        )
    }

    private fun openNotificationSettings(scListPair: Pair<ScGroupList, ScList>) {
        // Passes the group list and the list taken from the two halves of the pair.
        AppNotificationSettingActivity.start(
            context,
            scListPair.first.scGroupList,
            scListPair.second.scList
        )
        requireActivity().overridePendingTransition(
            R.anim.activity_slide_in_left,
            R.anim.activity_slide_out_left
        )
    }

    private fun onUrlChanged(url: String) {
        openUrl(url)
    }

    private fun onUriChanged(uri: Uri) {
        openUri(uri)
    }

    /**
     * Wespo and dummy-id types check the one-time password status, which leads RootActivity to the
     * user registration or mail address screen. Wester types request the user-settings URL, which
     * RootActivity opens.
     */
    private fun routeByStatus(userStatus: MembershipType) {
        // Any status outside these seven cases leaves the tap without effect.
        when (userStatus) {
            MembershipType.WespoUnregisteredPersonal,
            MembershipType.WespoUnregisteredBirthday,
            MembershipType.DummyId,
            MembershipType.DummyIdRegisteredBirthday,
            MembershipType.Wespo,
            -> {
                homeViewModel.getOnetimePasswordConfirmedInfo(true)
            }
            MembershipType.WesterUnregisteredBirthday,
            MembershipType.Wester,
            -> {
                homeViewModel.getWesterUserSettingUrlPage()
            }
            else -> {
                /* no-op */
            }
        }
    }

    private fun openLoginScreen() {
        LoginActivity.start(context)
        requireActivity().overridePendingTransition(
            R.anim.activity_slide_in_left,
            R.anim.activity_slide_out_left
        )
    }
}
