/*
 * Shows an account menu with close, terms, app version and a withdrawal entry whose visibility and
 * action depend on the MembershipType passed to newInstance. The withdrawal actions only ask
 * HomeViewModel for data. The answers come back through the LiveData observers set up in
 * observeViewModel, which either open the returned URL or start the withdrawal confirmation screen
 * with the point totals. A load state observer shows and hides the progress overlay around those
 * requests, and onPositiveClick repeats a failed request when the user retries.
 */
package serviceinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.AnalyticsLogger
import app.analytics.FragmentArgumentDelegate
import app.analytics.MembershipType
import app.viewmodel.BaseViewModel.LoadState
import app.viewmodel.HomeViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.activity.AppVersionActivity
import jp.co.selvibex.wespo.activity.TermsOfServiceActivity
import jp.co.selvibex.wespo.activity.WithdrawalConfirmationActivity
import jp.co.selvibex.wespo.fragment.BaseFragment
import jp.co.selvibex.wespo.model.data.VanishingPointInfo
import jp.co.selvibex.wespo.view.DrawerMenuItem

class OtherAccountMenuFragment : BaseFragment() {
    private val userStatusArgument = FragmentArgumentDelegate<MembershipType>()
    private val userStatus: MembershipType by userStatusArgument

    private lateinit var homeViewModel: HomeViewModel

    companion object {
        fun newInstance(userStatus: MembershipType?): OtherAccountMenuFragment {
            val fragment = OtherAccountMenuFragment()
            val args = Bundle()
            // A null status is stored as MembershipType.DummyId, so the argument is always present
            // and the withdrawal entry is hidden for it.
            args.putSerializable("userStatus", userStatus ?: MembershipType.DummyId)
            fragment.arguments = args
            return fragment
        }
    }

    private fun observeViewModel() {
        homeViewModel = HomeViewModel.getInstance(this)

        // Null values are ignored; each non-null value that is delivered opens the confirmation
        // screen.
        homeViewModel.getVanishingPointInfoList().observe(viewLifecycleOwner) { info ->
            info?.let(::onWithdrawalInfo)
        }
        homeViewModel.getWesterWithdrawUrl().observe(viewLifecycleOwner) {
            onMessageReceived(it)
        }

        // Success and failure both hide the loading overlay. On failure the error is shown after it.
        homeViewModel.observeLoadStateInFragment(this) { loadState ->
            when(loadState) {
                LoadState.Loading -> showProgress()
                LoadState.Success -> hideProgress()
                is LoadState.LoadFailure -> {
                    hideProgress()
                    super.showError(loadState.cause)
                }
                LoadState.Idle -> {}
            }
        }
    }

    /**
     * Result path for onWespoActionClick: the total and vanishing points from the view model go to
     * WithdrawalConfirmationActivity, which slides in from the left.
     */
    private fun onWithdrawalInfo(vpInfo: VanishingPointInfo) {
        WithdrawalConfirmationActivity.start(requireActivity(), vpInfo.totalPoints, vpInfo.vanishingPoints)
        requireActivity().overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
    }

    private fun onMessageReceived(url: String) {
        // An empty URL opens nothing; any other value is the page requested by onWesterActionClick
        // and is opened.
        if (url.isEmpty()) {
            return
        }

        openUrl(url)
    }

    private fun onCloseClick(v: View) {
        // This pops the manager that holds this menu (the drawer's child manager), so the menu
        // closes and the drawer shows again.
        parentFragmentManager.popBackStack()
    }

    private fun onTermsClick(v: View) {
        TermsOfServiceActivity.start(context, true)
        requireActivity().overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
    }

    private fun onAppVersionClick(v: View) {
        AppVersionActivity.start(context)
        requireActivity().overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
    }

    /**
     * Logs the tap and requests the page; nothing opens until the URL observer set in
     * observeViewModel receives a value.
     */
    private fun onWesterActionClick(v: View) {
        AnalyticsLogger.trackAccountInfoWithdrawTap()
        homeViewModel.getWesterWithdrawPage()
    }

    /**
     * Logs the same tap event as the other withdrawal action, but the answer arrives as vanishing
     * point info and is handled by onWithdrawalInfo.
     */
    private fun onWespoActionClick(v: View) {
        AnalyticsLogger.trackAccountInfoWithdrawTap()
        homeViewModel.getVanishingPointListPage()
    }

    private fun setupMenuClicks() {
        requireView().findViewById<ConstraintLayout>(ViewIds.rootLayout).setOnClickListener(::ignoreClick)  // タップ無視

        requireView().findViewById<ImageView>(ViewIds.closeButton).setOnClickListener(::onCloseClick)
        requireView().findViewById<DrawerMenuItem>(ViewIds.termsMenuItem).setOnClickListener(::onTermsClick)
        requireView().findViewById<DrawerMenuItem>(ViewIds.appVersionMenuItem).setOnClickListener(::onAppVersionClick)

        val withdrawalMenu = requireView().findViewById<DrawerMenuItem>(ViewIds.withdrawalMenuItem)
        // The two Wester types open the withdrawal URL and the three Wespo types open the points
        // confirmation. Both DummyId types hide the entry, and any other value keeps the layout's
        // default visibility with no click listener.
        when (userStatus) {
            MembershipType.Wester, MembershipType.WesterUnregisteredBirthday -> {
                withdrawalMenu.visibility = View.VISIBLE
                withdrawalMenu.setOnClickListener(::onWesterActionClick)
            }
            MembershipType.Wespo, MembershipType.WespoUnregisteredPersonal, MembershipType.WespoUnregisteredBirthday -> {
                withdrawalMenu.visibility = View.VISIBLE
                withdrawalMenu.setOnClickListener(::onWespoActionClick)
            }
            MembershipType.DummyId, MembershipType.DummyIdRegisteredBirthday -> {
                withdrawalMenu.visibility = View.GONE
            }
            else -> {}
        }
    }

    /**
     * These two retry request codes are handled by requesting the matching withdrawal page again and
     * reporting them as handled. Every other code goes to the base handler.
     */
    override fun onPositiveClick(v: Int): Boolean {
        when(v) {
            ("408" + "4023").toInt() -> {
                // Repeats the request of onWesterActionClick without logging the tap a second
                // time.
                homeViewModel.getWesterWithdrawPage()
                return true
            }
            ("408" + "63").toInt() -> {
                // Repeats the request of onWespoActionClick, again without logging.
                homeViewModel.getVanishingPointListPage()
                return true
            }
            else -> {
                return super.onPositiveClick(v)
            }
        }
    }

    private fun ignoreClick(v: View) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_other_account_menu, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // observeViewModel must run first, because it initializes the lateinit homeViewModel that
        // the withdrawal click handlers use.
        observeViewModel()
        setupMenuClicks()
    }
}
