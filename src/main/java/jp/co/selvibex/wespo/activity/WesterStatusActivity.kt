/*
 * Shows a member's point status screen, with point totals, an expiring-points summary, a barcode
 * for the selected card, a two-column card grid and a banner strip, all filled from a
 * WesterStatusViewModel. onCreate registers the LiveData observers first, then wires the views,
 * then renders the WesterInfo passed in the intent. This order means westerStatusViewModel and
 * cardListAdapter are both assigned before any listener or bind step reads them. A loading flag
 * from the view model swaps the real views for shimmer skeletons and back, and a non-empty
 * skeletons list also serves as the "load in progress" marker that the reload button and
 * updateSectionVisibility check. Requests that leave the screen, a coupon banner or the add-card
 * list, go back to the caller through setResult followed by finish.
 */
package jp.co.selvibex.wespo.activity

import app.adapter.CardListAdapter
import app.analytics.ActivityExtraDelegate
import app.analytics.AnalyticsLogger
import app.analytics.LinkStatus
import app.analytics.MembershipType
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.decoration.AlternatingGridDecoration
import app.decoration.LinkClickMovementMethod
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.BannerList
import jp.co.selvibex.wespo.model.data.ExpirationPoints
import jp.co.selvibex.wespo.model.data.WesterInfo
import jp.co.selvibex.wespo.view.BannerView
import jp.co.selvibex.wespo.view.BarcodeView
import jp.co.selvibex.wespo.view.BrightnessToggleView
import jp.co.selvibex.wespo.view.PointView
import serviceinfo.RankInfoFragment
import skeleton.SkeletonBuilder
import skeleton.SkeletonScreen
import app.viewmodel.BaseViewModel
import app.viewmodel.WesterStatusViewModel

class WesterStatusActivity : BaseActivity() {

    companion object {
        /**
         * Starts the screen for a result so that the coupon and add-card results set before finish
         * reach the caller; a null activity starts nothing. The extra keys are the same as the
         * names of the two delegated properties below.
         */
        fun start(activity: Activity?, westerInfo: WesterInfo?, homeOriginatorId: Int?, requestCode: Int) {
            activity?.let {
                val intent = Intent(it, WesterStatusActivity::class.java)
                intent.putExtra("westerInfo", westerInfo)
                intent.putExtra("homeOriginatorId", homeOriginatorId)
                activity.startActivityForResult(intent, requestCode)
            }
        }
    }

    /**
     * Starts from the intent extra and is replaced by each westerInfo update from the view model;
     * hideLoadingSkeleton uses whether it is null to decide if the point views come back.
     */
    private var westerInfo: WesterInfo? by ActivityExtraDelegate<WesterInfo?>()

    /**
     * Originator id whose card is moved to the front of the card grid; null keeps the order as
     * received.
     */
    private val homeOriginatorId: Int? by ActivityExtraDelegate<Int?>()

    /**
     * Assigned at the end of bindViewModel; click listeners and loadWesterStatus read it, so
     * bindViewModel must run before either can fire.
     */
    private lateinit var westerStatusViewModel: WesterStatusViewModel

    /**
     * Assigned in setupCardList; bindWesterInfo and the cardInfoList and addCardList observers
     * read it, so setupContent must run before they do.
     */
    private lateinit var cardListAdapter: CardListAdapter

    // Skeleton
    private val skeletons: MutableList<SkeletonScreen> = mutableListOf()

