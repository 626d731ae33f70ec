package jp.co.selvibex.wespo.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import app.analytics.OpenSource
import app.dialog.CardRegisterAppealDialogFragment
import app.dialog.HomeScreenSettingDialog
import app.dialog.LocationPermissionPromoteDialog
import app.dialog.NotificationPromoteDialogFragment
import app.prefs.AppPrefs
import app.viewmodel.HomeViewModel
import app.viewmodel.TopicsViewModel
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.activity.BannerWebSiteActivity
import jp.co.selvibex.wespo.activity.TopicsDetailRootActivity
import jp.co.selvibex.wespo.model.data.ReadTriggerType
import kotlin.jvm.internal.Ref
import serviceinfo.CouponDetailFragment
import serviceinfo.HomeChangeFragment

/**
 * Tab 0 of RootActivity: the home facility header with its change and setting buttons above the
 * topics list. It asks the prompts HomeViewModel reports in turn (push, location, card
 * registration) and opens the targets that a push or a link left in AppPrefs while the app was
 * starting.
 */
class HomeFragment : BaseFragment() {

    companion object {
        fun newInstance(): HomeFragment = HomeFragment()
    }

    val mainHandler = Handler(Looper.getMainLooper())

    private var layoutAnimating = false

    /** The URL of a deferred topic, kept while its bookmark and reaction are fetched. */
    private var pendingTopicsUrl: String? = null

    /** A search asked for before the topics list had its view. */
    private var pendingShopName: String? = null

    private lateinit var homeViewModel: HomeViewModel
    private lateinit var topicsViewModel: TopicsViewModel

