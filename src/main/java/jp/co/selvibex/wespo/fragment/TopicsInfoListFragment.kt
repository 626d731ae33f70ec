/*
 * Shows a two-column topics list under a horizontal category bar. Pull gestures reload it from the
 * first page or fetch the next page, and taps, pushes and modal choices become the network steps
 * that lead to a topic or notice detail screen. Three view models report their load states to
 * handleViewAction, which reads the shared listState to decide whether to show the overlay, start
 * the next step of a chain or hide progress. On a first visit the chain runs category list, topics
 * list and then modal info; a topic tap runs read flag, bookmark info and reaction before the
 * detail screen opens. A custom layout manager and an item touch listener turn scroll the list
 * cannot use into a pull offset, TopAnimatorListener holds a refreshed list until the pull
 * animation loops, and onActivityResult applies what TopicsFilterFragment, the detail screen and
 * the modal dialog return, matched by request code.
 */
package jp.co.selvibex.wespo.fragment

import app.adapter.TopicsCategoryAdapter
import app.adapter.TopicsAdapter
import app.analytics.AnalyticsLogger
import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.api.GetModalInfoApi
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.AppBarLayout
import app.decoration.CardSpacingDecoration
import app.decoration.LeadingSpacingDecoration
import app.dialog.ModalDialogFragment
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.activity.RootActivity
import jp.co.selvibex.wespo.activity.ServiceInfoDetailActivity
import jp.co.selvibex.wespo.activity.TopicsDetailRootActivity
import jp.co.selvibex.wespo.model.data.ModalInfo
import jp.co.selvibex.wespo.model.data.ReadTriggerType
import jp.co.selvibex.wespo.model.data.TopicsCategoryList
import jp.co.selvibex.wespo.model.data.TopicsList
import jp.co.selvibex.wespo.model.data.TopicsSearchCondition
import jp.co.selvibex.wespo.view.FilterHashTagView
import kotlin.math.abs
import serviceinfo.TopicsFilterFragment
import skeleton.Skeleton
import skeleton.SkeletonScreen
import util.isFragmentHidden
import util.requestCodeMask
import app.viewmodel.BaseViewModel.LoadState
import app.viewmodel.ModalViewModel
import app.viewmodel.ServiceInfoDetailViewModel
import app.viewmodel.TopicsViewModel

class TopicsInfoListFragment : BaseFragment() {

    /**
     * Direction passed to moveBy; Top drives the top pull animation and Bottom the bottom one.
     */
    private enum class ScrollDirection {
        Top, Bottom
    }

    /**
     * Names the step whose load state handleViewAction will receive next. Each request sets it
     * just before calling a view model, and hideProgress sets it back to None, so onBackPressed
     * also uses it to tell whether a request is running.
     */
    private enum class ListState {
        Category,
        TopicsList,
        Modal,
        NoticeDetail,
        ReadTopics,
        GetBookmark,
        GetReaction,
        HashTag,
        None
    }

    companion object {}

    /**
     * Pull distance in pixels at which the top animation's progress reaches 1; moveBy stops moving
     * items past it, and a release above 0.9 of it starts a reload.
     */
    private val topPullHeight by lazy { resources.getDimension(R.dimen.height_topics_top_pull) }

    /**
     * Same limit for the bottom pull, compared with the absolute offset because pulling up gives a
     * negative offset.
     */
    private val bottomPullHeight by lazy { resources.getDimension(R.dimen.height_topics_bottom_pull) }

    private val headerHeight by lazy { resources.getDimensionPixelOffset(R.dimen.height_topics_header) }

    /**
     * Subtracted from the content height in updateListHeight, so the list fills the space left
     * under the collapsed header.
     */
    private val minHeaderHeight by lazy { resources.getDimensionPixelOffset(R.dimen.height_topics_min_header) }

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; the scroll listener changes the tab
     * bar only while it is true, so a fling after the finger lifts leaves the tab bar alone.
     */
    private var isHeaderShown = false

    /**
     * Set by the layout manager when scroll is left unused at the top edge, and cleared on each
     * down and up event; while it is true, ACTION_MOVE feeds finger movement to moveBy as a top
     * pull.
     */
    private var isTopPullActive = false

    /**
     * Bottom counterpart, set only while searchCondition.page is non-null, so a list with paging
     * turned off cannot be pulled from the bottom.
     */
    private var isBottomPullActive = false

    /**
     * True from a top pull release until the new list is shown; while it holds, the list observer
     * parks incoming data in topAnimatorListener.
     */
    private var isTopRefreshing = false

    /**
     * True from a bottom pull release until hideProgress resets the pull views.
     */
    private var isBottomRefreshing = false

    /**
     * Set just before a detail screen opens; setUserVisibleHint or onResume reads it once to skip
     * reloading on return, then clears it.
     */
    private var isReturningFromDetail = false

    /**
     * Link id of the last notice modal, passed to ServiceInfoDetailActivity when the notice detail
     * arrives.
     */
    private var noticeId = 0

    /**
     * Topic URL carried from a tap or modal through the read flag, bookmark and reaction steps
     * into openTopicDetail; cleared when the bookmark is null or the reaction arrives.
     */
    private var pendingUrl: String? = null

    /**
     * Single mutable request state sent with every topics list fetch. A page of 1 replaces all
     * sections, a higher page appends, and null turns paging off and asks for one section by
     * sectionCode.
     */
    private val searchCondition = TopicsSearchCondition()

    /**
     * Ids kept for fallbacks after a load result: the topic id lets a failed read-flag update
     * still fetch bookmark info, and the notice id lets onPositiveClick repeat the notice detail
     * request.
     */
    private val pendingIds = PendingIds()

    private lateinit var topicsViewModel: TopicsViewModel

    private lateinit var modalViewModel: ModalViewModel

    private lateinit var serviceInfoDetailViewModel: ServiceInfoDetailViewModel

    /**
     * Stays true until updateLoadingState runs after a successful first chain. While it is true,
     * skeletons are shown, the empty view is held back, and a topics list success is followed by a
     * modal info load.
     */
    private var isFirstLoad = true

    /**
     * Set on a failure during the first load, so updateLoadingState shows a still category
     * skeleton and keeps isFirstLoad true; a later topics list or modal success clears it.
     */
    private var showCategorySkeleton = false

    private var categorySkeleton: SkeletonScreen? = null

    private var topicsSkeleton: SkeletonScreen? = null

    private lateinit var categoryAdapter: TopicsCategoryAdapter