    /**
     * A null argument leaves its notice unchanged, so callers can update one notice at a time.
     * After that, unless skeletons are showing, the notice container is recomputed from all three
     * notices. A call with no arguments, as hideLoadingSkeleton makes, only recomputes the
     * container.
     */
    private fun updateSectionVisibility(
        isPointUseEnabled: Boolean? = null,
        isLinkedVisible: Boolean? = null,
        isAvailable: Boolean? = null
    ) {

        isPointUseEnabled?.let {
            findViewById<TextView>(ViewIds.point_use_disabled_text).visibility =
                if (it) View.GONE else View.VISIBLE
        }

        isLinkedVisible?.let {
            findViewById<TextView>(ViewIds.jwest_linked_text).visibility =
                if (it) View.VISIBLE else View.GONE
        }

        isAvailable?.let {
            findViewById<View>(ViewIds.non_wester_notice).visibility =
                if (it) View.GONE else View.VISIBLE
            if (!it) {
                findViewById<View>(ViewIds.barcode_container).setBackgroundColor(ContextCompat.getColor(this, R.color.warningLightBackground))
            }
        }

        // While a skeleton load is up the container is left alone. hideLoadingSkeleton clears the
        // list and then calls here again, so the container is settled when loading ends.
        if (skeletons.isNotEmpty()) {
            return
        }

        // Only an exact GONE counts as hidden. If point use is enabled, the card is not linked and
        // the user is a member, all three are GONE and the container goes GONE; any one VISIBLE
        // notice keeps the container VISIBLE.
        val allSectionsHidden =
            findViewById<TextView>(ViewIds.point_use_disabled_text).visibility == View.GONE &&
            findViewById<TextView>(ViewIds.jwest_linked_text).visibility == View.GONE &&
            findViewById<View>(ViewIds.non_wester_notice).visibility == View.GONE

        findViewById<LinearLayout>(ViewIds.notice_container).visibility =
            if (allSectionsHidden) View.GONE else View.VISIBLE
    }

