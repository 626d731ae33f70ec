/*
 * Shows a list of service notices with a horizontal category bar, a display-settings entry and
 * pull-to-refresh. It drives several view models, and all their load states go through
 * handleEvent. The currentScreen value records which request is in flight, so handleEvent can tell
 * four cases apart: a first list load, which chains into a modal load; settings or topics loads,
 * which use a progress indicator; a reload started by overscrolling; and other loads. Tapping a
 * notice either fetches its detail and starts a detail activity, or runs the topics chain of read
 * flag, bookmark and reaction before starting a topics activity for a result. Read marks update
 * the in-memory lists, both adapters and the root activity's badge.
 */
package serviceinfo

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EdgeEffect
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.GetModalInfoApi
import com.airbnb.lottie.LottieAnimationView
import app.decoration.BottomDividerDecoration
import app.decoration.LeadingSpacingDecoration
import app.dialog.ModalDialogFragment
import app.validation.ApiException
import util.isDetachedOrHidden
import util.requestCodeMask
import app.network.ApiStatus
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.activity.RootActivity
import jp.co.selvibex.wespo.activity.ServiceInfoDetailActivity
import jp.co.selvibex.wespo.activity.TopicsDetailRootActivity
import app.adapter.NoticeAdapter as ServiceInfoAdapter
import app.adapter.ServiceInfoCategoryAdapter
import jp.co.selvibex.wespo.fragment.BaseFragment
import jp.co.selvibex.wespo.model.data.BookmarkInfo
import jp.co.selvibex.wespo.model.data.ModalInfo
import jp.co.selvibex.wespo.model.data.NoticeHeaderList
import jp.co.selvibex.wespo.model.data.ReadTriggerType
import jp.co.selvibex.wespo.model.data.TopicsReactionInfo
import app.prefs.AppPrefs
import skeleton.SkeletonBuilder
import skeleton.SkeletonScreen
import app.analytics.AnalyticsLogger
import app.analytics.FragmentArgumentDelegate
import app.viewmodel.BaseViewModel.LoadState
import app.viewmodel.HomeViewModel
import app.viewmodel.ModalViewModel
import app.viewmodel.MyPageViewModel
import app.viewmodel.ServiceInfoDetailViewModel
import app.viewmodel.ServiceInfoListViewModel
import app.viewmodel.ServiceInfoShowSettingViewModel
import app.viewmodel.TopicsViewModel
import java.io.Serializable
import kotlin.math.abs

/**
 * Most view models are created once, under isInitialized guards, and observed with the fragment as
 * owner, so their observers are not registered again when the view is recreated. The settings view
 * model is the exception: it is reassigned on every onViewCreated and observed with
 * viewLifecycleOwner.
 */
class ServiceInfoListFragment : BaseFragment() {
    /**
     * Each skeleton handle is non-null while its placeholder is built. showLoadingSkeletons only
     * builds a skeleton whose handle is null, so repeated Loading events do not stack
     * placeholders.
     */
    private var infoListSkeleton: SkeletonScreen? = null
    private var settingSkeleton: SkeletonScreen? = null
    private var categorySkeleton: SkeletonScreen? = null
    /**
     * The notices of the currently selected category, replaced through setNotices on each
     * emission. The edge effect's empty check and markNoticeRead search this list.
     */
    private var notices: List<NoticeHeaderList.Notice> by FragmentArgumentDelegate()
    /**
     * Every category's notices flattened together, rebuilt when categories arrive. markNoticeRead
     * decides the badge from this list, so unread notices in other categories still keep the badge
     * shown.
     */
    private lateinit var allNotices: List<NoticeHeaderList.Notice>
    /**
     * Id of the last tapped notice, as a string. It is saved in onSaveInstanceState and restored
     * in onViewStateRestored, so the 4089 branch of onPositiveClick can fetch the detail again.
     */
    private var retryInfoId: String? = null
    /**
     * Guards the first list load so that setUserVisibleHint and onResume start it only once
     * between them.
     */
    private var hasLoaded = false
    /**
     * Set when an overscroll release reaches 0.9 progress and cleared when the reload ends. While
     * it is set, Loading shows no skeletons and emitted notices are held as pending instead of
     * shown.
     */
    private var reloading = false
    private lateinit var topicsViewModel: TopicsViewModel
    /**
     * Passed with the detail request and to the detail activity. onModalLoaded switches it to
     * Modal, and the detail observer resets it to ServiceInfoList after starting the activity.
     */
    private var readTriggerType = ReadTriggerType.ServiceInfoList
    /**
     * Stored when a non-Info notice is tapped and consumed by onTopicsReactionResult. Both it and
     * a non-null reaction flag are needed before the topics activity starts.
     */
    private var topicsDetailUrl: String? = null
    private lateinit var serviceInfoListViewModel: ServiceInfoListViewModel
    private lateinit var serviceInfoDetailViewModel: ServiceInfoDetailViewModel
    private lateinit var serviceInfoShowSettingViewModel: ServiceInfoShowSettingViewModel
    private lateinit var serviceInfoCategoryAdapter: ServiceInfoCategoryAdapter
    private lateinit var homeViewModel: HomeViewModel
    private lateinit var myPageViewModel: MyPageViewModel
    /**
     * Tells handleEvent which request the next load state belongs to. Every path that starts a
     * request sets it first, and the end of a reload or of the topics chain returns it to None.
     */
    private var currentScreen = ScreenState.None
    private enum class ScreenState {
        InfoList,
        InfoDetail,
        Modal,
        Topics,
        SCList,
        None
    }
    /**
     * -1 means no notice is selected. Item taps and onModalLoaded set it, and the detail and
     * topics handlers read it, then reset it.
     */
    private var selectedNoticeId: Int = -1
    /**
     * Stays -1 until the first category list arrives. updateCategoryAdapter then sets it to the
     * first category's id, or to 0 when the list is empty.
     */
    private var selectedCategoryId: Int = -1
    private lateinit var modalViewModel: ModalViewModel
    /**
     * Set once a detail activity has been started. From then on onResume takes the read-ids branch
     * instead of the initial-load branch.
     */
    private var detailOpened = false