    // The topics list stands in the activity's fragment manager, beside the covers it opens with
    // itself as their target fragment (TopicsFilterFragment); the pager keeps this view alive.
    private val topicsFragment: TopicsInfoListFragment?
        get() = parentFragmentManager.findFragmentById(R.id.homeTopicsContainer) as? TopicsInfoListFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (topicsFragment == null) {
            parentFragmentManager.beginTransaction().add(R.id.homeTopicsContainer, TopicsInfoListFragment()).commit()
        }
        view.findViewById<View>(R.id.homeChangeButton).setOnClickListener {
            rootActivity().showCoverFragment(HomeChangeFragment.newInstance())
        }
        view.findViewById<View>(R.id.homeSettingButton).setOnClickListener {
            showDialog(HomeScreenSettingDialog.newInstance())
        }
        observeViewModels()
        homeViewModel.getHomeInfo(skip = false, isUpdating = false)
        // The prompts follow one another: push, then location, then card registration.
        homeViewModel.updateRetentionDialogFlag()
    }

    override fun onResume() {
        super.onResume()
        pendingShopName?.let { searchShop(it) }
        if (!rootActivity().hasBackStack()) {
            openDeferredTargets()
        }
    }

    override fun onDestroyView() {
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        return topicsFragment?.onBackPressed() ?: false
    }

    override fun onPositiveClick(requestCode: Int): Boolean {
        return topicsFragment?.onPositiveClick(requestCode) ?: false
    }

    /** Filters the topics by the given tag, as a tag pushed from a topic's page does. */
    fun searchShop(shopName: String) {
        val topics = topicsFragment
        if (topics?.view == null) {
            pendingShopName = shopName
            return
        }
        pendingShopName = null
        scrollToTop()
        topics.onActivityResult(2002, Activity.RESULT_OK, Intent().putExtra("hashTagPush", shopName))
    }

    /** Scrolls the home to [scrollY]; ScrollStepper calls it on each step. */
    fun updateScroll(scrollY: Int) {
        view?.findViewById<NestedScrollView>(R.id.homeScrollView)?.scrollTo(0, scrollY)
    }

    fun setLayoutAnimating(animating: Boolean) {
        layoutAnimating = animating
    }

    fun setPendingTopicsUrl(url: String?) {
        pendingTopicsUrl = url
    }

    private fun scrollToTop() {
        val scrollY = view?.findViewById<NestedScrollView>(R.id.homeScrollView)?.scrollY ?: return
        if (scrollY == 0) return
        val position = Ref.IntRef()
        position.element = scrollY
        mainHandler.post(ScrollStepper(position, 0, this))
    }

    /** Fades the home facility header in or out; a request during a running fade is dropped. */
    private fun setHeaderVisible(visible: Boolean) {
        val header = view?.findViewById<LinearLayout>(R.id.homeHeaderLayout) ?: return
        if (layoutAnimating || (header.visibility == View.VISIBLE) == visible) return
        layoutAnimating = true
        val animation = if (visible) AlphaAnimation(0f, 1f) else AlphaAnimation(1f, 0f)
        animation.duration = 300
        animation.setAnimationListener(VisibilityAnimationListener(visible, header, this))
        header.startAnimation(animation)
    }

    private fun showDialog(dialog: DialogFragment) {
        val tag = dialog.javaClass.simpleName
        if (childFragmentManager.findFragmentByTag(tag) == null) {
            dialog.show(childFragmentManager, tag)
        }
    }

    private fun observeViewModels() {
        homeViewModel = HomeViewModel.getInstanceFromActivity(requireActivity())
        homeViewModel.homeInfoView.observe(viewLifecycleOwner) { info ->
            info.brandLogoImgPath?.let {
                Picasso.get().load(it).into(requireView().findViewById<ImageView>(R.id.homeBrandLogo))
            }
            setHeaderVisible(info.originatorId != 0)
        }
        // The home's facilities changed on the server: they are chosen again.
        homeViewModel.getResettingOriginatorList().observe(viewLifecycleOwner) { list ->
            if (list.isNotEmpty()) showDialog(HomeScreenSettingDialog.newInstance())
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
        // From API 33 the push prompt asks for the notification permission; RootActivity handles
        // request code 10000.
        homeViewModel.getDialogLiveData().observe(viewLifecycleOwner) { dialog ->
            if (!dialog.isAdded) return@observe
            dialog.dismiss()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.POST_NOTIFICATIONS), 10000)
            }
        }

        topicsViewModel = TopicsViewModel.fromFragment(this)
        topicsViewModel.observeReadFlags(viewLifecycleOwner, PairSelectionListener(topicsViewModel))
        topicsViewModel.observeBookmarkInfo(viewLifecycleOwner, BookmarkListener(topicsViewModel, this))
        topicsViewModel.topicsReaction.observe(viewLifecycleOwner) { pair ->
            val bookmark = pair.first
            val url = pendingTopicsUrl ?: return@observe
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
            if (encryptionInfo.isNullOrEmpty()) return@observe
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
     * coupon, a questionnaire, a campaign page. Each is cleared before it is opened.
     */
    private fun openDeferredTargets() {
        val topicsId = AppPrefs.topicsId.toIntOrNull()
        if (topicsId != null) {
            val url = AppPrefs.topicsUrl
            val infoId = AppPrefs.serviceInfoId.toIntOrNull() ?: -1
            AppPrefs.topicsId = ""
            AppPrefs.topicsUrl = ""
            startActivity(TopicsDetailRootActivity.buildIntent(requireContext(), url, topicsId, null, null, null, null, infoId))
            return
        }
        val sharedTopicsUrl = AppPrefs.sharedTopicsUrl
        if (sharedTopicsUrl != null) {
            AppPrefs.sharedTopicsUrl = null
            // "/topics/123" gives 123, as for a shared coupon.
            val id = Regex("\\d+$").find(Uri.parse(sharedTopicsUrl).path.toString())?.value?.toIntOrNull()
            if (id != null) {
                setPendingTopicsUrl(sharedTopicsUrl)
                topicsViewModel.updateTopicsReadFlag(id, ReadTriggerType.Share, null)
                return
            }
        }
        val couponId = AppPrefs.couponId.toIntOrNull()
        if (couponId != null) {
            AppPrefs.couponId = ""
            rootActivity().showCoverFragment(CouponDetailFragment.newInstanceForPush(couponId))
            return
        }
        val questionnaireUrl = AppPrefs.lateOpenQuestionnaireUrl
        if (questionnaireUrl.isNotEmpty()) {
            val questionnaireId = AppPrefs.lateOpenQuestionnaireId.toIntOrNull()
            val title = AppPrefs.lateOpenQuestionnaireTitle
            AppPrefs.setLateOpenQuestionnaireId("")
            AppPrefs.setLateOpenQuestionnaireUrl("")
            AppPrefs.setLateOpenQuestionnaireTitle("")
            startActivity(BannerWebSiteActivity.buildIntent(requireContext(), questionnaireUrl, title, questionnaireId, OpenSource.PUSH))
            return
        }
        val campaignUrl = AppPrefs.campaignLinkUrl
        if (!campaignUrl.isNullOrEmpty()) {
            AppPrefs.campaignLinkUrl = null
            val originatorId = AppPrefs.campaignLinkOriginatorId?.toIntOrNull() ?: return
            // The page opens once its encryption info arrives (campaignInfo above).
            topicsViewModel.getCampaignCryptInfo(originatorId, campaignUrl, AppPrefs.campaignLinkTitle, AppPrefs.campaignId)
        }
    }
}