    /**
     * Used when no WesterInfo is available. It hides every point view and the notice container and
     * shows no_info_container; bindWesterInfo reverses these views when info arrives.
     */
    private fun showEmptyState() {
        findViewById<PointView>(ViewIds.total_point_view).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.expire_point_container).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.no_info_container).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.notice_container).visibility = View.GONE
        findViewById<PointView>(ViewIds.normal_point_view).visibility = View.GONE
        findViewById<PointView>(ViewIds.limited_point_view).visibility = View.GONE
        findViewById<View>(ViewIds.expiration_point_section).visibility = View.GONE
    }

    /**
     * A tap is ignored while any RankInfoFragment is in the manager, so repeated card taps never
     * stack copies. Because the transaction is on the back stack, Back removes the fragment before
     * it closes the activity.
     */
    private fun showFragment(kgCode: String, cardNumber: String, isWester: Boolean) {
        val existing = supportFragmentManager.fragments
        val alreadyShown = existing.any { it is RankInfoFragment }
        if (alreadyShown) return

        supportFragmentManager
            .beginTransaction()
            .add(
                R.id.fragment_container,
                RankInfoFragment.newInstance(
                    kgCode,
                    cardNumber,
                    isWester
                )
            )
            .addToBackStack(null)
            .commit()
    }

    /**
     * Restarts rather than stacks: skeletons still showing are hidden first, so the list never
     * holds two shimmers for one view. Every SkeletonScreen created here is added to skeletons so
     * hideLoadingSkeleton can remove it. The banner skeleton is the exception: BannerView keeps
     * it, and only the banner observer's hideSkeleton removes it.
     */
    private fun showLoadingSkeleton() {
        if (skeletons.isNotEmpty()) {
            hideLoadingSkeleton()
        }

        // INVISIBLE rather than GONE keeps the header's layout space, so the header skeleton
        // overlays the same area.
        findViewById<ConstraintLayout>(ViewIds.header_content).visibility = View.INVISIBLE

        SkeletonBuilder.shimmer
            .loadView(findViewById<View>(ViewIds.header_skeleton))
            .layout(R.layout.rank_info_skeleton_label)
            .show()
            .apply { skeletons.add(this) }

        val cardListRecyclerView = findViewById<RecyclerView>(ViewIds.card_list)
        // Shows four placeholder items in the card grid and passes in whatever adapter the list
        // has at that moment.
        SkeletonBuilder.shimmer
            .loadList(cardListRecyclerView)
            .count(4)
            .adapter(cardListRecyclerView.adapter)
            .itemLayout(R.layout.item_wester_card_skeleton)
            .show()
            .apply { skeletons.add(this) }

        findViewById<BannerView>(ViewIds.banner_view).showSkeleton()

        // Each real point view is hidden and its placeholder view is made visible before shimmer
        // is loaded into that placeholder.
        findViewById<PointView>(ViewIds.normal_point_view).visibility = View.GONE
        findViewById<View>(ViewIds.point_info_normal_skeleton).visibility = View.VISIBLE

        findViewById<PointView>(ViewIds.limited_point_view).visibility = View.GONE
        findViewById<View>(ViewIds.point_info_expiration_skeleton).visibility = View.VISIBLE

        SkeletonBuilder.shimmer
            .loadView(findViewById<View>(ViewIds.point_info_normal_skeleton))
            .layout(R.layout.rank_info_skeleton_label)
            .show()
            .apply { skeletons.add(this) }

        SkeletonBuilder.shimmer
            .loadView(findViewById<View>(ViewIds.point_info_expiration_skeleton))
            .layout(R.layout.rank_info_skeleton_label)
            .show()
            .apply { skeletons.add(this) }

        findViewById<TextView>(ViewIds.expiration_detail_link).visibility = View.GONE
        // The date text stays INVISIBLE so its row keeps its height, while the link and point view
        // are removed outright.
        findViewById<TextView>(ViewIds.expiration_date_text).visibility = View.INVISIBLE
        findViewById<PointView>(ViewIds.expiration_point_view).visibility = View.GONE
        findViewById<View>(ViewIds.expiration_date_skeleton).visibility = View.VISIBLE
        findViewById<View>(ViewIds.expiration_point_skeleton).visibility = View.VISIBLE

        SkeletonBuilder.shimmer
            .loadView(findViewById<View>(ViewIds.expiration_date_skeleton))
            .layout(R.layout.rank_info_skeleton_label)
            .show()
            .apply { skeletons.add(this) }

        SkeletonBuilder.shimmer
            .loadView(findViewById<View>(ViewIds.expiration_point_skeleton))
            .layout(R.layout.rank_info_skeleton_label)
            .show()
            .apply { skeletons.add(this) }
    }

    /**
     * Reverses showLoadingSkeleton view by view. The normal and limited point views return only
     * when westerInfo is non-null, which matches showEmptyState.
     */
    private fun hideLoadingSkeleton() {
        skeletons.forEach {
            it.hide()
        }

        // The clear must come before updateSectionVisibility below, because that method returns
        // early while skeletons is non-empty and would otherwise leave the notice container stale.
        skeletons.clear()

        findViewById<ConstraintLayout>(ViewIds.header_content).visibility = View.VISIBLE

        updateSectionVisibility()

        findViewById<PointView>(ViewIds.normal_point_view).visibility =
            if (westerInfo != null) View.VISIBLE else View.GONE
        findViewById<View>(ViewIds.point_info_normal_skeleton).visibility = View.GONE

        findViewById<PointView>(ViewIds.limited_point_view).visibility =
            if (westerInfo != null) View.VISIBLE else View.GONE
        findViewById<View>(ViewIds.point_info_expiration_skeleton).visibility = View.GONE

        findViewById<TextView>(ViewIds.expiration_detail_link).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.expiration_date_text).visibility = View.VISIBLE
        findViewById<PointView>(ViewIds.expiration_point_view).visibility = View.VISIBLE
        findViewById<View>(ViewIds.expiration_date_skeleton).visibility = View.GONE
        findViewById<View>(ViewIds.expiration_point_skeleton).visibility = View.GONE
    }

    private fun handleViewModelEvent(
        sectionType: WesterStatusViewModel.SectionType,
        loadState: BaseViewModel.LoadState
    ) {
        // Only the add-card-list and login-page requests drive the progress indicator; events for
        // every other section type are ignored here.
        when (sectionType) {
            WesterStatusViewModel.SectionType.AddCardList,
            WesterStatusViewModel.SectionType.WesterLogin -> {
                when (loadState) {
                    BaseViewModel.LoadState.Idle -> Unit
                    BaseViewModel.LoadState.Loading -> showLoading()
                    BaseViewModel.LoadState.Success -> hideProgress()
                    is BaseViewModel.LoadState.LoadFailure -> {
                        hideProgress()
                        super.handleCommonError(loadState.cause)
                    }
                }
            }

            else -> Unit
        }
    }

    private fun setupBannerView() {
        // The banner starts in its skeleton state and stays there until the first banner update
        // reaches the observer in bindViewModel.
        findViewById<BannerView>(ViewIds.banner_view).apply {
            showSkeleton()
            setOnBannerClickListener(object : BannerView.OnBannerClickListener {
                override fun onBannerClick(banner: BannerList.Banner) {
                    AnalyticsLogger.trackCardInfoBannerTap()
                    // The banner's transition code decides the action. Types that match none of
                    // the branches below do nothing beyond the analytics event already logged.
                    val transitionType = BannerList.BannerTransitionType.fromCode(banner.transitionType)
                    when (transitionType) {
                        BannerList.BannerTransitionType.ExternalBrowser -> {
                            // A banner with no url does nothing when tapped.
                            banner.url?.let {
                                val intent = Intent()
                                intent.action = Intent.ACTION_VIEW
                                intent.data = Uri.parse(it)
                                startActivity(intent)
                            }
                        }

                        BannerList.BannerTransitionType.InternalWebView,
                        BannerList.BannerTransitionType.Questionnaire -> {
                            val url = banner.url
                            val webViewTitle = banner.webViewTitle
                            // Both the url and the title are required; if either is missing the
                            // tap does nothing.
                            if (url != null && webViewTitle != null) {
                                BannerWebSiteActivity.start(
                                    this@WesterStatusActivity,
                                    url,
                                    webViewTitle
                                )
                            }
                        }

                        // The screen does not open coupons itself. It sets keyMoveCouponList to
                        // true in the result intent and closes, leaving the starting activity to
                        // act on it.
                        BannerList.BannerTransitionType.Coupon -> {
                            val intent = Intent()
                            intent.putExtra("keyMoveCouponList", true)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }

                        else -> Unit
                    }
                }
            })
        }
    }

    private fun setupBarcode() {
        findViewById<BarcodeView>(ViewIds.barcode_view).setAboveLabel("")

        // Tapping the barcode area flips the brightness toggle and reports its new state with true
        // as the second argument; onCreate's initial flip passes false instead.
        findViewById<View>(ViewIds.barcode_container).setOnClickListener {
            findViewById<BrightnessToggleView>(ViewIds.brightness_toggle).apply {
                toggle()
                onToggled(isChecked, true)
            }
        }

        findViewById<BrightnessToggleView>(ViewIds.brightness_toggle).setListener(this)
    }

    private fun setupCardList() {
        val recyclerView = findViewById<RecyclerView>(ViewIds.card_list)
        cardListAdapter = CardListAdapter().apply {
            // An add tap only asks the view model for the add-card list; the result comes back
            // through the addCardList observer, which finishes the activity. A card tap opens the
            // rank fragment for that card.
            listener = (object : CardListAdapter.CardListListener {
                override fun onAddClick() {
                    westerStatusViewModel.fetchAddCardList()
                }

                override fun onCardClick(kgCd: String, cardNumber: String, isWester: Boolean) {
                    AnalyticsLogger.trackMyCardTapCard()
                    showFragment(kgCd, cardNumber, isWester)
                }
            })
        }

        recyclerView.adapter = cardListAdapter
        recyclerView.layoutManager = GridLayoutManager(this, 2)

        // The decoration is added only when the list has none, so running setup again does not add
        // a second one.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(AlternatingGridDecoration())
        }
    }

    private fun setupContent() {
        findViewById<ImageView>(ViewIds.close_button).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(ViewIds.reload_button).setOnClickListener {
           // Reload is ignored while skeletons are showing, which keeps a second fetch from
           // starting during a load. The fetchOfflineInfo result arrives through
           // offlineInfoRefresh, which reloads without the cached info.
           if (skeletons.isEmpty()) {
               AnalyticsLogger.trackMyCardTapReload()
               westerStatusViewModel.fetchOfflineInfo()
           }
        }

        setupBarcode()
        setupCardList()
        setupBannerView()

        findViewById<TextView>(ViewIds.point_history_note).apply {
            text = @Suppress("DEPRECATION")
            Html.fromHtml(
                getString(R.string.wester_status_point_history_note, "https://example.com/"),
                Html.FROM_HTML_MODE_LEGACY
            )
            // Link taps go to this listener, which logs the tap and requests the login page; the
            // resulting uri arrives through the westerLoginUri observer and opens in a custom tab.
            movementMethod = LinkClickMovementMethod().apply {
                setOnLinkClickListener { _, _ ->
                    AnalyticsLogger.trackWesterDetailLoginTap()
                    westerStatusViewModel.fetchWesterLoginPage()
                }
            }
        }
    }

    private fun bindViewModel() {
        // Observers use this local reference; the field is assigned only at the end, after every
        // observer is registered.
        val viewModel = WesterStatusViewModel.obtain(this)

        viewModel.selectedCard.observe(this, Observer { card ->
            findViewById<BarcodeView>(ViewIds.barcode_view).showBarcode(
                card.cardNumber,
                card.cardNumber
            )

            // The card number is passed as both the barcode contents and its label. Only a
            // jWestStatus that maps to LinkStatus.Linked shows the linked notice, and any other
            // status hides it.
            updateSectionVisibility(isLinkedVisible = (LinkStatus.fromCode(card.jWestStatus) == LinkStatus.Linked))
        })

        // The field is updated first so that hideLoadingSkeleton sees the new value. A null value
        // shows the empty state. Every update then requests the user status, whose result sets the
        // history button and the non-member notice.
        viewModel.westerInfo.observe(this, Observer { westerInfo ->

            this.westerInfo = westerInfo

            this.westerInfo?.let {
                bindWesterInfo(westerInfo = it)
            } ?: run {
                showEmptyState()
            }

            viewModel.fetchUserStatus()
        })

        viewModel.cardInfoList.observe(this, Observer { cardInfoList ->
            val copy = cardInfoList.toMutableList()
            homeOriginatorId?.let { originatorId ->
                val index = copy.indexOfFirst {
                    it.originatorIds.contains(originatorId)
                }
                if (index >= 0) {
                    val item = copy.removeAt(index)
                    copy.add(0, item)
                }
            }
            cardListAdapter.cards = copy
        })

        viewModel.banner.observe(this, Observer { bannerList ->
            findViewById<BannerView>(ViewIds.banner_view).apply {
                setBannerList(bannerList)
                // The skeleton is hidden after every banner update, including the one that arrives
                // after showLoadingSkeleton showed it.
                hideSkeleton()
            }
        })

        // This loading flag alone decides when skeletons appear and disappear; the banner skeleton
        // follows banner updates instead.
        viewModel.loading.observe(this, Observer { loading ->
            if (loading) {
                showLoadingSkeleton()
            } else {
                hideLoadingSkeleton()
            }
        })

        viewModel.addCardList.observe(this, Observer { addCardList ->
            val isUpdate = cardListAdapter.itemCount > 1
            AnalyticsLogger.trackCardSelectTransition(isUpdate, AnalyticsLogger.CardSelectSource.WesterInfo)
            val intent = Intent()
            intent.putExtra("keyAddCardList", addCardList as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        })

        viewModel.westerLoginUri.observe(this, Observer { loginUri ->
            openCustomTab(loginUri)
        })

        viewModel.userStatus.observe(this, Observer { membershipType ->
            membershipType?.let {
                // The Wester types enable the history button, hide the login note and hide the
                // non-member notice. The five other listed types disable the button, show the note
                // and show the notice over a warning background. Unlisted types and null change
                // nothing.
                when (membershipType) {
                    MembershipType.WesterUnregisteredBirthday,
                    MembershipType.Wester -> {
                        findViewById<LinearLayout>(ViewIds.point_use_history_button).isEnabled = true
                        findViewById<TextView>(ViewIds.point_history_note).visibility = View.GONE
                        updateSectionVisibility(isAvailable = true)
                    }
                    MembershipType.DummyId,
                    MembershipType.DummyIdRegisteredBirthday,
                    MembershipType.Wespo,
                    MembershipType.WespoUnregisteredPersonal,
                    MembershipType.WespoUnregisteredBirthday -> {
                        findViewById<LinearLayout>(ViewIds.point_use_history_button).isEnabled = false
                        findViewById<TextView>(ViewIds.point_history_note).visibility = View.VISIBLE
                        updateSectionVisibility(isAvailable = false)
                    }

                    else -> Unit
                }
            }
        })

        // A refresh runs the full load path, so the info comes from a fresh fetchWesterInfo rather
        // than from the intent.
        viewModel.offlineInfoRefresh.observe(this, Observer {
            loadWesterStatus()
        })

        // Each update pairs a section with its load state; a null pair is skipped.
        viewModel.state.observe(this, Observer { pair ->
            pair?.let {
                handleViewModelEvent(pair.first, pair.second)
            }
        })

        westerStatusViewModel = viewModel
    }

    /**
     * With cached info, the intent-supplied WesterInfo is rendered at once and only the user
     * status is fetched. Otherwise fetchWesterInfo runs, and its result reaches the westerInfo
     * observer, which renders it and fetches the user status. The card list is fetched in both
     * cases.
     */
    private fun loadWesterStatus(useCachedInfo: Boolean = false) {
        val viewModel = westerStatusViewModel

        if (useCachedInfo) {
            viewModel.fetchUserStatus()

            westerInfo?.let {
                bindWesterInfo(westerInfo = it)
            } ?: run {
                showEmptyState()
            }
        } else {
            viewModel.fetchWesterInfo()
        }

        viewModel.fetchCardInfoList()
    }

    private fun bindWesterInfo(westerInfo: WesterInfo) {

        // Undoes showEmptyState for the views this info fills in.
        findViewById<LinearLayout>(ViewIds.no_info_container).visibility = View.GONE

        findViewById<PointView>(ViewIds.total_point_view).apply {
            point = westerInfo.point
            visibility = View.VISIBLE
        }

        // A missing expireDate and one that cannot be parsed both leave the expiring-points
        // container INVISIBLE, keeping its space, whereas showEmptyState uses GONE.
        westerInfo.expireDate?.let {
            // The value is read as yyyyMMdd in the Japanese locale. Text that cannot be parsed is
            // treated as having no date.
            val expireDate = try {
                SimpleDateFormat("yyyyMMdd", Locale.JAPAN).parse(it)
            } catch (e: java.text.ParseException) {
                null
            }

            if (expireDate != null) {
                // The displayed pattern comes from the wester_status_expire_date string resource
                // and is separate from the yyyyMMdd input pattern.
                findViewById<TextView>(ViewIds.expire_date_text).text =
                    getString(
                        R.string.wester_status_expire_point_prefix,
                        SimpleDateFormat(
                            getString(R.string.wester_status_expire_date),
                            Locale.JAPAN
                        )
                            .format(expireDate)
                    )

                findViewById<TextView>(ViewIds.expire_point_text).text =
                    getString(R.string.wester_status_expire_point, westerInfo.expireSoonPoint)

                findViewById<LinearLayout>(ViewIds.expire_point_container).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(ViewIds.expire_point_container).visibility = View.INVISIBLE
            }
        } ?: run {
            findViewById<LinearLayout>(ViewIds.expire_point_container).visibility = View.INVISIBLE
        }

        // Only the point-use notice is set here; the linked and non-member notices come from the
        // selectedCard and userStatus observers.
        updateSectionVisibility(isPointUseEnabled = westerInfo.enabledPointUse)

        cardListAdapter.showAddButton = westerInfo.enabledAddCard

        // The facility button gets a click listener only when the info carries a URL.
        westerInfo.availableFacilityUrl?.let { facilityUrl ->
            findViewById<LinearLayout>(ViewIds.available_facility_button).setOnClickListener {
                AnalyticsLogger.trackCardInfoFacilityTap()
                openUrl(facilityUrl)
            }
        }

        findViewById<PointView>(ViewIds.normal_point_view).apply {
            point = westerInfo.normalPoint
            visibility = View.VISIBLE
        }

        findViewById<PointView>(ViewIds.limited_point_view).apply {
            point = westerInfo.limitedPoint
            visibility = View.VISIBLE
        }

        // The section is shown only when expirationPoints is non-null and has at least one entry.
        // This screen shows only the first entry, and the detail screen receives the whole list.
        var isExpirationPointShow = false
        westerInfo.expirationPoints?.let { expirationPoints: List<ExpirationPoints.ExpirationPoint> ->
            val expirationPoint = expirationPoints.firstOrNull()
            if (expirationPoint != null) {
                findViewById<TextView>(ViewIds.expiration_date_text).text = expirationPoint.expirationDate
                findViewById<PointView>(ViewIds.expiration_point_view).point = expirationPoint.point
                val pointType = expirationPoint.pointType

                // pointType is compared against two integer resources, and any value matching
                // neither falls back to the normal-point label.
                findViewById<TextView>(ViewIds.point_type_text).text = when (pointType) {
                    resources.getInteger(R.integer.normal_point_card_type) -> getString(R.string.point_expiration_date_normal_point)
                    resources.getInteger(R.integer.expiration_point_card_type) -> getString(R.string.point_expiration_date_limited_time_point)
                    else -> getString(R.string.point_expiration_date_normal_point)
                }

                // The listener captures this westerInfo, so the detail screen shows the list from
                // the most recent bind.
                findViewById<TextView>(ViewIds.expiration_detail_link).setOnClickListener {
                    val points = ExpirationPoints().apply {
                        setExpirationPoints(westerInfo.expirationPoints)
                    }

                    PointExpirationDateActivity.start(this, points, true)
                    overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
                }

                findViewById<View>(ViewIds.expiration_point_section).visibility = View.VISIBLE
                isExpirationPointShow = true
            }
        }
        if (!isExpirationPointShow) {
            findViewById<View>(ViewIds.expiration_point_section).visibility = View.GONE
        }

        // Whether this button responds is decided separately by isEnabled, which the userStatus
        // observer sets.
        westerInfo.pointUseHistoryUrl?.let { pointUseHistoryUrl ->
            findViewById<LinearLayout>(ViewIds.point_use_history_button).setOnClickListener {
                openUrl(pointUseHistoryUrl)
            }
        }
    }

    /**
     * Every close, including those that follow setResult, uses the slide-down animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_slide_out_bottom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wester_status)

        // bindViewModel must come first, because setupContent's listeners and loadWesterStatus
        // read westerStatusViewModel; setupContent must precede loadWesterStatus, because
        // bindWesterInfo uses cardListAdapter.
        bindViewModel()
        setupContent()

        // Flips the brightness toggle once at startup and reports it with false as the second
        // argument, unlike the barcode tap.
        findViewById<BrightnessToggleView>(ViewIds.brightness_toggle).apply {
            toggle()
            onToggled(isChecked, false)
        }

        // The first render uses the WesterInfo from the intent, and a fresh fetch happens only on
        // reload.
        loadWesterStatus(true)
    }
}