    private lateinit var topicsAdapter: TopicsAdapter

    private lateinit var topicsItemDecoration: CardSpacingDecoration

    private lateinit var topicsTouchListener: RecyclerView.OnItemTouchListener

    private lateinit var headerOffsetListener: AppBarLayout.OnOffsetChangedListener

    private lateinit var topicsListScrollListener: RecyclerView.OnScrollListener

    private lateinit var topAnimatorListener: TopAnimatorListener

    /**
     * Stays -1 until a positive content height is read; once it is set, updateListHeight does
     * nothing.
     */
    private var listHeight = -1

    /**
     * Shared by the load state observers of all three view models.
     */
    private var listState = ListState.None

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_topics_info_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Both this and onResume start the category fetch, so the screen loads whether it becomes
     * visible through a visibility hint or a resume. The view models are set in onViewCreated,
     * which runs before the fragment is resumed, so the isResumed check keeps the fetch from
     * running before they exist.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        updateListHeight()
        if (isResumed && isVisibleToUser) {
            // Reloads unless the user is coming back from a detail screen; isFirstLoad forces the
            // load anyway, for example when the first chain failed and left the skeleton up.
            if (!isReturningFromDetail || isFirstLoad) {
                searchCondition.page = 1
                listState = ListState.Category
                // Its observer binds the categories and then starts the topics list fetch, so this
                // one call reloads both.
                topicsViewModel.fetchTopicsCategoryList()
            }
        }
        // Cleared even when the screen is not visible, so the skip applies only to the first
        // visibility change or resume after returning.
        isReturningFromDetail = false
    }

    /**
     * Same reload rule as setUserVisibleHint; updateListHeight runs first so the list height is
     * fixed before data arrives.
     */
    override fun onResume() {
        super.onResume()
        updateListHeight()
        if (!isFragmentHidden() && isAdded) {
            if (!isReturningFromDetail || isFirstLoad) {
                // 話題一覧画面表示時にカテゴリ・ブックマーク一覧を取得
                searchCondition.page = 1
                listState = ListState.Category
                topicsViewModel.fetchTopicsCategoryList()
            }
        }
        isReturningFromDetail = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews creates the adapters and topAnimatorListener that the observers below use, so
        // it has to come first.
        setupViews()
        showSkeletons()
        // View models and their observers are created only once per fragment instance. The
        // observers follow the fragment, not its view, so a new view keeps them. All three
        // route load states to handleViewAction through the shared listState.
        if (!::topicsViewModel.isInitialized) {
            topicsViewModel = TopicsViewModel.fromFragment(this).apply {
                // Runs for every new category list, including the refresh after a bookmark change,
                // and always follows with a topics list fetch under the updated searchCondition.
                categoryList.observe(this@TopicsInfoListFragment) { list ->
                    bindCategories(list)
                    // カテゴリ登録後にリスト取得を実行
                    listState = ListState.TopicsList
                    topicsViewModel.fetchTopicsList(searchCondition)
                }
                observeTopicsList(this@TopicsInfoListFragment) { list ->
                    val page = searchCondition.page

                    // page is read before the MultiSection branch sets it to null, so a first
                    // MultiSection response with page 1 still goes to showSections below.
                    val displayType = TopicsList.DisplayType.fromCode(list.displayType)

                    if (displayType == TopicsList.DisplayType.MultiSection) {
                        // セクション表示時、以降のページング不可にする
                        // null にするとセクションモードでスクロールしても追加取得しないのでリスナの処理が変更になる
                        searchCondition.page = null
                    }
                    if (isTopRefreshing) {
                        // 引っ張りアニメーション中はリスト更新を遅らせる
                        topAnimatorListener.pendingPage = page
                        topAnimatorListener.pendingList = list
                        return@observeTopicsList
                    }
                    // Example: page 2 from a bottom pull appends the first section's topics, page
                    // null after a footer tap appends them to the section that sectionCode names,
                    // and page 1 replaces every section.
                    if (page == null || page != 1) {
                        list.section[0].let {
                            showTopics(it.sectionCode, it.topics)
                        }
                    } else {
                        showSections(list.displayType, list.section)
                    }
                    // Only the first call adds the scroll listener; later calls do nothing.
                    attachScrollListener()
                    // バッジを非表示にする
                    rootActivity().hideTabBadge(3)
                }
                // The returned hashtags open TopicsFilterFragment with the current free-text tag
                // and selected tags; its result comes back to onActivityResult under 2001.
                observeHashTagList(this@TopicsInfoListFragment) { list ->
                    rootActivity().showCoverFragment(
                        TopicsFilterFragment.newInstance(
                            this@TopicsInfoListFragment,
                            2001,
                            list,
                            searchCondition.inputTag,
                            searchCondition.tagList ?: emptyList()
                        )
                    )
                }
                // Second step of the topic-open chain: the first value of the pair is the topic id
                // whose bookmark info is fetched next.
                observeReadFlags(this@TopicsInfoListFragment) { pair ->
                    listState = ListState.GetBookmark
                    fetchBookmarkInfo(pair.first)
                }
                // A null bookmark ends the chain without opening a screen and drops the held URL.
                observeBookmarkInfo(this@TopicsInfoListFragment) { info ->
                    val bookmark = info.bookmark
                    if (bookmark == null) {
                        pendingUrl = null
                    } else {
                        // リアクションを取得する
                        listState = ListState.GetReaction
                        fetchTopicsReaction(bookmark.topicsId, bookmark)
                    }
                }
                // Last step of the chain: the detail screen opens only when the reaction info
                // carries an isReaction value, and either way the chain's state is cleared here.
                topicsReaction.observe(this@TopicsInfoListFragment) { pair ->
                    val bookmark = pair.first
                    pair.second.info?.isReaction?.let {
                        // 話題詳細画面へ遷移
                        openTopicDetail(
                            pendingUrl,
                            bookmark.topicsId,
                            bookmark.isBookmark,
                            bookmark.isCardHolding,
                            bookmark.originatorId,
                            it
                        )
                    }
                    listState = ListState.None
                    pendingUrl = null
                }
                // All three load state observers hand non-null states to the same handler;
                // listState, not the sending view model, decides which step a state belongs to.
                observeLoadStateInFragment(this@TopicsInfoListFragment) { state ->
                    state?.let {
                        handleViewAction(it)
                    }
                }
            }
        }
        if (!::modalViewModel.isInitialized) {
            modalViewModel = ModalViewModel.fromFragment(this).apply {
                observeModalInfo(this@TopicsInfoListFragment) { info ->
                    if (info == null) {
                        return@observeModalInfo
                    }
                    clearModalInfo()
                    info.modal?.let {
                        // The dialog's result comes back to onActivityResult under 2003, where a
                        // Notice or Topics choice starts its own chain.
                        rootActivity().showCoverFragment(
                            ModalDialogFragment.newInstance(
                                this@TopicsInfoListFragment,
                                2003,
                                it,
                                GetModalInfoApi.CallerType.TOPICS
                            ),
                            null,
                            null
                        )
                    }
                }
                observeLoadStateInFragment(this@TopicsInfoListFragment) { state ->
                    state?.let {
                        handleViewAction(it)
                    }
                }
            }
        }
        if (!::serviceInfoDetailViewModel.isInitialized) {
            serviceInfoDetailViewModel = ServiceInfoDetailViewModel.getInstanceFromFragment(this).apply {
                // Opens the notice detail screen once its data arrives; the id comes from the
                // noticeId field set when the modal choice was handled, not from the data.
                observeNoticeDetailFragment(this@TopicsInfoListFragment) { data ->
                    val (detail, _) = data
                    // Keeps the next resume from reloading the list when the notice screen closes.
                    isReturningFromDetail = true
                    ServiceInfoDetailActivity.start(
                        requireContext(),
                        noticeId,
                        detail,
                        ReadTriggerType.Modal
                    )
                    requireActivity().overridePendingTransition(
                        R.anim.activity_slide_in_top,
                        R.anim.activity_no_animation_out
                    )
                }
                observeLoadStateInFragment(this@TopicsInfoListFragment) { state ->
                    state?.let {
                        handleViewAction(it)
                    }
                }
            }
        }
    }

    override fun hideProgress() {
        super.hideProgress()
        // On the first load, hiding progress swaps the skeletons for the real views, and
        // updateLoadingState also decides whether the first load counts as done.
        if (isAdded && isFirstLoad) {
            updateLoadingState()
        } else if (isTopRefreshing) {
            // A repeatCount of 0 with a pending list means the list waits for the first loop.
            // isTopRefreshing and the overlay are left as they are, and onAnimationRepeat clears
            // them when it shows the pending list.
            if (topAnimatorListener.repeatCount == 0 && topAnimatorListener.pendingList != null) {
                // アニメーションは中断せず次回の終端処理で処理する
                listState = ListState.None
                return
            }
            // In every other case the parked list is dropped, because the new data either was
            // shown already or never came, and the pull views are put back.
            isTopRefreshing = false
            topAnimatorListener.pendingList = null
            resetPullViews()
        } else if (isBottomRefreshing) {
            isBottomRefreshing = false
            resetPullViews()
        }
        // Every path except the early return above ends the current step.
        listState = ListState.None
        requireView().findViewById<View>(R.id.loadingOverlay).visibility = View.GONE
    }

    /**
     * Back is consumed whenever the root activity has no back stack, but it goes home only when no
     * request is running; while a step is in flight the press does nothing.
     */
    override fun onBackPressed(): Boolean {
        if (!isAdded) {
            return false
        }
        if (rootActivity().hasBackStack()) {
            return false
        }
        // 話題一覧フラグメントの場合ホーム画面表示
        if (listState == ListState.None) {
            expandHeader()
            rootActivity().showHome()
        }
        return true
    }

    /**
     * Handles a dialog's positive button by the argument the dialog was opened with. Each code is
     * built with concatValues, so 408 and 33 join to "40833" and parse as 40833. Any other
     * argument goes to the base class.
     */
    override fun onPositiveClick(arg: Int): Boolean {
        return when (arg) {
            String.concatValues(408, 33).toInt() -> {
                listState = ListState.TopicsList
                topicsViewModel.fetchTopicsList(searchCondition)
                true
            }
            String.concatValues(408, 37).toInt() -> {
                listState = ListState.Modal
                modalViewModel.loadModalInfo(GetModalInfoApi.CallerType.TOPICS)
                true
            }
            // Repeats the request only while a notice id is still held; pendingIds is cleared
            // after every success, so after one the click falls through and returns false.
            String.concatValues(408, 9).toInt() -> {
                pendingIds.noticeId?.let {
                    listState = ListState.NoticeDetail
                    serviceInfoDetailViewModel.getNoticeDetail(it, ReadTriggerType.Modal)
                    return true
                }
                false
            }
            String.concatValues(408, 34).toInt() -> {
                listState = ListState.HashTag
                topicsViewModel.fetchHashTagInfo(null)
                true
            }
            else -> {
                super.onPositiveClick(arg)
            }
        }
    }

    // null 以外の値を連結して文字列にする
    private fun String.Companion.concatValues(vararg values: Any?): String =
        StringBuilder().apply {
            // Null values are skipped rather than written out, so concatValues(408, null, 9) gives
            // "4089".
            for (value in values) {
                if (value != null) {
                    append(value)
                }
            }
        }.toString()

    /**
     * Maps one load state to the overlay, the next request or an error, using listState to know
     * which request the state belongs to.
     */
    private fun handleViewAction(state: LoadState) {
        when (state) {
            is LoadState.Idle -> {}
            is LoadState.Loading -> {
                // These steps run in the background of a tap or modal flow and show no overlay.
                // Every other state covers the screen until hideProgress hides it.
                if (listState == ListState.HashTag ||
                    listState == ListState.ReadTopics ||
                    listState == ListState.GetBookmark ||
                    listState == ListState.NoticeDetail
                ) {
                    // オーバーレイを表示しない
                    rootActivity().hideProgress()
                } else {
                    requireView().findViewById<View>(R.id.loadingOverlay).visibility = View.VISIBLE
                }
            }
            is LoadState.Success -> {
                // Category and ReadTopics return without hideProgress because their observers start
                // the next request (topics list, bookmark info). The shared listState must stay
                // set until that chain ends.
                when (listState) {
                    ListState.Category -> {
                        // 正常終了
                        return
                    }
                    ListState.ReadTopics -> {
                        // 正常終了
                        return
                    }
                    ListState.TopicsList -> {
                        if (isFirstLoad) {
                            // 初回読み込み時はモーダル情報を取得する
                            listState = ListState.Modal
                            modalViewModel.loadModalInfo(GetModalInfoApi.CallerType.TOPICS)
                            return
                        }
                        // カテゴリのスケルトン表示を解除
                        showCategorySkeleton = false
                        requireView().findViewById<ConstraintLayout>(R.id.categoryLayout).visibility = View.GONE
                    }
                    ListState.Modal -> {
                        // カテゴリのスケルトン表示を解除
                        showCategorySkeleton = false
                        requireView().findViewById<ConstraintLayout>(R.id.categoryLayout).visibility = View.GONE
                    }
                    else -> {
                        null
                    }
                }
                hideProgress()
                pendingIds.clear()
            }
            is LoadState.LoadFailure -> {
                // A failure during the first load keeps the category skeleton up, so
                // updateLoadingState does not mark the first load as done.
                if (isFirstLoad) {
                    showCategorySkeleton = true
                }
                when (listState) {
                    // When the read flag update fails for a held topic, the chain still goes on to
                    // bookmark info so the topic can open; without a held topic id it falls
                    // through to the error.
                    ListState.ReadTopics -> {
                        pendingIds.topicId?.let {
                            listState = ListState.GetBookmark
                            topicsViewModel.fetchBookmarkInfo(it)
                            return
                        }
                    }
                    else -> {
                        null
                    }
                }
                hideProgress()
                showError(state.cause)
            }
        }
    }

    /**
     * Called from hideProgress only during the first load. It drops both skeletons and shows the
     * real list. After a failure it puts up a still category skeleton and leaves isFirstLoad true,
     * so the next visit repeats the whole chain; otherwise it ends the first load and shows the
     * empty layout when no topics came.
     */
    private fun updateLoadingState() {
        categorySkeleton?.hide()
        categorySkeleton = null
        topicsSkeleton?.hide()
        topicsSkeleton = null
        requireView().findViewById<RecyclerView>(R.id.topicsRecyclerView).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.topicsSkeletonView).visibility = View.GONE
        if (showCategorySkeleton) {
            requireView().findViewById<ConstraintLayout>(R.id.categoryLayout).visibility = View.VISIBLE
            val rvCategory = requireView().findViewById<RecyclerView>(R.id.categoryRecyclerView)
            categorySkeleton = Skeleton.bind(rvCategory).adapter(rvCategory.adapter)
                .layout(R.layout.category_list_item_skeleton).shimmer(false).build()
        } else {
            isFirstLoad = false
            if (topicsAdapter.itemCount == 0) {
                requireView().findViewById<ConstraintLayout>(R.id.categoryLayout).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.emptyLayout).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Undoes a pull: each attached item view gets its translationY back to 0, and both animations
     * stop and hide.
     */
    private fun resetPullViews() {
        // 引っ張りオブジェクトを非表示にして位置をリセット
        val rvTopics = requireView().findViewById<RecyclerView>(R.id.topicsRecyclerView)
        for (i in 0 until rvTopics.childCount) {
            rvTopics.getChildViewHolder(rvTopics.getChildAt(i)).itemView.translationY = 0f
        }
        // スプリングアニメーションを再度初期化
        requireView().findViewById<LottieAnimationView>(R.id.topPullAnimationView).apply {
            cancelAnimation()
            visibility = View.INVISIBLE
        }
        requireView().findViewById<LottieAnimationView>(R.id.bottomPullAnimationView).apply {
            cancelAnimation()
            visibility = View.INVISIBLE
        }
    }

    /**
     * Builds the horizontal category bar. Bookmark and category taps rewrite searchCondition to
     * page 1 of the chosen list with no section; the two modes exclude each other, so one sets
     * isBookmark and clears categoryId and the other does the reverse.
     */
    private fun setupCategoryList() {
        categoryAdapter =
            TopicsCategoryAdapter(null).apply {
                setActionListener(object : TopicsCategoryAdapter.OnCategoryActionListener {
                    override fun onHashTagClick() {
                        listState = ListState.HashTag
                        topicsViewModel.fetchHashTagInfo(null)
                    }

                    override fun onBookmarkClick() {
                        AnalyticsLogger.trackTopicsBookmarkTap()
                        searchCondition.apply {
                            this.isBookmark = true
                            this.categoryId = null
                            this.page = 1
                            this.sectionCode = null
                        }
                        listState = ListState.TopicsList
                        topicsViewModel.fetchTopicsList(searchCondition)
                        expandHeader()
                        // タブバー表示
                        rootActivity().animateTabBarVisibility(true)
                    }

                    override fun onCategoryClick(category: TopicsCategoryList.Category) {
                        searchCondition.apply {
                            this.isBookmark = null
                            this.categoryId = category.id
                            this.page = 1
                            this.sectionCode = null
                        }
                        listState = ListState.TopicsList
                        topicsViewModel.fetchTopicsList(searchCondition)
                        expandHeader()
                        // タブバー表示
                        rootActivity().animateTabBarVisibility(true)
                    }
                })
            }
        val rvCategory = requireView().findViewById<RecyclerView>(R.id.categoryRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = categoryAdapter
            // Keeps a second spacing decoration from stacking if setup runs again on the same
            // view.
            if (itemDecorationCount == 0) {
                addItemDecoration(LeadingSpacingDecoration(R.dimen.margin_8dp))
            }
            isFocusable = false
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Builds the topics grid and an empty skeleton grid beside it. The adapter's topic listener
     * starts the open chain, its footer tap fetches more of one section, and its spring listener
     * mirrors the spring position into both pull animations.
     */
    private fun setupTopicsList() {
        topicsAdapter = TopicsAdapter(sections = null, showSpaceItem = true).apply {
            setTopicListener(object : TopicsAdapter.OnTopicActionListener {
                // A footer tap turns paging off and asks for more of that one section; because
                // page is null, the list observer appends the response.
                override fun onFooterClick(sectionCode: Int) {
                    searchCondition.apply {
                        this.page = null
                        this.sectionCode = sectionCode
                    }
                    topicsViewModel.fetchTopicsList(searchCondition)
                }

                // Starts the open chain with ReadTopics; the URL and id are kept because the later
                // steps only receive ids and bookmark data.
                override fun onTopicClick(topic: TopicsList.Topic) {
                    pendingUrl = topic.url
                    listState = ListState.ReadTopics
                    pendingIds.topicId = topic.id
                    // 既読フラグの更新
                    topicsViewModel.updateTopicsReadFlag(
                        topic.id,
                        ReadTriggerType.DiscoveryTopics,
                        null
                    )
                }
            })
            setScrollListener(object : TopicsAdapter.OnSpringListener {
                // Called while the adapter's spring runs; the distance is divided by each pull
                // height, so 100px against a 200px pull shows progress 0.5.
                override fun onSpringUpdate(value: Float) {
                    this@TopicsInfoListFragment.view?.findViewById<LottieAnimationView>(R.id.topPullAnimationView)?.apply {
                        progress = abs(value) / topPullHeight
                    }
                    this@TopicsInfoListFragment.view?.findViewById<LottieAnimationView>(R.id.bottomPullAnimationView)?.apply {
                        progress = abs(value) / bottomPullHeight
                    }
                }

                // Once the spring stops, both animations are hidden and rewound.
                override fun onEnd() {
                    this@TopicsInfoListFragment.view?.findViewById<LottieAnimationView>(R.id.topPullAnimationView)?.apply {
                        cancelAnimation()
                        visibility = View.INVISIBLE
                        progress = 0f
                    }
                    this@TopicsInfoListFragment.view?.findViewById<LottieAnimationView>(R.id.bottomPullAnimationView)?.apply {
                        cancelAnimation()
                        visibility = View.INVISIBLE
                        progress = 0f
                    }
                }
            })
        }
        val rvTopics = requireView().findViewById<RecyclerView>(R.id.topicsRecyclerView).apply {
            layoutManager = object : StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
                override fun scrollVerticallyBy(
                    dy: Int,
                    recycler: RecyclerView.Recycler?,
                    state: RecyclerView.State?
                ): Int {
                    // super returns the distance actually scrolled; whatever is left over is the
                    // part the list could not use because it sits at an edge.
                    val remain = super.scrollVerticallyBy(dy, recycler, state)
                    // Example: dy -30 at the very top scrolls 0, so moveValue is -30 and a top
                    // pull arms; dy 30 with 10 pixels left scrolls 10, so moveValue is 20 and a
                    // bottom pull arms if paging is on.
                    val moveValue = dy - remain
                    // An empty list never arms a pull.
                    if (topicsAdapter.itemCount > 0) {
                        when {
                            moveValue < 0 -> {
                                // 上にスクロールしている
                                isTopPullActive = true
                            }
                            moveValue > 0 -> {
                                if (searchCondition.page != null) {
                                    // 下にスクロールしている
                                    isBottomPullActive = true
                                }
                            }
                            else -> {
                                // 動作なし
                            }
                        }
                    }
                    return remain
                }
            }
            adapter = topicsAdapter
            isFocusable = false
            // topicsItemDecoration is assigned only while the view has no decoration yet, and
            // updateItemDecoration relies on it being set.
            if (itemDecorationCount == 0) {
                topicsItemDecoration = CardSpacingDecoration()
                addItemDecoration(topicsItemDecoration)
            }
        }

        // Holds the topics skeleton. Its adapter has no items and is only handed to Skeleton.bind
        // in showSkeletons; the decoration spaces the first two cards as in a SingleSection list.
        val rvSkeleton = requireView().findViewById<RecyclerView>(R.id.topicsSkeletonView).apply {
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            adapter = object : RecyclerView.Adapter<SkeletonViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkeletonViewHolder {
                    val itemView = View(requireContext())
                    return SkeletonViewHolder(itemView)
                }

                override fun onBindViewHolder(holder: SkeletonViewHolder, position: Int) {
                }

                override fun getItemCount(): Int {
                    return 0
                }
            }
            isFocusable = false
            if (itemDecorationCount == 0) {
                addItemDecoration(
                    CardSpacingDecoration().apply {
                        setItems(
                            listOf(
                                CardSpacingDecoration.Item(0, CardSpacingDecoration.Type.TopWithoutSection),
                                CardSpacingDecoration.Item(1, CardSpacingDecoration.Type.TopWithoutSection)
                            )
                        )
                    }
                )
            }
        }
    }

    private fun setupViews() {
        requireView().findViewById<ConstraintLayout>(R.id.headerLayout)
            .setPadding(0, rootActivity().bottomPadding, 0, 0)
        setupCategoryList()
        setupTopicsList()
        requireView().findViewById<FilterHashTagView>(R.id.filterHashTagView).apply {
            setOnFilterChangeListener(object : FilterHashTagView.OnFilterChangeListener {
                // Clears the free-text tag if it matches and removes the tag from the list,
                // setting the list to null once it is empty so hasFilterTags can turn false. The
                // list then reloads from page 1, and the tag bar hides when no tags remain.
                override fun onTagRemoved(tagName: String) {
                    searchCondition.apply {
                        inputTag?.let {
                            if (it == tagName) {
                                this.inputTag = null
                            }
                        }
                        tagList?.let {
                            it.remove(tagName)
                            if (it.size == 0) {
                                this.tagList = null
                            }
                        }
                        this.page = 1
                        this.sectionCode = null
                    }
                    categoryAdapter.updateFilterState(searchCondition.hasFilterTags())
                    requireView().findViewById<FilterHashTagView>(R.id.filterHashTagView).visibility =
                        if (searchCondition.hasFilterTags()) View.VISIBLE else View.GONE
                    listState = ListState.TopicsList
                    topicsViewModel.fetchTopicsList(searchCondition)
                }
            })
        }
        if (!::headerOffsetListener.isInitialized) {
            // Created once and added to each new view. verticalOffset goes negative as the app bar
            // collapses; after subtracting the height of headerTopView, a positive result means
            // the header has scrolled past that view. Example: a 120px headerTopView and an offset
            // of -150 give 30, so the floating filter shows.
            headerOffsetListener = AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                // ヘッダの高さを引く
                val offset = abs(verticalOffset) - requireView().findViewById<View>(R.id.headerTopView).height
                // ヘッダがフルスクリーンのときフローティングフィルターを非表示にする
                requireView().findViewById<View>(R.id.floatingFilterView).let { floatingFilter ->
                    floatingFilter.visibility = if (offset > 0) View.VISIBLE else View.GONE
                }
            }
        }
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
            .addOnOffsetChangedListener(headerOffsetListener)
        // Created once per fragment, so lastY and offset outlive a recreated view; offset is the
        // running pull distance, positive when pulled down and negative when pulled up.
        if (!::topicsTouchListener.isInitialized) {
            topicsTouchListener = object : RecyclerView.SimpleOnItemTouchListener() {
                private var lastY = 0f
                private var offset = 0f

                override fun onInterceptTouchEvent(view: RecyclerView, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // A new touch disarms both pulls; only the layout manager arms them
                            // again during this gesture.
                            isHeaderShown = true
                            isTopPullActive = false
                            isBottomPullActive = false
                        }
                        MotionEvent.ACTION_UP -> {
                            isTopPullActive = false
                            isBottomPullActive = false
                            isHeaderShown = false
                            requireView().findViewById<LottieAnimationView>(R.id.topPullAnimationView).let {
                                // A release past 0.9 of the top pull height plays the refresh
                                // animation and reloads from page 1, and the new list waits for
                                // the animation to loop in TopAnimatorListener. The top pull is
                                // checked first, so if both animations show progress only the top
                                // one acts.
                                if (it.progress > 0.9f) {
                                    // 上部スクロールデータ取得
                                    offset = 0f
                                    it.playAnimation()
                                    searchCondition.apply {
                                        this.page = 1
                                        this.sectionCode = null
                                    }
                                    isTopRefreshing = true
                                    listState = ListState.TopicsList
                                    topicsViewModel.fetchTopicsList(searchCondition)
                                } else {
                                    requireView().findViewById<LottieAnimationView>(R.id.bottomPullAnimationView)
                                        .let { bottomAnimation ->
                                            if (bottomAnimation.progress > 0.9f) {
                                                // 下部スクロールデータ取得
                                                offset = 0f
                                                bottomAnimation.playAnimation()
                                                searchCondition.apply {
                                                    // Example: page 1 becomes 2 and page 2 becomes 3; a
                                                    // null page counts as 1 and becomes 2, though the
                                                    // layout manager does not arm a bottom pull while
                                                    // page is null.
                                                    this.page = (page ?: 1) + 1
                                                }
                                                isBottomRefreshing = true
                                                listState = ListState.TopicsList
                                                topicsViewModel.fetchTopicsList(searchCondition)
                                            } else {
                                                // 実行されない場合設定を戻す
                                                settle()
                                                offset = 0f
                                            }
                                        }
                                }
                            }
                        }
                        MotionEvent.ACTION_MOVE -> {
                            when {
                                // Each move adds only the change since the previous event. The top
                                // pull wins when both flags are set.
                                isTopPullActive -> moveBy(ScrollDirection.Top, event.y - lastY)
                                isBottomPullActive -> moveBy(ScrollDirection.Bottom, event.y - lastY)
                            }
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            isHeaderShown = false
                        }
                    }
                    // Recorded for every action, DOWN included, so the first move is measured from
                    // the touch point.
                    lastY = event.y
                    return super.onInterceptTouchEvent(view, event)
                }

                // Shows the pull animation at the offset from before this move, then stops if the
                // move would pass the pull height. Example: with a top height of 200, an offset of
                // 190 and a value of 20 give 210, so progress shows 0.95 while the offset and
                // items stay put; a release then reloads, since 0.95 is above 0.9.
                private fun moveBy(direction: ScrollDirection, value: Float) {
                    val afterOffset = offset + value
                    when (direction) {
                        ScrollDirection.Top -> {
                            requireView().findViewById<LottieAnimationView>(R.id.topPullAnimationView)?.apply {
                                visibility = View.VISIBLE
                                progress = offset / topPullHeight
                            }
                            if (afterOffset > topPullHeight) {
                                // 引っ張り範囲を超えている場合、offset は更新しない
                                return
                            }
                        }
                        ScrollDirection.Bottom -> {
                            requireView().findViewById<LottieAnimationView>(R.id.bottomPullAnimationView)?.apply {
                                visibility = View.VISIBLE
                                progress = abs(offset) / bottomPullHeight
                            }
                            if (abs(afterOffset) > bottomPullHeight) {
                                // 引っ張り範囲を超えている場合、offset は更新しない
                                return
                            }
                        }
                    }
                    // Within range the offset grows, and any running adapter spring is stopped
                    // before the items are moved by hand.
                    offset += value
                    requireView().findViewById<RecyclerView>(R.id.topicsRecyclerView).let { rvTopics ->
                        (rvTopics.adapter as? TopicsAdapter)?.cancelAnimation()

                        // Every attached card shifts by the same amount, so the grid moves as one;
                        // resetPullViews or the spring brings the cards back.
                        for (i in 0 until rvTopics.childCount) {
                            requireView().findViewById<RecyclerView>(R.id.topicsRecyclerView)
                                .getChildViewHolder(rvTopics.getChildAt(i)).itemView.let {
                                    // アイテムを移動させる
                                    it.translationY = it.translationY + value
                                }
                        }
                    }
                }

                // For a release below the threshold, the adapter springs the items back from the
                // current offset, and onSpringUpdate and onEnd follow that spring in the
                // animations.
                private fun settle() {
                    (requireView().findViewById<RecyclerView>(R.id.topicsRecyclerView).adapter as? TopicsAdapter)?.let {
                        // スプリングアニメーション
                        it.setSpringPosition(offset)
                    }
                }
            }
        }
        // Each new view gets the same listener objects added here.
        requireView().findViewById<RecyclerView>(R.id.topicsRecyclerView).addOnItemTouchListener(topicsTouchListener)

        // A single instance keeps repeatCount and the parked list across views.
        if (!::topAnimatorListener.isInitialized) {
            topAnimatorListener = TopAnimatorListener()
        }
        requireView().findViewById<LottieAnimationView>(R.id.topPullAnimationView)
            .addAnimatorListener(topAnimatorListener)

        // Retry reloads the current search with whatever page and section searchCondition holds.
        requireView().findViewById<TextView>(R.id.retryButton).setOnClickListener {
            rootActivity().hideProgress()

            listState = ListState.TopicsList
            topicsViewModel.fetchTopicsList(searchCondition)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun attachScrollListener() {
        // Built and added only on the first call; later list results reuse it.
        if (!::topicsListScrollListener.isInitialized) {
            topicsListScrollListener = object : RecyclerView.OnScrollListener() {
                private var scrollThreshold = 0

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // With no filter tags, the floating filter shows whenever the list is scrolled
                    // away from its top.
                    if (!searchCondition.hasFilterTags()) {
                        // フィルターが設定されていないときはフローティングフィルターを表示
                        requireView().findViewById<View>(R.id.floatingFilterView).let { floatingFilter ->
                            floatingFilter.visibility = if (recyclerView.canScrollVertically(-1)) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        }
                    }
                    if (!isHeaderShown) {
                        return
                    }

                    // scrollThreshold stays 0, so the tab bar shows while the finger drags the
                    // list back toward its top (dy below 0) and hides otherwise.
                    rootActivity().animateTabBarVisibility(dy < scrollThreshold)
                }
            }
            // 画面で管理するスクロールリスナを遅らせる
            Handler(Looper.getMainLooper()).postDelayed({
                // The view may be gone after the 500 ms wait, in which case nothing is added.
                view?.findViewById<RecyclerView>(R.id.topicsRecyclerView)?.addOnScrollListener(topicsListScrollListener)
            }, 500)
        }
    }

    private fun bindCategories(list: TopicsCategoryList) {
        categoryAdapter.updateCategories(list.categories, list.hasBookmark)
        requireView().findViewById<RecyclerView>(R.id.categoryRecyclerView).layoutManager?.scrollToPosition(0)

        if (!list.hasBookmark) {
            // ブックマークがない場合 NULL にする
            searchCondition.isBookmark = null
        }
        // With neither bookmark nor category chosen, the category with the smallest sortNo is
        // selected, or 0 when there are none. Example: sortNo 3 for id 7 and sortNo 1 for id 4
        // selects 4.
        if (searchCondition.categoryId == null && searchCondition.isBookmark == null) {
            searchCondition.categoryId = list.categories.minByOrNull { it.sortNo }?.id ?: 0
        }
        categoryAdapter.updateSelection(searchCondition.isBookmark, searchCondition.categoryId)
    }

    /**
     * Replaces every section, as for page 1 or a pull refresh.
     */
    private fun showSections(displayType: Int, sections: List<TopicsList.Section>?) {
        topicsAdapter.updateSections(displayType, sections)
        updateItemDecoration()
        // Jumps to the top only when some section has topics.
        sections?.firstOrNull { !it.topics.isNullOrEmpty() }?.let {
            requireView().findViewById<RecyclerView>(R.id.topicsRecyclerView).layoutManager?.scrollToPosition(0)
        }
        updateEmptyView()

    }

    /**
     * Adds one section's topics for a later page or a section footer; the adapter's positions
     * change, so the spacing is rebuilt.
     */
    private fun showTopics(sectionCode: Int?, topics: List<TopicsList.Topic>?) {
        topicsAdapter.appendTopics(sectionCode, topics)
        updateItemDecoration()
        // リストが変更されているのでエンプティ表示を更新
        updateEmptyView()
    }

    /**
     * Rebuilds the spacing from the adapter's current layout. SingleSection marks positions 0 and
     * 1 as top cards, one per column; MultiSection marks each header and footer position; any
     * other type gets no special spacing.
     */
    private fun updateItemDecoration() {
        val items = mutableListOf<CardSpacingDecoration.Item>()
        when (topicsAdapter.displayType) {
            TopicsList.DisplayType.SingleSection -> {
                items.add(CardSpacingDecoration.Item(0, CardSpacingDecoration.Type.TopWithoutSection))
                items.add(CardSpacingDecoration.Item(1, CardSpacingDecoration.Type.TopWithoutSection))
            }
            TopicsList.DisplayType.MultiSection -> {
                for (it in topicsAdapter.headerPositions) {
                    items.add(CardSpacingDecoration.Item(it, CardSpacingDecoration.Type.Header))
                }
                for (it in topicsAdapter.footerPositions) {
                    items.add(CardSpacingDecoration.Item(it, CardSpacingDecoration.Type.Footer))
                }
            }
            else -> {
            }
        }
        topicsItemDecoration.setItems(items)
    }

    private fun expandHeader() {
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true, true)
    }

    /**
     * Example: a content height of 1800 and a minimum header of 200 give the list 1600. Until the
     * activity reports a positive height, each call tries again.
     */
    private fun updateListHeight() {
        if (listHeight > 0) {
            return
        }
        (activity as? RootActivity)?.getContentHeight()?.let { height ->
            if (height > 0) {
                listHeight = height
                requireView().findViewById<RecyclerView>(R.id.topicsRecyclerView).layoutParams.apply {
                    this.height = height - minHeaderHeight
                }
            }
        }

    }

    /**
     * Only on the first load: the category and topic skeletons are bound, and the real list stays
     * invisible but keeps its space until updateLoadingState swaps them.
     */
    private fun showSkeletons() {
        if (isFirstLoad) {
            val rvCategory = requireView().findViewById<RecyclerView>(R.id.categoryRecyclerView)
            categorySkeleton = Skeleton.bind(rvCategory).adapter(rvCategory.adapter)
                .layout(R.layout.category_list_item_skeleton).build()
            val rvTopics = requireView().findViewById<RecyclerView>(R.id.topicsSkeletonView)
            topicsSkeleton = Skeleton.bind(rvTopics).adapter(rvTopics.adapter)
                .layout(R.layout.topic_list_item_skeleton).build()
            requireView().findViewById<RecyclerView>(R.id.topicsRecyclerView).visibility = View.INVISIBLE
        }
    }

    /**
     * Opens the topic detail screen for a result under 2002, and marks the return so the list does
     * not reload on resume.
     */
    private fun openTopicDetail(
        url: String?,
        topicsId: Int,
        isBookmark: Boolean,
        isCardHolding: Boolean,
        originatorId: Int?,
        isReaction: Boolean
    ) {
        isReturningFromDetail = true
        startActivityForResult(
            TopicsDetailRootActivity.buildIntent(
                requireContext(), url, topicsId, isBookmark, isCardHolding, originatorId, isReaction
            ),
            2002
        )
        requireActivity().overridePendingTransition(
            R.anim.activity_slide_in_top,
            R.anim.activity_no_animation_out
        )
    }

    /**
     * During the first load an empty result leaves the empty layout alone; updateLoadingState
     * shows it when the first load ends.
     */
    private fun updateEmptyView() {
        if (topicsAdapter.itemCount == 0) {
            if (!isFirstLoad) {
                requireView().findViewById<ConstraintLayout>(R.id.emptyLayout).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.emptyLayout).visibility = View.GONE
        }
    }

    /**
     * Applies results from TopicsFilterFragment (2001), the topic detail screen (2002, compared
     * after masking with requestCodeMask) and the modal dialog (2003); any other code changes
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == 2001 -> {
                if (resultCode != Activity.RESULT_OK) {
                    return
                }
                // フィルタ設定を反映
                data?.getStringExtra("inputHashTag").let { inputTag ->
                    data?.getSerializableExtra("hashTagList").let {
                        @Suppress("UNCHECKED_CAST")
                        val tagList = it as? List<String>
                        // The search changes only when either extra is present; even with neither,
                        // the header expands and the tag bar is refreshed from the current
                        // condition.
                        if (inputTag != null || tagList != null) {
                            searchCondition.apply {
                                this.inputTag = inputTag
                                this.tagList = tagList?.toMutableList()
                                this.page = 1
                                this.sectionCode = null
                            }
                            listState = ListState.TopicsList
                            topicsViewModel.fetchTopicsList(searchCondition)
                            // 話題一覧のカテゴリの表示更新
                            categoryAdapter.updateFilterState(searchCondition.hasFilterTags())
                            rootActivity().animateTabBarVisibility(true)
                        }
                        expandHeader()
                        // ＃タグ表示欄を更新
                        requireView().findViewById<FilterHashTagView>(R.id.filterHashTagView).apply {
                            when {
                                searchCondition.hasFilterTags() -> {
                                    // The bar lists the free-text tag first, then the selected
                                    // tags: input a with the list [b] shows a, then b.
                                    setFilterHashTags((tagList?.toMutableList() ?: mutableListOf()).apply {
                                        if (!inputTag.isNullOrEmpty()) {
                                            add(0, inputTag)
                                        }
                                    })
                                    visibility = View.VISIBLE
                                }
                                else -> {
                                    visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            }
            (requestCodeMask() and requestCode) == 2002 -> {
                if (resultCode != Activity.RESULT_OK) {
                    return // リストの更新なし
                }
                data ?: return
                // PUSH を反映
                var pushType = false
                // A hashTagPush extra replaces every filter with that one tag and starts again
                // from page 1.
                if (data.hasExtra("hashTagPush")) {
                    pushType = true
                    data.getStringExtra("hashTagPush")!!.let { inputTag ->
                        searchCondition.apply {
                            this.page = 1
                            this.sectionCode = null
                            this.inputTag = inputTag
                            this.tagList = null
                        }
                        categoryAdapter.updateFilterState(true)
                        expandHeader()
                        requireView().findViewById<FilterHashTagView>(R.id.filterHashTagView).apply {
                            setFilterHashTags(listOf(inputTag))
                            visibility = View.VISIBLE
                        }
                    }
                }
                // A bookmark change reloads the categories, whose observer then fetches the list
                // with the updated condition, so a pushed tag still applies through that chain;
                // without a bookmark change the list is fetched directly.
                if (data.getBooleanExtra("bookmarkStateChange", false)) {
                    // カテゴリ一覧とブックマーク数の更新
                    listState = ListState.Category
                    topicsViewModel.fetchTopicsCategoryList()
                } else if (pushType) {
                    // フィルタリングの再実行
                    listState = ListState.TopicsList
                    topicsViewModel.fetchTopicsList(searchCondition)
                }
            }
            requestCode == 2003 -> {
                if (resultCode != Activity.RESULT_OK) {
                    return
                }
                if (data == null || !data.hasExtra("keyModalInfo")) {
                    return
                }
                // From API 33 the typed overload is used, and older versions cast the untyped
                // result; a missing or mistyped value ends here.
                @Suppress("DEPRECATION")
                val modal = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    data.getSerializableExtra(
                        "keyModalInfo",
                        ModalInfo.Modal::class.java
                    )
                } else {
                    data.getSerializableExtra("keyModalInfo") as? ModalInfo.Modal
                } ?: return
                // Notice starts the notice detail request and keeps the link id both for the
                // detail screen and for a repeat from onPositiveClick; Topics starts the same
                // chain as a topic tap but with the Modal trigger; other types do nothing.
                when (ModalInfo.Modal.Type.getType(modal.type)) {
                    ModalInfo.Modal.Type.Notice -> {
                        listState = ListState.NoticeDetail
                        noticeId = modal.linkId
                        pendingIds.noticeId = modal.linkId
                        serviceInfoDetailViewModel.getNoticeDetail(modal.linkId, ReadTriggerType.Modal)
                    }
                    ModalInfo.Modal.Type.Topics -> {
                        pendingUrl = modal.url
                        pendingIds.topicId = modal.linkId
                        listState = ListState.ReadTopics
                        topicsViewModel.updateTopicsReadFlag(modal.linkId, ReadTriggerType.Modal, null)
                    }
                    else -> return
                }
            }
            else -> {
            }
        }
    }

    /**
     * Holder for the empty skeleton adapter; it never binds anything.
     */
    private class SkeletonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Listens to the top pull animation and shows the list that the observer parked during a top
     * refresh once the animation loops, so the list changes at the end of a loop rather than
     * mid-play.
     */
    private inner class TopAnimatorListener : Animator.AnimatorListener {

        /**
         * Loops finished since the last start; hideProgress leaves the parked list for a loop only
         * while this is 0.
         */
        var repeatCount = 0

        /**
         * Page the parked list was fetched for; it chooses append or replace just as the observer
         * does.
         */
        var pendingPage: Int? = null

        var pendingList: TopicsList? = null

        override fun onAnimationRepeat(animation: Animator) {
            repeatCount++
            val page = pendingPage
            // Only the first loop after data arrives acts, since pendingList is cleared here; it
            // also ends the top refresh and hides the overlay that hideProgress left up.
            pendingList?.let {
                pendingList = null
                isTopRefreshing = false
                resetPullViews()
                // ローディングを解除
                requireView().findViewById<View>(R.id.loadingOverlay).visibility = View.GONE
                // 表示データを変更
                if (page == null || page != 1) {
                    it.section[0].let { section ->
                        showTopics(section.sectionCode, section.topics)
                    }
                } else {
                    showSections(it.displayType, it.section)
                }
            }
        }

        override fun onAnimationCancel(animation: Animator) {
            // unused
        }

        override fun onAnimationEnd(animation: Animator) {
            // unused
        }

        /**
         * A restart resets the counter that hideProgress checks to decide whether to wait for a loop
         * end.
         */
        override fun onAnimationStart(animation: Animator) {
            repeatCount = 0
        }

    }

    /**
     * Ids held across the steps of a load chain; handleViewAction clears them all after any
     * success.
     */
    private inner class PendingIds {

        var lastLinkId: Int? = null

        /**
         * Set on a topic tap or a Topics modal; read when the read flag update fails.
         */
        var topicId: Int? = null

        /**
         * Set for a Notice modal; read by onPositiveClick.
         */
        var noticeId: Int? = null

        fun clear() {
            lastLinkId = null
            topicId = null
            noticeId = null
        }

    }

}
