/*
 * Shows retained reward histories in a RecyclerView, with a shimmer skeleton while loading and
 * separate empty and error layouts. onViewCreated sets up observers on a RewardViewModel, installs
 * the list adapter, shows the skeleton and requests the histories. Loaded items reach the adapter
 * through retainedHistories. State pairs from requestState for the RetainedHistory request switch
 * between the skeleton, the list and the error layout. historyState, read by showStatusLayout,
 * decides whether the empty or error layout may appear.
 */
package app.velvevo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.RewardHistoryAdapter
import app.analytics.GachaAction
import skeleton.SkeletonBuilder
import skeleton.SkeletonScreen
import app.viewmodel.BaseViewModel.LoadState
import app.viewmodel.RewardViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.RetainedRewardHistoryList

/**
 * 交換済みリスト一覧画面
 */
class RewardHistoryFragment : RewardBaseFragment() {

    companion object Factory {
        fun newInstance(): RewardHistoryFragment = RewardHistoryFragment()
    }

    /**
     * Set in observeViewModel; reading it before onViewCreated has run throws.
     */
    private lateinit var rewardViewModel: RewardViewModel
    /**
     * Holds at most one skeleton, since showSkeleton clears the list before adding one.
     */
    private val skeletons = mutableListOf<SkeletonScreen>()
    // The last history request state seen here: the view model's is cleared as it arrives.
    private var historyState: LoadState? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_reward_history_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order matters: rewardViewModel must be set before the fetch, and the adapter must be
        // installed before showSkeleton wraps it.
        observeViewModel()
        setupRewardList()

        showSkeleton()
        rewardViewModel.fetchRetainedHistories()
    }

    /**
     * Hides the empty and error layouts and lays a skeleton over the list, built around its
     * current adapter; loading=true leaves the visibility of the list, caption and icon unchanged.
     */
    private fun showSkeleton() {
        clearSkeletons(true)
        requireView().findViewById<LinearLayout>(ViewIds.reward_history_error_layout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.reward_history_empty_layout).visibility = View.GONE

        val rewardHistoryList = requireView().findViewById<RecyclerView>(ViewIds.reward_history_recycler_View)
        skeletons.add(SkeletonBuilder.shimmerBuilder
                .load(rewardHistoryList)
                .adapter(rewardHistoryList.adapter)
                .layout(R.layout.item_reward_history_skeleton)
                .build())
    }

    /**
     * Hides and drops every skeleton. Unless loading, it also makes the list, caption and icon
     * visible again, undoing showStatusLayout.
     */
    private fun clearSkeletons(loading: Boolean = false) {
        for (skeleton in skeletons) skeleton.hide()
        skeletons.clear()

        if (loading) return

        requireView().findViewById<RecyclerView>(ViewIds.reward_history_recycler_View).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.reward_history_caption).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(ViewIds.reward_history_icon).visibility = View.VISIBLE
    }

    private fun setupRewardList() {
        val rewardHistoryList = requireView().findViewById<RecyclerView>(ViewIds.reward_history_recycler_View)
        val adapter = RewardHistoryAdapter()
        // A row tap only asks the view model for that row's detail by its retainedRewardId.
        adapter.setListener(object : RewardHistoryAdapter.OnRewardHistoryClickListener {
            override fun onItemClick(item: RetainedRewardHistoryList.RetainedRewardHistory) {
                val historyId = item.retainedRewardId
                rewardViewModel.fetchRetainedRewardDetail(historyId)
            }
        })
        rewardHistoryList.adapter = adapter

        requireView().findViewById<TextView>(ViewIds.reward_history_retry_button)
                .setOnClickListener { onRetryClicked(it) }
    }

    /**
     * Retry repeats the initial load: the skeleton first, then a new history request.
     */
    private fun onRetryClicked(view: View) {
        showSkeleton()
        rewardViewModel.fetchRetainedHistories()
    }

    private fun observeViewModel() {
        // The view model is created against the hosting activity; each observer is bound to the
        // view lifecycle, so callbacks stop with the view.
        rewardViewModel = RewardViewModel.FACTORY.create(requireActivity())
        rewardViewModel.retainedHistories.observe(viewLifecycleOwner) { onHistoryLoaded(it) }
        // Any non-null rewardUse value triggers a fresh history fetch; its contents are not read.
        rewardViewModel.rewardUse.observe(viewLifecycleOwner) { onRefreshRequested(rewardViewModel, it) }
        rewardViewModel.requestState.observe(viewLifecycleOwner) { onRewardStateChanged(it) }
    }

    private fun onHistoryLoaded(rewardHistories: List<RetainedRewardHistoryList.RetainedRewardHistory>?) {
        if (rewardHistories == null) return

        val rewardHistoryList = requireView().findViewById<RecyclerView>(ViewIds.reward_history_recycler_View)
        val rewardHistoryAdapter = rewardHistoryList.adapter
        if (rewardHistoryAdapter is RewardHistoryAdapter) {
            rewardHistoryAdapter.setItems(rewardHistories)
        }

        // An empty list shows the empty layout only if historyState is already set and not
        // Loading. For example, items that arrive while historyState is still null show nothing.
        if (rewardHistories.isEmpty()) {
            showStatusLayout(true)
        }
    }

    private fun onRefreshRequested(rewardViewModel: RewardViewModel, rewardUse: Pair<Int, GachaAction>?) {
        if (rewardUse == null) return

        rewardViewModel.fetchRetainedHistories()
    }

    private fun onRewardStateChanged(requestState: Pair<RewardViewModel.RequestType, LoadState>?) {
        if (requestState == null) return

        val (requestType, loadState) = requestState
        // Only the RetainedHistory request is handled. Its state is stored before the view model's
        // copy is cleared, so showStatusLayout can still read it.
        if (requestType == RewardViewModel.RequestType.RetainedHistory) {
            historyState = loadState
            rewardViewModel.clearRequestState()

            // Success removes the skeleton and restores the list; a LoadFailure shows the error
            // layout.
            when (loadState) {
                LoadState.Idle -> {}
                LoadState.Loading -> { showSkeleton() }
                LoadState.Success -> { clearSkeletons() }
                is LoadState.LoadFailure -> { showStatusLayout() }
            }
        }
    }

    private fun showStatusLayout(notfound: Boolean = false) {
        // Does nothing until a history state is known, or while it is Loading.
        val loadState = historyState ?: return
        if (loadState == LoadState.Loading) return

        requireView().findViewById<RecyclerView>(ViewIds.reward_history_recycler_View).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.reward_history_caption).visibility = View.GONE
        requireView().findViewById<ImageView>(ViewIds.reward_history_icon).visibility = View.GONE
        // notfound picks the empty layout, otherwise the error layout; clearSkeletons undoes the
        // hiding above.
        if (notfound) {
            requireView().findViewById<LinearLayout>(ViewIds.reward_history_empty_layout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.reward_history_error_layout).visibility = View.VISIBLE
        }
    }
}
