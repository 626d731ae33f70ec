/*
 * A settings screen where the user reorders a list of SC entries by dragging and each new order is
 * sent to the coupon list view model. The list arrives through fragment arguments written by
 * newInstance and goes to the adapter. A drag starts only when the adapter reports it through the
 * listener's onStartDrag. onMove reorders the adapter as the row passes others, and clearView
 * sends the adapter's full list to the view model once the gesture ends. The view model's loading
 * state for that update shows and hides the progress indicator.
 */
package serviceinfo

import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CouponScSettingAdapter
import app.analytics.AnalyticsLogger
import app.analytics.FragmentArgumentDelegate
import app.decoration.SectionDividerDecoration
import app.viewmodel.BaseViewModel.LoadState
import app.viewmodel.CouponListViewModel
import java.io.Serializable
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.ScList

class CouponScSettingsFragment : BaseFragment() {
    private lateinit var couponListViewModel: CouponListViewModel
    /**
     * newInstance stores the list under the key "scSettings", the same name as the property below.
     */
    private val scSettingsDelegate = FragmentArgumentDelegate<List<ScList.SC>>()
    private val scSettings by scSettingsDelegate

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_coupon_sc_setting, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs before setupViews because the listeners set up there call couponListViewModel,
        // a lateinit that is only assigned here.
        observeViewModel()

        setupViews()
    }

    /**
     * The screen is popped and then true is returned in every case, so this fragment always
     * consumes the back press.
     */
    override fun shouldInterceptBack() =
        navigateBack().let { true }

    override fun isBackCallbackEnabled(): Boolean = true

    /**
     * 戻るボタンが押された時のナビゲーション処理
     */
    private fun navigateBack() {
        parentFragmentManager.popBackStack()
    }

    private fun setupViews() {
        val view = requireView()

        val closeImageView: ImageView = view.findViewById(ViewIds.closeButton)
        closeImageView.setOnClickListener { navigateBack() }

        val scSettingsView: RecyclerView = view.findViewById(ViewIds.scSettingsList)
        // Drag directions are only up and down, and the swipe flags are 0, so rows can be
        // reordered but never swiped away.
        val callback = ScSwipeCallback(scSettingsView, ItemTouchHelper.UP or ItemTouchHelper.DOWN)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(scSettingsView)

        scSettingsView.layoutManager = LinearLayoutManager(requireContext())

        CouponScSettingAdapter().also {
            it.setListener(ScSettingsListener(itemTouchHelper))
            it.setCoupons(scSettings)
        }.also {
            scSettingsView.adapter = it
        }

        scSettingsView.addItemDecoration(SectionDividerDecoration(R.dimen.stroke_width_1dp))
    }

    private inner class ScSettingsListener(
        private val touchHelper: ItemTouchHelper
    ) : CouponScSettingAdapter.CouponListener {
        override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
            touchHelper.startDrag(viewHolder)
        }

        override fun onOrderChanged(coupons: List<ScList.SC>) {
            couponListViewModel.updateCouponSettings(coupons)
        }
    }

    private fun observeViewModel() {
        // The observer skips null states and clears each state before handling it.
        CouponListViewModel.getInstance(requireActivity()).also { viewModel ->
            viewModel.loadingState.observe(viewLifecycleOwner) {
                it ?: return@observe
                couponListViewModel.clearLoadingState()
                handleCouponEvent(it)
            }
        }.also {
            couponListViewModel = it
        }
    }

    private fun handleCouponEvent(state: CouponListViewModel.CouponLoadingState) {
        // Only the UpdateCouponSettings loading type is handled. A failure hides the progress
        // indicator, just as success does. Any other state leaves the progress indicator as it is.
        if (state.loadingType == CouponListViewModel.CouponLoadingType.UpdateCouponSettings) {
            when (state.state) {
                LoadState.Loading -> showProgress()
                LoadState.Success -> hideProgress()
                is LoadState.LoadFailure -> hideProgress()
                else -> {}
            }
        }
    }

    companion object {
        fun newInstance(scSettings: List<ScList.SC>): CouponScSettingsFragment = CouponScSettingsFragment().apply {
            arguments = Bundle().apply { putSerializable("scSettings", scSettings as Serializable) }
        }
    }

    private inner class ScSwipeCallback(
        private val recyclerView: RecyclerView,
        dragDirs: Int
    ) : ItemTouchHelper.SimpleCallback(dragDirs, 0) {
        /**
         * Long-press dragging is turned off, so a drag starts only through touchHelper.startDrag
         * in ScSettingsListener.
         */
        override fun isLongPressDragEnabled(): Boolean = false

        /**
         * The move is applied only to the adapter each time the row passes another one. Returning
         * true tells ItemTouchHelper that the swap was accepted. The order is saved once in
         * clearView, not on each swap.
         */
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            (this.recyclerView.adapter as? CouponScSettingAdapter)?.moveCoupon(
                viewHolder.adapterPosition,
                target.adapterPosition
            )
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        /**
         * This runs when a drag gesture ends, even if the order is unchanged. It logs the sort
         * event and then sends the adapter's whole current list.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)

            AnalyticsLogger.trackCouponDisplaySortSetting()

            (this.recyclerView.adapter as? CouponScSettingAdapter)?.coupons?.let { coupons ->
                couponListViewModel.updateCouponSettings(coupons)
            }
        }

        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            // While the user is actively dragging, the row is raised by the shadow elevation
            // dimension. When the row is released, it returns to zero.
            if (isCurrentlyActive) {
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    val elevation = this.recyclerView.resources.getDimension(R.dimen.elevation_button_shadow_2)

                    viewHolder.itemView.translationZ = elevation
                }
            } else {
                // Set back to default.
                viewHolder.itemView.translationZ = 0f
            }
        }
    }
}
