/*
 * Builds the home tab in onViewCreated: it adds the topics list to the parent fragment manager
 * once, wires the buttons and home parts, and attaches the view model observers before the home
 * info and user status are requested. The home info observer drives the rest, fetching banners,
 * services and staff posts for a non-zero originator, whose results reach the views through their
 * own observers. The prompt flags chain each prompt to the next through view model calls. onResume
 * replays a search that came too early and opens at most one target that AppPrefs held, some at
 * once and some after a round trip whose reply an observer handles. Scroll steps run on
 * mainHandler and are dropped with the view.
 */
package jp.co.selvibex.wespo.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.adapter.StaffStartAdapter
import app.analytics.OpenSource
import app.dialog.CardRegisterAppealDialogFragment
import app.dialog.FrequentlyScDialog
import app.dialog.HomeScreenSettingDialog
import app.dialog.LocationPermissionPromoteDialog
import app.dialog.NotificationPromoteDialogFragment
import app.dialog.RegisterWarningDetailDialog
import app.prefs.AppPrefs
import app.viewmodel.HomeChangeViewModel
import app.viewmodel.HomeScreenSettingViewModel
import app.viewmodel.HomeViewModel
import app.viewmodel.TopicsViewModel
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.activity.BannerWebSiteActivity
import jp.co.selvibex.wespo.activity.CouponListActivity
import jp.co.selvibex.wespo.activity.ServiceInfoDetailActivity
import jp.co.selvibex.wespo.activity.TopicsDetailRootActivity
import jp.co.selvibex.wespo.model.data.BannerList
import jp.co.selvibex.wespo.model.data.OriginatorInfo
import jp.co.selvibex.wespo.model.data.ReadTriggerType
import jp.co.selvibex.wespo.model.data.ServiceList
import jp.co.selvibex.wespo.model.data.StaffStartInfo
import jp.co.selvibex.wespo.model.data.UpdateScInfo
import jp.co.selvibex.wespo.view.BannerView
import jp.co.selvibex.wespo.view.RegisterWaringBarView
import jp.co.selvibex.wespo.view.ServiceAreaView
import kotlin.jvm.internal.Ref
import serviceinfo.CouponDetailFragment
import serviceinfo.HomeChangeFragment

/**
 * Tab 0 of RootActivity: the member's warning bar, the home facility header with its change and
 * setting buttons, the facility's banners, services and staff posts above the topics list. It asks the prompts HomeViewModel reports in turn (push, location, card
 * registration) and opens the targets that a push or a link left in AppPrefs while the app was
 * starting.
 */
class HomeFragment : BaseFragment() {

    companion object {
        fun newInstance(): HomeFragment = HomeFragment()
    }

    /**
     * ScrollStepper runs are posted here; onDestroyView removes every pending one, so no step is
     * left to reach a destroyed view.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set when a header fade starts; while it is true, every header fade request is dropped, and
     * only setLayoutAnimating clears it.
     */
    private var layoutAnimating = false

    /** The URL of a deferred topic, kept while its bookmark and reaction are fetched. */
    private var pendingTopicsUrl: String? = null

    /** A search asked for before the topics list had its view. */
    private var pendingShopName: String? = null

    /**
     * All three lateinit models are assigned in observeViewModels; any use before that throws, so
     * every call to them must come after it.
     */
    private lateinit var homeViewModel: HomeViewModel
    private lateinit var topicsViewModel: TopicsViewModel
    private lateinit var homeChangeViewModel: HomeChangeViewModel
    /**
     * One adapter for the fragment's life, set on each new recycler when the view is created
     * again.
     */
    private val staffStartAdapter = StaffStartAdapter()