    /**
     * Shared by the refresh button, back handling and topics activity results. It asks for tab-bar
     * info again, clears the settings flow state and pops one entry from the parent fragment
     * manager's back stack.
     */
    private fun refreshAll() {
        homeViewModel.getTabBarInfoPage()
        resetSettingView()
        parentFragmentManager.popBackStack()
    }
    private lateinit var reloadingAnimatorListener: ReloadingAnimatorListener

    /**
     * Counts repeats of the pull animation and holds notices that arrive during a reload. The next
     * repeat boundary applies them, so the reloaded list appears in step with the animation loop.
     * finishReload can apply them sooner once at least one repeat has happened.
     */
    private inner class ReloadingAnimatorListener : Animator.AnimatorListener {
        /**
         * Reset on each animation start. finishReload reads it to decide whether a successful
         * reload may end before one full cycle has played.
         */
        private var repeatCount: Int = 0
        private var pendingNotices: List<NoticeHeaderList.Notice>? = null
        fun getRepeatCount(): Int { return repeatCount }
        fun setPendingNotices(value: List<NoticeHeaderList.Notice>?) { pendingNotices = value }
        /**
         * Returns the pending list and clears it in one step, so a list is applied at most once,
         * here or in onAnimationRepeat.
         */
        fun takePendingNotices(): List<NoticeHeaderList.Notice>? = pendingNotices.also { pendingNotices = null }


        /**
         * Nothing happens on a repeat while no notices are pending. The animation keeps looping
         * until a list arrives or finishReload cancels it.
         */
        override fun onAnimationRepeat(animation: Animator) {
            repeatCount++
            val pending = pendingNotices
            if (pending != null) {
                pendingNotices = null
                // Stops the loop and hides the animation. If it were left running, later repeats
                // would fire this listener with nothing pending.
                with(requireView().findViewById<LottieAnimationView>(R.id.pull_over)) {
                    cancelAnimation()
                    visibility = View.INVISIBLE
                }
                // Clears the row offsets that ServiceInfoEdgeEffect added while pulling, putting
                // the rows back in their laid-out positions.
                with(requireView().findViewById<RecyclerView>(R.id.infoList)) {
                    children.forEach { child ->
                        getChildViewHolder(child).itemView.apply {
                            translationY = 0f
                        }
                    }
                }
                // Repeats the reset steps of finishReload, so the reload ends the same way
                // whichever of the two paths runs first.
                currentScreen = ScreenState.None
                reloading = false
                requireView().findViewById<View>(R.id.container).visibility = View.GONE
                updateNoticeAdapter(pending)
                markNoticeRead()
            }
        }

        override fun onAnimationStart(animation: Animator) { repeatCount = 0 }
        override fun onAnimationEnd(animation: Animator) { }
        override fun onAnimationCancel(animation: Animator) { }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_service_info_list, container, false)
    }

    /**
     * Starts the first list load when the fragment becomes visible while resumed. Being resumed
     * means onViewCreated has already set up the view model. Every other call, including later
     * visibility changes, applies the notice ids saved in AppPrefs as read.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isResumed && isVisibleToUser && !hasLoaded) {
            hasLoaded = true
            currentScreen = ScreenState.InfoList
            serviceInfoListViewModel.loadNoticeHeaderList()
        } else {
            AppPrefs.readNoticeIds?.let { markNoticesRead(it) }
        }
        // Cleared in both branches, so saved ids are applied at most once even when the first-load
        // branch skips them.
        AppPrefs.readNoticeIds = null
    }

    /**
     * Repeats the visibility check on resume, adding the condition that no detail activity has
     * been started. Returning from a detail therefore applies the read ids that screen saved
     * instead of loading again.
     */
    override fun onResume() {
        super.onResume()
        if (!isDetachedOrHidden && userVisibleHint && !detailOpened && !hasLoaded) {
            hasLoaded = true
            currentScreen = ScreenState.InfoList
            serviceInfoListViewModel.loadNoticeHeaderList()
        } else {
            AppPrefs.readNoticeIds?.let { markNoticesRead(it) }
        }
        AppPrefs.readNoticeIds = null
    }

    /**
     * Only retryInfoId is persisted. Notices and view-model state are not written to the bundle
     * here.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("retryInfoId", retryInfoId)
        super.onSaveInstanceState(outState)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pushes content below the status bar by adding its height to the existing top padding.
        // The empty click handler makes the root clickable, so taps on blank areas are consumed
        // there.
        requireView().findViewById<ConstraintLayout>(R.id.cl_service_info_list).apply {
            setPadding(
                paddingLeft,
                paddingTop + rootActivity().getStatusBarHeight(),
                paddingRight,
                paddingBottom
            )
            setOnClickListener { onContainerClicked(it) }
        }
        // Topics chain: updateTopicsReadFlag emits read flags, which trigger fetchBookmarkInfo
        // with the first value of the pair. A bookmark triggers fetchTopicsReaction, and its
        // result reaches onTopicsReactionResult. currentScreen stays Topics throughout, so loads
        // in the chain show progress instead of skeletons.
        if (!::topicsViewModel.isInitialized) {
            topicsViewModel = TopicsViewModel.fromFragment(this@ServiceInfoListFragment).also { viewModel ->
                viewModel.observeReadFlags(this@ServiceInfoListFragment) {
                    currentScreen = ScreenState.Topics
                    topicsViewModel.fetchBookmarkInfo(it.first)
                }
                viewModel.observeBookmarkInfo(this@ServiceInfoListFragment) {
                    val bookmark = it.bookmark
                    // A missing bookmark ends the chain without opening anything and clears the
                    // selection, as onTopicsReactionResult does on its own exit.
                    if (bookmark == null) {
                        selectedNoticeId = -1
                        topicsDetailUrl = null
                        currentScreen = ScreenState.None
                        return@observeBookmarkInfo
                    }
                    currentScreen = ScreenState.Topics
                    viewModel.fetchTopicsReaction(bookmark.topicsId, bookmark)
                }
                viewModel.topicsReaction.observe(this@ServiceInfoListFragment) {
                    onTopicsReactionResult(it)
                }
                viewModel.observeLoadStateInFragment(this@ServiceInfoListFragment) {
                    handleEvent(it ?: return@observeLoadStateInFragment)
                }
            }
        }
        // Notice emissions update the list, while category emissions rebuild allNotices and
        // reapply the selected category. The list view model's load states drive the first-load
        // chain in handleEvent.
        if (!::serviceInfoListViewModel.isInitialized) {
            serviceInfoListViewModel = ServiceInfoListViewModel.fromFragment(this@ServiceInfoListFragment).also { viewModel ->
                viewModel.observeNotices(this@ServiceInfoListFragment) {
                    // Stored before the reloading check, so the edge effect's empty check sees the
                    // new list even while the adapter still shows the old one.
                    setNotices(it)
                    if (reloading) {
                        reloadingAnimatorListener.setPendingNotices(it)
                    } else {
                        reloadingAnimatorListener.setPendingNotices(null)
                        requireView().findViewById<ConstraintLayout>(R.id.wv_no_info_container)
                            .apply { visibility = if (it.isEmpty()) View.VISIBLE else View.GONE }
                        requireView().findViewById<ConstraintLayout>(R.id.cl_category_message_none)
                            .apply { visibility = View.GONE }
                        updateNoticeAdapter(it)
                        markNoticeRead()
                    }
                }
                viewModel.observeNoticeCategories(this@ServiceInfoListFragment) {
                    updateCategoryAdapter(it)
                    allNotices = it.flatMap { category -> category.notices }
                    // Reapplies the remembered category after categories change. On the first
                    // emission this is the first category chosen in updateCategoryAdapter.
                    serviceInfoListViewModel.selectCategory(selectedCategoryId)
                }
                viewModel.observeLoadStateInFragment(this@ServiceInfoListFragment) {
                    handleEvent(it ?: return@observeLoadStateInFragment)
                }
            }
        }
        // When a notice detail arrives, it marks that notice read and starts the detail activity
        // with the notice and the current trigger.
        if (!::serviceInfoDetailViewModel.isInitialized) {
            serviceInfoDetailViewModel = ServiceInfoDetailViewModel.getInstanceFromFragment(this@ServiceInfoListFragment).also { viewModel ->
                viewModel.observeNoticeDetailFragment(this@ServiceInfoListFragment) {
                    val notice = it.first
                    // Captured before the reset, because markNoticeRead and the activity both need
                    // the id that was selected when the request started.
                    val infoId = selectedNoticeId
                    selectedNoticeId = -1
                    markNoticeRead(infoId)
                    detailOpened = true
                    ServiceInfoDetailActivity.start(
                        requireContext(), infoId, notice, readTriggerType
                    )
                    requireActivity().overridePendingTransition(
                        R.anim.activity_slide_in_top,
                        R.anim.activity_no_animation_out
                    )
                    // Resets the trigger after use, so a later list tap does not reuse Modal from
                    // a previous modal-driven detail.
                    readTriggerType = ReadTriggerType.ServiceInfoList
                }
                viewModel.observeLoadStateInFragment(this@ServiceInfoListFragment) {
                    handleEvent(it ?: return@observeLoadStateInFragment)
                }
            }
        }
        // Activity-scoped, so the modal state is shared with other screens of the same activity.
        // The observer below shows the modal dialog, and the one after it reacts to modal detail
        // links.
        if (!::modalViewModel.isInitialized) {
            modalViewModel = ModalViewModel.fromActivity(requireActivity()).also { viewModel ->
                viewModel.observeModalInfo(this@ServiceInfoListFragment) {
                    it ?: return@observeModalInfo
                    // Cleared before use, so a stored value is handled once and not shown again
                    // when the observer re-attaches.
                    viewModel.clearModalInfo()
                    val modal = it.modal
                    if (modal != null) {
                        childFragmentManager.beginTransaction()
                            .add(
                                R.id.dialog_container, ModalDialogFragment.newInstance(
                                    null, null, modal, GetModalInfoApi.CallerType.NOTICE
                                )
                            )
                            .addToBackStack(null)
                            .commit()
                    }
                    // After the modal step, the empty view is decided from the adapter's item
                    // count, because notices may already be on screen.
                    val infoList = requireView().findViewById<RecyclerView>(R.id.infoList)
                    requireView().findViewById<ConstraintLayout>(R.id.wv_no_info_container)
                        .apply { visibility = if (infoList.adapter?.itemCount ?: 0 > 0) View.GONE else View.VISIBLE }
                    requireView().findViewById<ConstraintLayout>(R.id.cl_category_message_none)
                        .apply { visibility = View.GONE }
                }
                // This observer is tied to the fragment's lifecycle, not the view's.
                viewModel.modal.observe(this@ServiceInfoListFragment) { modal ->
                    onModalLoaded(viewModel, modal)
                }
                viewModel.observeLoadStateInFragment(this@ServiceInfoListFragment) {
                    handleEvent(it ?: return@observeLoadStateInFragment)
                }
            }
        }
        // Created once and attached to each newly created animation view.
        if (!::reloadingAnimatorListener.isInitialized) {
            reloadingAnimatorListener = ReloadingAnimatorListener()
        }
        // The animation view is new on each view creation, so the shared listener is attached
        // again here.
        requireView().findViewById<LottieAnimationView>(R.id.pull_over).apply {
            addAnimatorListener(reloadingAnimatorListener)
        }
        // A non-null settings list opens the settings fragment in the dialog container, tagged on
        // the back stack by its class name. The loading flag routes through onSettingChanged.
        serviceInfoShowSettingViewModel =
            ServiceInfoShowSettingViewModel.forActivity(requireActivity()).also { viewModel ->
                viewModel.scList.observe(viewLifecycleOwner) {
                    it ?: return@observe
                    val dialogFragment = ServiceInfoShowSettingFragment.newInstance(it)
                    childFragmentManager.beginTransaction()
                        .setCustomAnimations(
                        R.anim.activity_slide_in_left,
                        0,
                        0,
                        R.anim.activity_slide_out_right
                    )
                        .add(R.id.dialog_container, dialogFragment)
                        .addToBackStack(dialogFragment.javaClass.name)
                        .commit()
                }
                viewModel.loading.observe(viewLifecycleOwner) {
                    onSettingChanged(it)
                }
                viewModel.observeLoadStateInFragment(this@ServiceInfoListFragment) {
                    handleEvent(it ?: return@observeLoadStateInFragment)
                }
            }
        if (!::myPageViewModel.isInitialized) {
            myPageViewModel = MyPageViewModel.getInstance(requireActivity())
        }
        if (!::homeViewModel.isInitialized) {
            homeViewModel = HomeViewModel.getInstanceFromActivity(requireActivity())
        }

        setupViews()
    }

    /**
     * Routes every view model's load state by currentScreen and reloading. Trace of a first load:
     * InfoList Loading builds skeletons, and Success switches to Modal and loads the modal. The
     * modal's Loading finds the skeletons already built, and its Success reveals the content
     * through showSkeletons(false).
     */
    private fun handleEvent(state: LoadState) {
        when (state) {
            is LoadState.Loading -> {
                // Settings and topics requests show a progress indicator over the current content.
                // A reload shows nothing extra, because the pull animation is already running.
                if (currentScreen == ScreenState.SCList || currentScreen == ScreenState.Topics) {
                    showProgress()
                } else if (!reloading) {
                    showLoadingSkeletons()
                }
            }
            is LoadState.Success -> {
                // The first list load chains into the modal load. Switching to Modal makes the
                // modal's own Success fall through to showSkeletons(false).
                if (!reloading && currentScreen == ScreenState.InfoList) {
                    currentScreen = ScreenState.Modal
                    modalViewModel.loadModalInfo(GetModalInfoApi.CallerType.NOTICE)
                } else if (reloading || currentScreen == ScreenState.SCList || currentScreen == ScreenState.Topics) {
                    // Goes through the overridden hideProgress, which is finishReload(false).
                    // During a reload this may return early and leave the rest to the animation
                    // listener.
                    hideProgress()
                } else {
                    showSkeletons(false)
                }
            }
            is LoadState.LoadFailure -> {
                // Failure of the list or modal step hides the list and shows the category message
                // view in place of the empty view.
                if (!reloading) {
                    if (currentScreen == ScreenState.InfoList || currentScreen == ScreenState.Modal) {
                        with(requireView().findViewById<RecyclerView>(R.id.infoList)) {
                            visibility = View.INVISIBLE
                        }
                        requireView().findViewById<ConstraintLayout>(R.id.wv_no_info_container).apply {
                            visibility = View.GONE
                        }
                        requireView().findViewById<ConstraintLayout>(R.id.cl_category_message_none).apply {
                            visibility = View.VISIBLE
                        }
                    }
                }
                // A failed reload ends at once, because passing true skips the repeat-count wait
                // in finishReload. Other failures leave static category placeholders.
                if (reloading) {
                    finishReload(true)
                } else {
                    showSkeletons(true)
                }
                // Errors other than ApiException are always passed to the base error display.
                when (val error = state.cause) {
                    is ApiException -> {
                        // Status200Code41 failures finish the load state handling but show no
                        // message.
                        if (error.status !is ApiStatus.Status200Code41) {
                            super.showError(state.cause)
                        }
                    }
                    else -> super.showError(state.cause)
                }
            }
            is LoadState.Idle -> { }
        }
    }

    /**
     * Clears both the settings loading flag and the settings list, so neither observer reacts
     * again to old values.
     */
    private fun resetSettingView() {
        serviceInfoShowSettingViewModel.setMutableLoading(false)
        serviceInfoShowSettingViewModel.clearScList()
    }

    // null 以外の値を順に連結する
    private fun String.Companion.concatNonNull(vararg values: Any?): String {
        // For (408, null, 9) this gives "4089"; onPositiveClick builds its codes this way.
        return StringBuilder().apply {
            values.forEach { if (it != null) append(it) }
        }.toString()
    }

    /**
     * Replaces the default overscroll effect on the notice list. Pulling down at the top moves the
     * visible rows and advances the animation. A release at 0.9 progress or more starts a reload,
     * and a shorter one springs the rows back.
     */
    private class ServiceInfoEdgeEffect(
        private val fragment: ServiceInfoListFragment,
        private val position: Int,
        private val recyclerView: RecyclerView,
        private val infoList: RecyclerView,
        context: Context,
    ) : EdgeEffect(context) {
        /**
         * Pixels pulled since the last release, and the base for both the animation progress and
         * the spring-back distance.
         */
        private var pullDistance = 0f
        override fun onPull(deltaDistance: Float) {
            applyPull(deltaDistance)
        }
        override fun onPull(deltaDistance: Float, displacement: Float) {
            applyPull(deltaDistance)
        }
        /**
         * A fling that hits the edge does nothing, so only a drag can start a reload.
         */
        override fun onAbsorb(velocity: Int) { }
        fun applyPull(deltaDistance: Float) {
            // No pull is tracked on an empty list or at the bottom edge.
            if (fragment.notices.isEmpty()) return
            if (position == RecyclerView.EdgeEffectFactory.DIRECTION_BOTTOM) return
            // The damping factor of 0.4 moves the rows less than the finger. For a 1000 px list
            // and a delta of 0.05, each event adds 1000 * 0.05 * 0.4 = 20 px.
            val preOffsetY = recyclerView.height * deltaDistance * 0.4f
            // A step that would reach overScrollHeight is dropped, so progress stays below 1. With
            // a height of 200, pullDistance 190 and a step of 20, the total is 210, which is at
            // least 200, so the step is ignored.
            if (pullDistance + preOffsetY >= fragment.overScrollHeight) return
            val lottieView = fragment.requireView().findViewById<LottieAnimationView>(
                R.id.pull_over
            )
            // The first pull after the view was hidden makes it visible and stops any running
            // playback, so the progress setter below controls the frame.
            if (lottieView.visibility != View.VISIBLE) {
                lottieView.visibility = View.VISIBLE
                lottieView.cancelAnimation()
            }
            lottieView.progress =
                (pullDistance + preOffsetY) / fragment.overScrollHeight
            // Stops any spring animation still running from an earlier release, so it does not
            // fight the new offsets.
            pullDistance += preOffsetY
            (recyclerView.adapter as ServiceInfoAdapter).cancelSpring()
            // The factory is installed only on infoList, so recyclerView and infoList are the same
            // list here.
            recyclerView.children.forEach { child ->
                (infoList.getChildViewHolder(child) as ServiceInfoAdapter.NoticeViewHolder).itemView.apply {
                    translationY += preOffsetY
                }
            }
        }

        override fun onRelease() {
            super.onRelease()
            val animationView = fragment.requireView().findViewById<LottieAnimationView>(R.id.pull_over)
            // Example: with overScrollHeight 200, a pull of 180 px gives progress 0.9 and starts a
            // reload. currentScreen becomes InfoList while reloading is true, so handleEvent
            // treats the result as a reload, not as a first load.
            if (animationView.progress >= 0.9f) {
                fragment.reloading = true
                animationView.playAnimation()
                fragment.requireView().findViewById<View>(R.id.container).visibility = View.VISIBLE
                pullDistance = 0f
                fragment.currentScreen = ScreenState.InfoList
                fragment.serviceInfoListViewModel.loadNoticeHeaderList()
            } else if (!fragment.reloading) {
                // Below the threshold, the adapter springs rows back from the pulled distance. The
                // SpringListener in setupViews follows that spring with the animation progress.
                fragment.requireView().findViewById<RecyclerView>(R.id.infoList)
                    .let { it.adapter as? ServiceInfoAdapter }
                    ?.let { adapter ->
                        adapter.animateTo(pullDistance)
                    }
                pullDistance = 0f
            }
        }
    }
    /**
     * Lazy, because resources are only available once the fragment is attached. It is first read
     * during a pull.
     */
    private val overScrollHeight: Float by lazy { this.resources.getDimension(R.dimen.height_service_info_list_over_scroll) }

    /**
     * Wires up the refresh, category, list, settings and placeholder-list views. It runs at the
     * end of every onViewCreated, after all observers are registered.
     */
    private fun setupViews() {
        requireView().findViewById<ImageView>(R.id.refresh).apply { setOnClickListener { onRefreshClicked(it) } }

        setupCategoryList()

        val infoList = requireView().findViewById<RecyclerView>(R.id.infoList)
        // The adapter starts with the notices held in the fragment and is refreshed later through
        // updateNoticeAdapter.
        infoList.adapter = ServiceInfoAdapter(notices)
            .also { adapter ->
                adapter.setOnItemClickListener(object: ServiceInfoAdapter.OnItemClickListener {
                    // Info notices fetch their detail directly. Every other type starts the topics
                    // chain with updateTopicsReadFlag, passing the notice id along.
                    override fun onItemClick(info: NoticeHeaderList.Notice) {
                        selectedNoticeId = info.noticeId
                        // Kept as a string so it can be written to and read from the saved-state
                        // bundle.
                        retryInfoId = info.noticeId.toString()
                        when (NoticeHeaderList.Notice.NoticeType.getNoticeType(info.noticeType)) {
                            NoticeHeaderList.Notice.NoticeType.Info -> {
                                currentScreen = ScreenState.InfoDetail
                                readTriggerType = ReadTriggerType.ServiceInfoList
                                serviceInfoDetailViewModel.getNoticeDetail(
                                    info.noticeId, readTriggerType
                                )
                            }
                            else -> {
                                topicsDetailUrl = info.topicsDetailUrl
                                currentScreen = ScreenState.Topics
                                topicsViewModel.updateTopicsReadFlag(
                                    info.topicsId, ReadTriggerType.ServiceInfoList, info.noticeId
                                )
                            }
                        }
                    }
                })
                // Follows the spring-back with the animation. view is read with null checks
                // because spring callbacks may arrive after the view is gone.
                adapter.setSpringListener(object: ServiceInfoAdapter.SpringListener {
                    override fun onEnd() {
                        view?.findViewById<LottieAnimationView>(R.id.pull_over)?.visibility = View.INVISIBLE
                        view?.findViewById<View>(R.id.container)?.visibility = View.GONE
                    }

                    // Maps the spring offset to progress. With overScrollHeight 200, an offset of
                    // -100 or 100 gives progress 0.5.
                    override fun onUpdate(offset: Float) {
                        view?.findViewById<LottieAnimationView>(R.id.pull_over)
                            ?.setProgress(abs(offset) / overScrollHeight)
                    }
                })
            }
        infoList.addItemDecoration(
            BottomDividerDecoration(R.dimen.stroke_width_1dp)
        )
        // A new ServiceInfoEdgeEffect is built for each direction the list asks for. Bottom
        // effects ignore pulls inside applyPull.
        infoList.setEdgeEffectFactory(object : RecyclerView.EdgeEffectFactory() {
            override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect = ServiceInfoEdgeEffect(
                fragment = this@ServiceInfoListFragment,
                position = direction,
                recyclerView = view,
                infoList = infoList,
                context = requireContext(),
            )
        })

        // An empty adapter with zero items. This list exists only as the target handed to
        // SkeletonBuilder in showLoadingSkeletons.
        val skeletonInfoList = requireView().findViewById<RecyclerView>(R.id.skeletonInfoList)
        skeletonInfoList.adapter = object: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                return PlaceholderViewHolder(View(requireContext()))
            }

            override fun getItemCount(): Int = 0

            override fun onBindViewHolder(
                holder: RecyclerView.ViewHolder,
                position: Int
            ) { }
        }
        skeletonInfoList.isFocusable = false

        requireView().findViewById<TextView>(R.id.info_list_button)
            .apply { setOnClickListener { onInfoListClicked(it) } }

        requireView().findViewById<TextView>(R.id.setting_button)
            .apply { setOnClickListener { onSettingClicked(it) } }
    }

    private class PlaceholderViewHolder(view: View): RecyclerView.ViewHolder(view)

    private fun onContainerClicked(view: View) {
        // 何もしない
    }

    /**
     * The refresh button does not reload the list. It runs the same refreshAll as back handling.
     */
    private fun onRefreshClicked(view: View) {
        refreshAll()
    }

    private fun onInfoListClicked(view: View) {
        currentScreen = ScreenState.InfoList
        serviceInfoListViewModel.loadNoticeHeaderList()
    }

    /**
     * Switches currentScreen to SCList first, so the settings request shows progress instead of
     * skeletons.
     */
    private fun onSettingClicked(view: View) {
        AnalyticsLogger.trackNewsDisplaySettingTap()
        currentScreen = ScreenState.SCList
        serviceInfoShowSettingViewModel.getSc()
    }

    /**
     * Fires when the settings loading flag turns true. It reloads the list and then clears the
     * flag and settings list, so the reload is not triggered again.
     */
    private fun onSettingChanged(bool: Boolean) {
        if (bool) {
            serviceInfoListViewModel.loadNoticeHeaderList()
            serviceInfoShowSettingViewModel.setMutableLoading(false)
            serviceInfoShowSettingViewModel.clearScList()
        }
    }

    /**
     * Opens the topics detail only when both the stored URL and the reaction flag are present.
     * Request code 4000 is matched in onActivityResult.
     */
    private fun onTopicsReactionResult(it: Pair<BookmarkInfo.Bookmark, TopicsReactionInfo>) {
        val (bookmark, reactionInfo) = it
        val detailUrl = topicsDetailUrl
        val isReaction = reactionInfo.info?.isReaction
        if (detailUrl != null && isReaction != null) {
            startActivityForResult(
                TopicsDetailRootActivity.buildIntent(
                    context = requireContext(),
                    topicsUrl = detailUrl,
                    topicsId = bookmark.topicsId,
                    isTopicsBookmark = bookmark.isBookmark,
                    isCardHolding = bookmark.isCardHolding,
                    originatorId = bookmark.originatorId,
                    isTopicsReaction = isReaction
                ),
                4000
            )
            requireActivity().overridePendingTransition(
                R.anim.activity_slide_in_top,
                R.anim.activity_no_animation_out
            )
            markNoticeRead(selectedNoticeId)
        }
        // The selection is reset whether or not the activity opened, ending the topics chain.
        selectedNoticeId = -1
        topicsDetailUrl = null
        currentScreen = ScreenState.None
    }

    /**
     * The modal's linked notice is opened like a tapped Info notice, but with the Modal trigger
     * and selectedNoticeId taken from linkId.
     */
    private fun onModalLoaded(modalVM: ModalViewModel, modal: ModalInfo.Modal?) {
        modal ?: return
        // Cleared first, so re-observation does not fetch the same detail twice.
        modalVM.clearModal()
        currentScreen = ScreenState.InfoDetail
        readTriggerType = ReadTriggerType.Modal
        selectedNoticeId = modal.linkId
        serviceInfoDetailViewModel.getNoticeDetail(
            modal.linkId, readTriggerType
        )
    }

    /**
     * Replaces the list that the edge effect's empty check and markNoticeRead search. The adapter
     * is updated separately.
     */
    @JvmName("setNoticeList")
    private fun setNotices(list: List<NoticeHeaderList.Notice>) {
        notices = list
    }

    /**
     * The parent badge changes only when this fragment is hosted inside MyPageFragment.
     */
    private fun updateParentBadge(visible: Boolean) {
        (parentFragment as? MyPageFragment)?.setBalloonIconVisible(visible)
    }

    /**
     * Shows list, category and settings placeholders while a list, modal or detail request loads,
     * hiding both the empty view and the failure message view.
     */
    private fun showLoadingSkeletons() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_category_message_none)
            .apply { visibility = View.GONE }
        requireView().findViewById<ConstraintLayout>(R.id.wv_no_info_container)
            .apply { visibility = View.GONE }
        if (infoListSkeleton == null) {
            with(requireView().findViewById<RecyclerView>(R.id.infoList)) {
                visibility = View.INVISIBLE
            }
            with(requireView().findViewById<RecyclerView>(R.id.skeletonInfoList)) {
                visibility = View.VISIBLE
            }
            infoListSkeleton = SkeletonBuilder
                .forRecyclerView(requireView().findViewById<RecyclerView>(R.id.skeletonInfoList))
                .adapter(requireView().findViewById<RecyclerView>(R.id.skeletonInfoList).adapter)
                .layout(R.layout.item_service_info_list_skeleton)
                .show()
        }
        // The category placeholder uses three items and the real category adapter.
        if (categorySkeleton == null) {
            categorySkeleton = SkeletonBuilder
                .forRecyclerView(requireView().findViewById(R.id.categoryRecyclerView))
                .adapter(serviceInfoCategoryAdapter)
                .layout(R.layout.category_list_item_skeleton)
                .count(3)
                .show()
        }
        if (settingSkeleton == null) {
            with(requireView().findViewById<TextView>(R.id.setting_button)) {
                visibility = View.INVISIBLE
            }
            with(requireView().findViewById<View>(R.id.skeletonToServiceInfoShowSetting)) {
                visibility = View.VISIBLE
            }

            settingSkeleton = SkeletonBuilder
                .forView(requireView().findViewById<View>(R.id.skeletonToServiceInfoShowSetting))
                .layout(R.layout.service_info_skeleton_label)
                .show()
        }
    }

    /**
     * Passing true means failure: the skeletons are hidden and static, non-shimmering category
     * placeholders replace them. Passing false reveals the real list and settings button and drops
     * all skeleton handles.
     */
    private fun showSkeletons(bool: Boolean) {
        requireView().findViewById<View>(R.id.container).visibility = View.GONE

        categorySkeleton?.hide()
        infoListSkeleton?.hide()
        settingSkeleton?.hide()
        infoListSkeleton = null
        // After a failure, categorySkeleton and settingSkeleton stay non-null, so the next Loading
        // rebuilds only the list skeleton.
        if (bool) {
            categorySkeleton = SkeletonBuilder
                .forRecyclerView(requireView().findViewById(R.id.categoryRecyclerView))
                .adapter(requireView().findViewById<RecyclerView>(R.id.categoryRecyclerView).adapter)
                .layout(R.layout.category_list_item_skeleton)
                .shimmerEnabled(false)
                .count(3)
                .show()
        } else {
            categorySkeleton = null
            settingSkeleton = null
            with(requireView().findViewById<RecyclerView>(R.id.skeletonInfoList)) {
                visibility = View.GONE
            }
            with(requireView().findViewById<RecyclerView>(R.id.infoList)) {
                visibility = View.VISIBLE
            }
            with(requireView().findViewById<View>(R.id.skeletonToServiceInfoShowSetting)) {
                visibility = View.GONE
            }
            with(requireView().findViewById<TextView>(R.id.setting_button)) {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Passing true means the reload failed. After a successful reload with no completed animation
     * repeat, it returns before any reset and leaves onAnimationRepeat to apply the pending list.
     * Without a reload, it only hides progress and resets the screen state.
     */
    private fun finishReload(bool: Boolean) {
        super.hideProgress()
        if (reloading) {
            if (reloadingAnimatorListener.getRepeatCount() == 0 && !bool) {
                return
            }
            requireView().findViewById<LottieAnimationView>(R.id.pull_over).apply {
                cancelAnimation()
                visibility = View.INVISIBLE
            }
            val infoList = requireView().findViewById<RecyclerView>(R.id.infoList)
            infoList.children.forEach { child ->
                infoList.getChildViewHolder(child).itemView.apply {
                    translationY = 0f
                }
            }
            // Pending notices from a finished reload are shown here if the animation listener has
            // not applied them already.
            reloadingAnimatorListener.takePendingNotices()?.let { pending ->
                updateNoticeAdapter(pending)
                markNoticeRead()
            }
        }
        currentScreen = ScreenState.None
        reloading = false
        requireView().findViewById<View>(R.id.container).visibility = View.GONE
    }

    /**
     * Routes every progress hide, including those in the base class, through the reload-ending
     * logic.
     */
    override fun hideProgress() {
        finishReload(false)
    }

    override fun isBackCallbackEnabled(): Boolean = true

    /**
     * Codes are built with concatNonNull: 408 with 9 gives 4089 and fetches the detail for
     * retryInfoId; 408 with 8 gives 4088 and reloads the list; 408 with 37 gives 40837 and reloads
     * the modal. Other codes return false.
     */
    override fun onPositiveClick(requestCode: Int): Boolean {
        val prefix = 408
        return when (requestCode) {
            // When no notice was tapped, retryInfoId is null, so nothing is fetched but the code
            // still counts as handled.
            String.concatNonNull(prefix, 9).toInt() -> {
                retryInfoId?.let {
                    currentScreen = ScreenState.InfoDetail
                    readTriggerType = ReadTriggerType.ServiceInfoList
                    serviceInfoDetailViewModel.getNoticeDetail(
                        it.toInt(), readTriggerType
                    )
                }
                true
            }
            String.concatNonNull(prefix, 8).toInt() -> {
                currentScreen = ScreenState.InfoList
                serviceInfoListViewModel.loadNoticeHeaderList()
                true
            }
            String.concatNonNull(prefix, 37).toInt() -> {
                currentScreen = ScreenState.Modal
                modalViewModel.loadModalInfo(GetModalInfoApi.CallerType.NOTICE)
                true
            }
            else -> { false }
        }
    }

    /**
     * The empty view follows the list that was just applied, not the adapter's previous contents.
     */
    private fun updateNoticeAdapter(notices: List<NoticeHeaderList.Notice>) {
        (requireView().findViewById<RecyclerView>(R.id.infoList).adapter).let { it as? ServiceInfoAdapter }?.updateItems(notices)
        requireView().findViewById<ConstraintLayout>(R.id.wv_no_info_container).apply {
            visibility =
                if (notices.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Scrolls the category bar back to the start on each update. Example: categories with ids 5
     * and 7 and nothing selected select 5; an empty list selects 0.
     */
    private fun updateCategoryAdapter(categories: List<NoticeHeaderList.NoticeCategory>) {
        serviceInfoCategoryAdapter.updateItems(categories)
        requireView().findViewById<RecyclerView>(R.id.categoryRecyclerView).scrollToPosition(0)
        // 初期選択：未選択なら先頭カテゴリ
        if (selectedCategoryId == -1) {
            selectedCategoryId = categories.firstOrNull()?.noticeCategoryId ?: 0
        }
        serviceInfoCategoryAdapter.setSelectedCategoryId(selectedCategoryId)
    }

    /**
     * With an id, it sets that notice's flag in notices, allNotices and both adapters. It then
     * shows the badge if any notice in allNotices is still unread and clears it otherwise. Without
     * an id, it only refreshes the badge.
     */
    private fun markNoticeRead(noticeId: Int? = null, bool: Boolean = true) {
        var isCountUp = 0
        if (noticeId != null) {
            notices.firstOrNull { it.noticeId == noticeId }?.apply {
                // The count-up is 1 only when an unread notice in the current list becomes read.
                // For example, reading unread notice 12 while others are still unread calls
                // showBadgeAt(0, 1).
                isCountUp = if (bool && !isRead) { 1 } else { 0 }
                isRead = bool
            }
            allNotices.firstOrNull { it.noticeId == noticeId }?.isRead = bool


            // アダプターの表示を即時更新
            (requireView().findViewById<RecyclerView>(R.id.infoList).adapter)?.let {
                if(it is ServiceInfoAdapter){
                    it.markRead(noticeId, bool)
                }
            }
            (requireView().findViewById<RecyclerView>(R.id.categoryRecyclerView).adapter)?.let {
                if(it is ServiceInfoCategoryAdapter) {
                    it.markRead(selectedCategoryId, noticeId, bool)
                }
            }
        }
        // Searches allNotices, so an unread notice in a category that is not selected keeps the
        // badge shown.
        allNotices.find { notice -> !notice.isRead }?.let {
            rootActivity().showBadgeAt(0, isCountUp)
            updateParentBadge(true)
        } ?: run {
            rootActivity().clearBadgeAt(0)
            updateParentBadge(false)
        }
    }

    /**
     * view may be null here because this also runs from visibility callbacks. The badge clears
     * only when no notice in any category is left unread.
     */
    private fun markNoticesRead(list: List<Int>?) {
        // A null list changes no notices, but the unread check at the end still runs. This method
        // can only clear the badge, never show one.
        list?.forEach { noticeId ->
            notices.firstOrNull { it.noticeId == noticeId }?.apply {
                isRead = true
            }
            // Before the first category emission, allNotices is unset, so only notices is updated
            // and the final unread check falls back to notices.
            if (::allNotices.isInitialized) {
                allNotices.firstOrNull { it.noticeId == noticeId }?.isRead = true
            }
            (view?.findViewById<RecyclerView>(R.id.infoList)?.adapter)?.let {
                if(it is ServiceInfoAdapter) {
                    it.markRead(noticeId, true)
                }
            }
        }
        (if (::allNotices.isInitialized) allNotices else notices).find { notice -> !notice.isRead } ?: run {
            (activity as? RootActivity)?.clearBadgeAt(0)
            updateParentBadge(false)
        }
    }

    /**
     * A category tap records the id for later reselection and asks the list view model for that
     * category. The new list then arrives through observeNotices.
     */
    private fun setupCategoryList() {
        serviceInfoCategoryAdapter = ServiceInfoCategoryAdapter().apply {
            setOnItemClickListener(object : ServiceInfoCategoryAdapter.OnCategoryClickListener {
                override fun onCategoryClick(category: NoticeHeaderList.NoticeCategory) {
                    AnalyticsLogger.trackNewsCategoryTap(category.noticeCategoryId)
                    selectedCategoryId = category.noticeCategoryId
                    serviceInfoListViewModel.selectCategory(category.noticeCategoryId)
                }
            })
        }

        val categoryList = requireView().findViewById<RecyclerView>(R.id.categoryRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = serviceInfoCategoryAdapter
            // Guards against adding a second leading-spacing decoration if setup runs again on the
            // same view.
            if (itemDecorationCount == 0) {
                addItemDecoration(LeadingSpacingDecoration(R.dimen.margin_8dp))
            }
            isFocusable = false
        }
        categoryList.adapter?.notifyDataSetChanged()
    }

    companion object {
        /**
         * Stores the initial list in the arguments under the key "notices"; it defaults to an
         * empty list.
         */
        fun newInstance(notices: List<NoticeHeaderList.Notice> = listOf()) =
            ServiceInfoListFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("notices", notices as Serializable)
                }
            }
    }

    /**
     * Restores retryInfoId before calling the superclass, so the 4089 retry works after
     * recreation.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            retryInfoId = savedInstanceState.getString("retryInfoId", null)
        }
        super.onViewStateRestored(savedInstanceState)
    }

    /**
     * Back is always consumed here: refreshAll runs and true is returned in every case.
     */
    override fun shouldInterceptBack(): Boolean {
        refreshAll()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is masked with requestCodeMask before being compared with the 4000 used
        // in onTopicsReactionResult.
        if ((requestCode and requestCodeMask) == 4000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val hashTagPush = data.getStringExtra("hashTagPush")
                val couponHashTagPush = data.getStringExtra("couponHashTagPush")
                val bookmarkStateChange = data.getBooleanExtra("bookmarkStateChange", false)

                // A hashtag result takes precedence over a coupon hashtag. The coupon branch also
                // needs a non-empty value, and each branch ends with refreshAll.
                when {
                    hashTagPush != null -> {
                        (activity as? RootActivity)?.showHomeSearch(hashTagPush)
                        refreshAll()
                    }
                    couponHashTagPush != null && couponHashTagPush.isNotEmpty() -> {
                        (activity as? RootActivity)?.showCouponList(couponHashTagPush)
                        refreshAll()
                    }
                }
            }
        }
    }
}
