/*
 * Shows the user's retained rewards as a list, with a shimmer skeleton while loading, an empty
 * state, an error state with a retry button, and a sort-order picker. On view creation it wires
 * the views and shows the skeleton. It then subscribes to RewardViewModel live data and asks for
 * the list. The requestState observer switches between the skeleton, the list and the error view,
 * while retainedRewardItems fills the adapter. Tapping an item asks the view model for its detail,
 * and the detail observer logs analytics before pushing the detail page.
 */
package app.velvevo

import app.adapter.RetainedRewardAdapter
import app.adapter.ShimmerSkeletonAdapter
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsLogger
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.activity.RewardRootActivity
import jp.co.selvibex.wespo.model.data.RetainedRewardList
import app.viewmodel.BaseViewModel
import app.viewmodel.RewardViewModel

class RetainedRewardListFragment : RewardBaseFragment() {
    companion object {
        fun newInstance(): RetainedRewardListFragment = RetainedRewardListFragment()
    }

    /**
     * Assigned only in observeViewModel, so any use before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rewardViewModel: RewardViewModel

    private fun observeViewModel() {
        // Every observer is bound to viewLifecycleOwner, so it is removed when the view is
        // destroyed and added once again when the view is recreated.
        rewardViewModel = RewardViewModel.FACTORY.create(requireActivity()).apply {
            // Any non-null rewardUse value triggers a new fetch of the retained list, and null
            // values are ignored.
            rewardUse.observe(viewLifecycleOwner, { useCouponPair ->
                if (useCouponPair == null) return@observe
                    fetchRetainedRewardList()
            })

            order.observe(viewLifecycleOwner, { sortOrder ->
                requireView().findViewById<TextView>(ViewIds.reward_retained_sort_order).text = getString(sortOrder.stringResId)
            })

            retainedRewardItems.observe(viewLifecycleOwner, {
                (requireView().findViewById<RecyclerView>(ViewIds.reward_retained_list).adapter as? RetainedRewardAdapter)?.setItems(it)
                // The empty layout appears only when the delivered list has zero items.
                requireView().findViewById<LinearLayout>(ViewIds.reward_retained_empty_layout).visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            })

            retainedRewardDetail.observe(viewLifecycleOwner, {
                if (it == null) return@observe
                // Only the Retained and History page types log analytics, but every non-null
                // detail still pushes the detail page.
                when(rewardViewModel.pageType.value) {
                    RewardRootActivity.PageType.Retained -> {
                        AnalyticsLogger.syncCouponListAsync(it.rewardId)
                    }
                    RewardRootActivity.PageType.History -> {
                        AnalyticsLogger.trackOpenUsedRewardDetail()
                    }
                    else -> {}
                }
                pushPage(RewardRootActivity.PageType.RetainedDetail)
            })

            requestState.observe(viewLifecycleOwner, { pair ->
                if (pair == null) return@observe
                val requestType = pair.first
                val state = pair.second

                // States of other request types are ignored here: Loading shows the skeleton,
                // Success reveals the list and LoadFailure shows the error layout.
                if (requestType == RewardViewModel.RequestType.RetainedRewardList) {
                    when {
                        state == BaseViewModel.LoadState.Loading -> showLoading()
                        state == BaseViewModel.LoadState.Success -> resetList(false)
                        state is BaseViewModel.LoadState.LoadFailure -> showError()
                    }
                }
            })
        }
    }

    private fun showError() {
        // The reset stops the shimmer and hides the skeleton, but it also makes the list visible,
        // so the list is hidden again two lines below.
        resetList(false)
        requireView().findViewById<RecyclerView>(ViewIds.reward_retained_skeleton_list).visibility = View.GONE
        requireView().findViewById<RecyclerView>(ViewIds.reward_retained_list).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.reward_retained_error_layout).visibility = View.VISIBLE
    }

    private fun showLoading() {
        // Passing true hides the skeleton and returns early, and the skeleton is switched back on
        // at the end of this method.
        resetList(true)
        requireView().findViewById<LinearLayout>(ViewIds.reward_retained_empty_layout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.reward_retained_error_layout).visibility = View.GONE
        requireView().findViewById<RecyclerView>(ViewIds.reward_retained_list).visibility = View.GONE
        requireView().findViewById<RecyclerView>(ViewIds.reward_retained_skeleton_list).apply {
            visibility = View.VISIBLE
            (adapter as? ShimmerSkeletonAdapter)?.showSkeleton()
        }
    }

    private fun showSortDialog() {
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_single_choice)
        val order = RewardViewModel.RetainedSortOrder.values()
        val currentOrder = rewardViewModel.order.value
        // Stays at the first entry when the current order is null or matches no value.
        var currentOrderIndex = 0

        order.forEachIndexed { index, value ->
            adapter.add(getString(value.stringResId))
            if (value == currentOrder) {
                currentOrderIndex = index
            }
        }

        // Picking an entry passes the new order to the view model and closes the dialog, and the
        // label changes through the order observer; cancelling leaves the order as it was.
        AlertDialog.Builder(requireContext())
            .setTitle(null)
            .setSingleChoiceItems(adapter, currentOrderIndex) { dialog, which ->
                rewardViewModel.selectOrder(order[which])
                dialog.dismiss()
            }
            .setCancelable(true)
            .create()
            .show()
    }


    /**
     * With true, only the skeleton is hidden; with false, the real list is also made visible. The
     * empty and error layouts are left unchanged in both cases.
     */
    private fun resetList(isLoading: Boolean) {
        requireView().findViewById<RecyclerView>(ViewIds.reward_retained_skeleton_list).apply {
            (adapter as? ShimmerSkeletonAdapter)?.hideSkeleton()
            visibility = View.GONE
        }
        when (isLoading) {
            true -> return
            false -> requireView().findViewById<RecyclerView>(ViewIds.reward_retained_list).visibility = View.VISIBLE
        }
    }
    private fun setupViews() {
        // Setting a listener makes the root clickable, so taps on it are consumed instead of
        // reaching views underneath.
        requireView().findViewById<ConstraintLayout>(ViewIds.reward_retained_root_layout).setOnClickListener {
            // NOP.
        }
        requireView().findViewById<ConstraintLayout>(ViewIds.reward_retained_sort_button).setOnClickListener {
            showSortDialog()
        }

        requireView().findViewById<RecyclerView>(ViewIds.reward_retained_skeleton_list).apply {
            adapter = ShimmerSkeletonAdapter()
            // The guard stops repeated setup of the same RecyclerView from stacking spacing
            // decorations.
            if (itemDecorationCount == 0) {
                addItemDecoration(RetainedRewardAdapter.RetainedRewardSpacingDecoration())
            }
        }

        requireView().findViewById<RecyclerView>(ViewIds.reward_retained_list).apply {
            adapter = RetainedRewardAdapter().apply {
                listener = object : RetainedRewardAdapter.OnRetainedRewardClickListener {
                    override fun onItemClick(item: RetainedRewardList.RetainedRewardItem) {
                        rewardViewModel.fetchRetainedRewardDetail(item.retainedRewardId)
                    }
                }
            }
            if (itemDecorationCount == 0) {
                addItemDecoration(RetainedRewardAdapter.RetainedRewardSpacingDecoration())
            }
        }
        requireView().findViewById<TextView>(ViewIds.reward_retained_retry_button).apply {
            // The skeleton is shown immediately, before the Loading state arrives from the view
            // model.
            setOnClickListener {
                showLoading()
                rewardViewModel.fetchRetainedRewardList()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reward_retained_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        showLoading()

        // Must run before the fetch because it is what assigns rewardViewModel.
        observeViewModel()
        rewardViewModel.fetchRetainedRewardList()
    }
}