    // The topics list stands in the activity's fragment manager, beside the covers it opens with
    // itself as their target fragment (TopicsFilterFragment); the pager keeps this view alive.
    private val topicsFragment: TopicsInfoListFragment?
        get() = parentFragmentManager.findFragmentById(R.id.homeTopicsContainer) as? TopicsInfoListFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list lives in the parent fragment manager and outlives this view, so a recreated
        // view reuses it instead of adding a second one.
        if (topicsFragment == null) {
            // commit() runs later, so topicsFragment can still be null just after this; searchShop
            // handles that with pendingShopName.
            parentFragmentManager.beginTransaction().add(R.id.homeTopicsContainer, TopicsInfoListFragment()).commit()
        }
        view.findViewById<View>(R.id.homeChangeButton).setOnClickListener {
            // The originators are fetched before the cover shows; the originators observer passes
            // them on to HomeScreenSettingViewModel.
            homeChangeViewModel.getOriginator()
            rootActivity().showCoverFragment(HomeChangeFragment.newInstance())
        }
        view.findViewById<View>(R.id.homeSettingButton).setOnClickListener { showSettingDialog() }
        view.findViewById<View>(R.id.homeCouponButton).setOnClickListener {
            CouponListActivity.start(requireActivity(), homeViewModel.getHomeOriginatorId())
        }
        // The list comes back through getScListLiveData, whose observer opens FrequentlyScDialog.
        view.findViewById<View>(R.id.homeFrequentlyScButton).setOnClickListener { homeViewModel.getHomeScList() }
        setupHomeParts(view)
        // Must come before the calls below, which use the lateinit homeViewModel it assigns.
        observeViewModels()
        // The first load is made with isUpdating false; reloadHome makes the same call with
        // isUpdating true.
        homeViewModel.getHomeInfo(skip = false, isUpdating = false)
        homeViewModel.getUserStatus()
        // The prompts follow one another: push, then location, then card registration.
        homeViewModel.updateRetentionDialogFlag()
    }

    override fun onResume() {
        super.onResume()
        // Retries a search asked for before the topics list had its view; searchShop clears the
        // name once it goes through.
        pendingShopName?.let { searchShop(it) }
        // While rootActivity reports a back stack, the targets stay stored in AppPrefs and a later
        // resume tries again.
        if (!rootActivity().hasBackStack()) {
            openDeferredTargets()
        }
    }

    override fun onDestroyView() {
        // Drops scroll steps still queued, with anything else posted on this handler.
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        // Back and dialog buttons go to the topics list; false when the list is not there.
        return topicsFragment?.onBackPressed() ?: false
    }

    override fun onPositiveClick(requestCode: Int): Boolean {
        return topicsFragment?.onPositiveClick(requestCode) ?: false
    }

    /** Filters the topics by the given tag, as a tag pushed from a topic's page does. */
    fun searchShop(shopName: String) {
        val topics = topicsFragment
        // The list may not exist yet or may lack a view (the add above is still pending); the name
        // is kept and onResume tries again.
        if (topics?.view == null) {
            pendingShopName = shopName
            return
        }
        // Cleared before use, so a later onResume does not search again.
        pendingShopName = null
        scrollToTop()
        // The tag reaches the list through its onActivityResult as request 2002 with RESULT_OK and
        // the "hashTagPush" extra; the list's handling of that request does the filtering.
        topics.onActivityResult(2002, Activity.RESULT_OK, Intent().putExtra("hashTagPush", shopName))
    }

    /** Scrolls the home to [scrollY]; ScrollStepper calls it on each step. */
    fun updateScroll(scrollY: Int) {
        // Does nothing when the view is gone, as when a step outlives it.
        view?.findViewById<NestedScrollView>(R.id.homeScrollView)?.scrollTo(0, scrollY)
    }

    fun setLayoutAnimating(animating: Boolean) {
        layoutAnimating = animating
    }

    fun setPendingTopicsUrl(url: String?) {
        pendingTopicsUrl = url
    }

    private fun scrollToTop() {
        // No view means nothing to scroll.
        val scrollY = view?.findViewById<NestedScrollView>(R.id.homeScrollView)?.scrollY ?: return
        // Already at the top, so no stepper is posted.
        if (scrollY == 0) return
        // The stepper gets the position in a mutable IntRef that starts at the current offset, 840
        // for example, together with 0 and this fragment.
        val position = Ref.IntRef()
        position.element = scrollY
        // Posted rather than run, so the first step comes after the current message on the main
        // thread.
        mainHandler.post(ScrollStepper(position, 0, this))
    }

    /** Fades the home facility header in or out; a request during a running fade is dropped. */
    private fun setHeaderVisible(visible: Boolean) {
        val header = view?.findViewById<LinearLayout>(R.id.homeHeaderLayout) ?: return
        // A request for the state the header is already in is ignored: a VISIBLE header with
        // visible true does not fade in again.
        if (layoutAnimating || (header.visibility == View.VISIBLE) == visible) return
        // Set before the animation starts, so a second request during the 300 ms fade is dropped.
        layoutAnimating = true
        val animation = if (visible) AlphaAnimation(0f, 1f) else AlphaAnimation(1f, 0f)
        animation.duration = 300
        // AlphaAnimation changes only how the header draws, not its visibility; the listener gets
        // the target state, the header and this fragment, and layoutAnimating stays true until
        // setLayoutAnimating(false) is called.
        animation.setAnimationListener(VisibilityAnimationListener(visible, header, this))
        header.startAnimation(animation)
    }

    /** The home setting dialog shows the originators of get_originator_list, fetched here. */
    private fun showSettingDialog() {
        // Fetched before the dialog opens; the originators observer posts the list to
        // HomeScreenSettingViewModel for the dialog.
        homeChangeViewModel.getOriginator()
        showDialog(HomeScreenSettingDialog.newInstance())
    }

    private fun setupHomeParts(view: View) {
        view.findViewById<RegisterWaringBarView>(R.id.homeRegisterWarningBar).setOnRegisterWaringBarListener(
            object : RegisterWaringBarView.RegisterWaringBarListener {
                // showDialog keeps one dialog per class, so repeated taps open it once.
                override fun onRegisterClick() = showDialog(RegisterWarningDetailDialog.create())
                override fun onBirthdayRegisterClick() {
                    homeViewModel.getOnetimePasswordConfirmedInfo()
                }
            })
        view.findViewById<BannerView>(R.id.homeBannerView).setOnBannerClickListener(object : BannerView.OnBannerClickListener {
            override fun onBannerClick(banner: BannerList.Banner) {
                // The tap is counted before any navigation, whatever the transition.
                homeViewModel.updateBannerCount(banner.id)
                // BannerTransition.of picks the target from the banner; any kind not listed here
                // does nothing beyond the count.
                when (val t = BannerList.BannerTransition.of(banner)) {
                    is BannerList.BannerTransition.ExternalBrowser -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(t.url)))
                    is BannerList.BannerTransition.InternalWebView -> BannerWebSiteActivity.start(requireContext(), t.url, t.title)
                    is BannerList.BannerTransition.TopicsDetail -> openTopics(t.url, t.linkId)
                    is BannerList.BannerTransition.NoticeDetail -> ServiceInfoDetailActivity.start(requireContext(), t.linkId, null, ReadTriggerType.Banner)
                    is BannerList.BannerTransition.Coupon -> rootActivity().showCouponList()
                    is BannerList.BannerTransition.Questionnaire ->
                        startActivity(BannerWebSiteActivity.buildIntent(requireContext(), t.url, t.title, t.linkId, null))
                    else -> Unit
                }
            }
        })
        view.findViewById<ServiceAreaView>(R.id.homeServiceAreaView).setEventListener(object : ServiceAreaView.EventListener {
            override fun onServiceSelected(service: ServiceList.Service) {
                // Counted first as well; ServiceTransition.of picks the target, and unlisted kinds
                // do nothing.
                homeViewModel.updateServiceCount(service.id)
                when (val t = ServiceList.ServiceTransition.of(service)) {
                    is ServiceList.ServiceTransition.ExternalBrowser -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(t.url)))
                    is ServiceList.ServiceTransition.InternalWebView -> BannerWebSiteActivity.start(requireContext(), t.url, t.title)
                    is ServiceList.ServiceTransition.TopicsDetail -> openTopics(t.url, t.linkId)
                    is ServiceList.ServiceTransition.NoticeDetail -> ServiceInfoDetailActivity.start(requireContext(), t.linkId, null, ReadTriggerType.ServiceArea)
                    is ServiceList.ServiceTransition.PointExchange -> homeViewModel.showExchange()
                    is ServiceList.ServiceTransition.Coupon -> rootActivity().showCouponList()
                    else -> Unit
                }
            }
        })
        // The same 12dp spacing is passed for both arguments of SpacingDecoration.
        val spacing = resources.getDimensionPixelSize(R.dimen.margin_12dp)
        view.findViewById<RecyclerView>(R.id.homeStaffStartRecycler).apply {
            adapter = staffStartAdapter
            addItemDecoration(SpacingDecoration(spacing, spacing))
        }
        staffStartAdapter.setListener(object : StaffStartAdapter.OnStaffClickListener {
            // A staff post opens its detail URL in the in-app web view, titled with the tenant
            // name.
            override fun onStaffClick(item: StaffStartInfo.StaffStartItem) =
                BannerWebSiteActivity.start(requireContext(), item.staffStartDetailUrl, item.tenantName)
        })
    }

    private fun openTopics(url: String, topicsId: Int) {
        // Opens at once with the optional fields left null, unlike a shared topic, which waits for
        // its bookmark and reaction.
        startActivity(TopicsDetailRootActivity.buildIntent(requireContext(), url, topicsId, null, null, null, null, isPushOpen = false))
    }

    /** Loads the home again after its facility changed: the version check fetches the new one. */
    private fun reloadHome() {
        homeViewModel.getHomeInfo(skip = false, isUpdating = true)
    }

    private fun showDialog(dialog: DialogFragment) {
        // The tag is the dialog's class name, so showDialog keeps at most one dialog of each class
        // in the child manager at a time.
        val tag = dialog.javaClass.simpleName
        // A second request while one of the same class is shown is dropped, as when the setting
        // button and the resetting list both ask for HomeScreenSettingDialog.
        if (childFragmentManager.findFragmentByTag(tag) == null) {
            dialog.show(childFragmentManager, tag)
        }
    }

    private fun observeViewModels() {
        // Taken with the activity as its owner, then observed with this view's lifecycle.
        homeViewModel = HomeViewModel.getInstanceFromActivity(requireActivity())
        homeViewModel.homeInfoView.observe(viewLifecycleOwner) { info ->
            info.brandLogoImgPath?.let {
                // A null logo path leaves the logo as it was.
                Picasso.get().load(it).into(requireView().findViewById<ImageView>(R.id.homeBrandLogo))
            }
            // An originatorId of 0 fades the header out and skips the fetches below; any other id
            // fades it in.
            setHeaderVisible(info.originatorId != 0)
            // The frequently used facilities button shows only when the home has several.
            requireView().findViewById<View>(R.id.homeFrequentlyScButton).visibility = if (info.hasMultiSc) View.VISIBLE else View.GONE
            requireView().findViewById<ServiceAreaView>(R.id.homeServiceAreaView).apply {
                info.serviceOpenImgPath?.let { setServiceOpenImagePath(it) }
                info.serviceCloseImgPath?.let { setServiceCloseImagePath(it) }
            }
            staffStartAdapter.setDateColor(info.staffStartPublishDateTextColor)
            // The banners, services and staff posts depend on the home facility and are fetched
            // for each home info that has one; their observers below fill the views.
            if (info.originatorId != 0) {
                homeViewModel.loadBanner(info.originatorId)
                homeViewModel.getServiceList(info.originatorId)
                homeViewModel.getStaffStart()
            }
        }
        homeViewModel.getBannerListLiveData().observe(viewLifecycleOwner) {
            requireView().findViewById<BannerView>(R.id.homeBannerView).setBannerList(it)
        }
        homeViewModel.serviceListResult().observe(viewLifecycleOwner) {
            requireView().findViewById<ServiceAreaView>(R.id.homeServiceAreaView).setServiceList(it)
        }
        homeViewModel.getStaffStartInfo().observe(viewLifecycleOwner) { info ->
            requireView().findViewById<TextView>(R.id.homeStaffStartTitle).apply {
                text = info.staffStartTitle
                // The staff title hides when there are no posts.
                visibility = if (info.staffStartList.isEmpty()) View.GONE else View.VISIBLE
            }
            staffStartAdapter.setItems(info.staffStartList)
        }
        homeViewModel.userStatusView.observe(viewLifecycleOwner) {
            requireView().findViewById<RegisterWaringBarView>(R.id.homeRegisterWarningBar).setUserStatus(it)
        }
        homeViewModel.scrollTopEvent.observe(viewLifecycleOwner) { scrollToTop() }
        // The frequently used facilities of the home, chosen in FrequentlyScDialog.
        homeViewModel.getScListLiveData().observe(viewLifecycleOwner) { list ->
            val originatorId = homeViewModel.getHomeOriginatorId() ?: return@observe
            // Converts each entry into the ScInfo that FrequentlyScDialog takes.
            val scList = list.scList.map { sc ->
                OriginatorInfo.ScInfo().apply { id = sc.id; name = sc.scName; isFrequently = sc.isFrequently; imagePath = sc.imagePath }
            }
            // The listener is set before showDialog, so it is on the new instance even when that
            // instance is dropped because one is already shown.
            showDialog(FrequentlyScDialog.newInstance(originatorId, scList, true).apply {
                setSelectionListener(object : FrequentlyScDialog.SelectionListener {
                    override fun onSelected(originatorId: Int, scList: List<OriginatorInfo.ScInfo>) {
                        // The choice is saved through topicsViewModel, the list converted to the
                        // update form.
                        topicsViewModel.updateFrequentlyScInfo(originatorId, UpdateScInfo.convertScInfoList(scList))
                    }
                })
            })
        }
        // The home's facilities changed on the server: they are chosen again.
        homeViewModel.getResettingOriginatorList().observe(viewLifecycleOwner) { list ->
            if (list.isNotEmpty()) showSettingDialog()
        }
        homeChangeViewModel = HomeChangeViewModel.of(requireActivity())
        // Only the originator list, the second part of the pair, is used.
        homeChangeViewModel.originators.observe(viewLifecycleOwner) { (_, originatorList) ->
            HomeScreenSettingViewModel.obtain(requireActivity()).postOriginatorList(originatorList)
        }
        // A new home facility chosen in HomeChangeFragment or in the setting dialog.
        homeChangeViewModel.dismissed.observe(viewLifecycleOwner) { reloadHome() }
        HomeScreenSettingViewModel.obtain(requireActivity()).topOriginatorData.observe(viewLifecycleOwner) {
            // A null value is ignored; any other one reloads the home.
            if (it != null) reloadHome()
        }
        homeViewModel.getHasPortaFlag().observe(viewLifecycleOwner) { show ->
            if (show) showDialog(NotificationPromoteDialogFragment.newInstance()) else homeViewModel.updateDialogFlag()
        }
        homeViewModel.getHasRetentionFlag().observe(viewLifecycleOwner) { show ->
            if (show) showDialog(LocationPermissionPromoteDialog.newInstance()) else homeViewModel.toggleRetention()
        }
        homeViewModel.getHasServiceFlag().observe(viewLifecycleOwner) { show ->
            if (show) showDialog(CardRegisterAppealDialogFragment.newInstance())
        }
        // A prompt whose button was pressed: location goes on to the Bluetooth and permission
        // setup, push (before API 33) to the location prompt.
        homeViewModel.getRegisterDialogLiveData().observe(viewLifecycleOwner) { dialog ->
            if (!dialog.isAdded) return@observe
            dialog.dismiss()
            if (dialog is LocationPermissionPromoteDialog) {
                rootActivity().requestBluetoothSetup()
            } else {
                homeViewModel.updateDialogFlag()
            }
        }
        // From API 33 the push prompt's button only closes it: RootActivity asks for the
        // notification permission (request code 10000) when the prompt is due.
        homeViewModel.getDialogLiveData().observe(viewLifecycleOwner) { dialog ->
            if (dialog.isAdded) dialog.dismiss()
        }

        topicsViewModel = TopicsViewModel.fromFragment(this)
        // Read flags and bookmark info go to the listeners here; the shared topic path reads the
        // reaction below.
        topicsViewModel.observeReadFlags(viewLifecycleOwner, PairSelectionListener(topicsViewModel))
        topicsViewModel.observeBookmarkInfo(viewLifecycleOwner, BookmarkListener(topicsViewModel, this))
        // Opens only while pendingTopicsUrl is set, as the shared topic path sets it; other
        // reactions are ignored.
        topicsViewModel.topicsReaction.observe(viewLifecycleOwner) { pair ->
            val bookmark = pair.first
            val url = pendingTopicsUrl ?: return@observe
            // Cleared before starting, so the topic opens once per shared link.
            pendingTopicsUrl = null
            startActivity(
                TopicsDetailRootActivity.buildIntent(
                    requireContext(), url, bookmark.topicsId, bookmark.isBookmark,
                    bookmark.isCardHolding, bookmark.originatorId, pair.second.info?.isReaction
                )
            )
        }
        topicsViewModel.campaignInfo.observe(viewLifecycleOwner) {
            val encryptionInfo = it.campaignEncryptionInfo?.encryptionInfo
            // A missing or empty encryption info opens nothing.
            if (encryptionInfo.isNullOrEmpty()) return@observe
            // The encryption info is added as an already encoded path segment: path "/c" with info
            // "abc" becomes "/c/abc".
            val url = Uri.parse(it.campaignURL).buildUpon().appendEncodedPath(encryptionInfo).build().toString()
            startActivity(
                BannerWebSiteActivity.buildIntent(
                    requireContext(), url, it.title ?: "", AppPrefs.campaignQuestionnaireId?.toIntOrNull(), null
                )
            )
        }
    }

    /**
     * Opens what a push or a link stored while the app was starting, once each: a topic, a
     * coupon, a questionnaire, a notice, a campaign page. Each is cleared before it is opened,
     * with the notice id that a push stores beside its target.
     */
    private fun openDeferredTargets() {
        // Checks run in a fixed order, topic, shared topic, coupon, questionnaire, notice and
        // campaign, and each branch that opens something returns, so one resume opens at most one
        // target.
        val topicsId = AppPrefs.topicsId.toIntOrNull()
        // An empty or non-numeric stored id gives null and falls through to the next check.
        if (topicsId != null) {
            val url = AppPrefs.topicsUrl
            // -1 when no notice id was stored with the topic.
            val infoId = AppPrefs.serviceInfoId.toIntOrNull() ?: -1
            // Cleared before starting, so a later resume does not open the topic again.
            AppPrefs.topicsId = ""
            AppPrefs.topicsUrl = ""
            AppPrefs.setServiceInfoId("")
            startActivity(TopicsDetailRootActivity.buildIntent(requireContext(), url, topicsId, null, null, null, null, infoId))
            return
        }
        val sharedTopicsUrl = AppPrefs.sharedTopicsUrl
        if (sharedTopicsUrl != null) {
            // Cleared before parsing, so a URL without an id is dropped and the checks go on to
            // the coupon.
            AppPrefs.sharedTopicsUrl = null
            // "/topics/123" gives 123, as for a shared coupon.
            val id = Regex("\\d+$").find(Uri.parse(sharedTopicsUrl).path.toString())?.value?.toIntOrNull()
            if (id != null) {
                setPendingTopicsUrl(sharedTopicsUrl)
                // The page opens later, when the topicsReaction observer finds pendingTopicsUrl.
                topicsViewModel.updateTopicsReadFlag(id, ReadTriggerType.Share, null)
                return
            }
        }
        val couponId = AppPrefs.couponId.toIntOrNull()
        if (couponId != null) {
            AppPrefs.couponId = ""
            AppPrefs.setServiceInfoId("")
            // The coupon opens as a cover in the root screen.
            rootActivity().showCoverFragment(CouponDetailFragment.newInstanceForPush(couponId))
            return
        }
        val questionnaireUrl = AppPrefs.lateOpenQuestionnaireUrl
        // An empty URL means no questionnaire is pending.
        if (questionnaireUrl.isNotEmpty()) {
            val questionnaireId = AppPrefs.lateOpenQuestionnaireId.toIntOrNull()
            val title = AppPrefs.lateOpenQuestionnaireTitle
            // All four values are cleared before the page opens, so it opens once.
            AppPrefs.setLateOpenQuestionnaireId("")
            AppPrefs.setLateOpenQuestionnaireUrl("")
            AppPrefs.setLateOpenQuestionnaireTitle("")
            AppPrefs.setServiceInfoId("")
            // Opened with OpenSource.PUSH.
            startActivity(BannerWebSiteActivity.buildIntent(requireContext(), questionnaireUrl, title, questionnaireId, OpenSource.PUSH))
            return
        }
        // Reached only when no topic, coupon or questionnaire was pending, since those branches
        // clear the notice id beside their own target.
        val noticeId = AppPrefs.serviceInfoId.toIntOrNull()
        if (noticeId != null) {
            AppPrefs.setServiceInfoId("")
            ServiceInfoDetailActivity.start(requireContext(), noticeId, null, ReadTriggerType.Push)
            return
        }
        val campaignUrl = AppPrefs.campaignLinkUrl
        if (!campaignUrl.isNullOrEmpty()) {
            // Cleared before the originator id is read, so a link without a numeric originator id
            // is dropped.
            AppPrefs.campaignLinkUrl = null
            val originatorId = AppPrefs.campaignLinkOriginatorId?.toIntOrNull() ?: return
            // The page opens once its encryption info arrives (campaignInfo above).
            topicsViewModel.getCampaignCryptInfo(originatorId, campaignUrl, AppPrefs.campaignLinkTitle, AppPrefs.campaignId)
        }
    }
}
