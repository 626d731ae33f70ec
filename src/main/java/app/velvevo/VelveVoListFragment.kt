/*
 * Shows the exchange reward list with the user's available coin amount, loading skeletons, an
 * empty or failure message, and a retry button. onViewCreated sets up the adapter and buttons,
 * shows skeletons, and subscribes to RewardViewModel before calling fetchDummyUserState. Each
 * isDummyUser emission requests the list. requestState for the list request then switches between
 * skeleton, content and failure views. exchangeRewardList fills the coin amount and adapter, and
 * exchangeRewardDetail pushes the detail page. pendingSkeletons is the state that showSkeleton and
 * clearSkeletons share, so a new load replaces the old skeletons instead of adding more.
 */
package app.velvevo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.adapter.VelveVoAdapter
import app.analytics.AnalyticsLogger
import skeleton.Skeleton
import skeleton.SkeletonScreen
import app.viewmodel.BaseViewModel.LoadState
import app.viewmodel.RewardViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.activity.RewardRootActivity
import jp.co.selvibex.wespo.model.data.ExchangeRewardDetail
import jp.co.selvibex.wespo.model.data.ExchangeRewardList
import jp.co.selvibex.wespo.view.RewardPointView
import kotlin.Pair

/**
 * 交換リスト表示
 * */
class VelveVoListFragment : RewardBaseFragment() {

    /**
     * Assigned only at the end of observeViewModel, so reading it earlier throws
     * UninitializedPropertyAccessException; the click listeners read it only after onViewCreated
     * has run.
     */
    private lateinit var rewardViewModel: RewardViewModel

    /**
     * Skeletons currently showing. clearSkeletons hides and empties this list, so each load
     * shows at most one coin skeleton and one list skeleton.
     */
    private val pendingSkeletons = mutableListOf<SkeletonScreen>()

    // 交換一覧ののカードタップで交換詳細画面へ移動
    private fun openExchangeDetail(viewModel: RewardViewModel, item: ExchangeRewardDetail?) {
        // A null detail does nothing: nothing is logged and no page is pushed.
        if (item == null) return
        // The reward id is logged before the page change is requested.
        AnalyticsLogger.syncCouponDetailAsync(item.rewardId)
        viewModel.pushPage(RewardRootActivity.PageType.ExchangeDetail)
    }

    // 状態変更ハンドル
    private fun onRewardStateChanged(state: Pair<RewardViewModel.RequestType, LoadState>) {
        val requestType = state.first
        val loadState = state.second
        // States for other requests, such as the detail fetch, are ignored so they never touch the
        // list's skeletons or message.
        if (requestType != RewardViewModel.RequestType.ExchangeRewardList) {
            return
        }
        // The else branch leaves the views unchanged for any other LoadState.
        when (loadState) {
            LoadState.Loading -> {
                showSkeleton()
            }
            LoadState.Success -> {
                // Success only removes the skeletons and shows the coin layout again; the rows
                // themselves arrive through the exchangeRewardList observer.
                clearSkeletons(false)
            }
            is LoadState.LoadFailure -> {
                showLoadFailed()
            }
            else -> {
            }
        }
    }

    // 交換一覧データが無い場合
    private fun showEmptyState() {
        // Uses the same message layout as showLoadFailed, but with the empty image and text, and
        // the retry button hidden.
        requireView().findViewById<LinearLayout>(ViewIds.reward_exchange_message_layout).visibility =
            View.VISIBLE
        requireView().findViewById<ImageView>(ViewIds.reward_exchange_message_image)
            .setImageResource(R.drawable.ic_rewards_nonvoucher)
        requireView().findViewById<TextView>(ViewIds.reward_exchange_message_text).text =
            getString(R.string.reward_exchange_empty)
        requireView().findViewById<TextView>(ViewIds.reward_exchange_retry_button).visibility =
            View.GONE
    }

    // ロード失敗時の処理
    private fun showLoadFailed() {
        // Clearing with false first makes the coin layout visible again, so the message appears
        // next to real content rather than a shimmer.
        clearSkeletons(false)
        requireView().findViewById<LinearLayout>(ViewIds.reward_exchange_message_layout).visibility =
            View.VISIBLE
        requireView().findViewById<ImageView>(ViewIds.reward_exchange_message_image)
            .setImageResource(R.drawable.ic_load_error)
        requireView().findViewById<TextView>(ViewIds.reward_exchange_message_text).text =
            getString(R.string.load_failed)
        requireView().findViewById<TextView>(ViewIds.reward_exchange_retry_button).visibility =
            View.VISIBLE
    }

    // skeleton 表示処理
    private fun showSkeleton() {
        // Passing true hides and drops earlier skeletons but keeps the coin layout hidden.
        // Repeated calls, such as onViewCreated followed by a Loading state, therefore show one
        // pair of skeletons, not two.
        clearSkeletons(true)
        requireView().findViewById<ConstraintLayout>(ViewIds.reward_available_coin_layout).visibility =
            View.INVISIBLE
        requireView().findViewById<View>(ViewIds.reward_available_coin_skeleton).visibility =
            View.VISIBLE
        // Hides any empty or failure message left over from an earlier load.
        requireView().findViewById<LinearLayout>(ViewIds.reward_exchange_message_layout).visibility =
            View.GONE

        pendingSkeletons.add(
            Skeleton
                .forView(requireView().findViewById(ViewIds.reward_available_coin_skeleton))
                .layout(R.layout.skeleton_reward_available_coin)
                .color(R.color.yellowLoadingShimmer)
                .show()
        )

        // The list skeleton is given the adapter that setupViews installed, so setupViews has to
        // run before the first showSkeleton.
        val recyclerView = requireView()
            .findViewById<RecyclerView>(ViewIds.reward_exchange_recycler_view)
        // Draws 10 placeholder rows over the RecyclerView.
        pendingSkeletons.add(
            Skeleton
                .forRecyclerView(recyclerView)
                .adapter(recyclerView.adapter)
                .layout(R.layout.skeleton_item_reward_exchange)
                .itemCount(10)
                .dynamicItems(true)
                .show()
        )
    }

    // Skeleton 閉じ　＆　画面表示
    private fun clearSkeletons(loading: Boolean) {
        pendingSkeletons.forEach {
            it.hide()
        }
        pendingSkeletons.clear()
        // During loading the method stops here, leaving the coin layout INVISIBLE under the coin
        // skeleton.
        if (loading) return

        requireView().findViewById<ConstraintLayout>(ViewIds.reward_available_coin_layout).visibility =
            View.VISIBLE
        requireView().findViewById<View>(ViewIds.reward_available_coin_skeleton).visibility =
            View.INVISIBLE
    }

    // 画面初期化
    private fun setupViews() {
        // テスト用のリロードボタン押下時
        requireView().findViewById<TextView>(ViewIds.reward_exchange_reload_button).setOnClickListener {
            // Delegates to onReloadClick, which only calls markDummyUser.
            onReloadClick(it)
        }

        // 交換一覧表示
        requireView().findViewById<RecyclerView>(ViewIds.reward_exchange_recycler_view)
            .also { recyclerView ->
                recyclerView.adapter =
                    VelveVoAdapter().apply {
                        // 交換一覧クーポンタップ時に詳細ARPI取得
                        setListener(object : VelveVoAdapter.OnRewardClickListener {
                            override fun onRewardClick(item: ExchangeRewardList.ExchangeRewardItem) {
                                rewardViewModel.getVelveVoDetail(item.masterRewardId)
                            }
                        })
                    }
            }

        // ロードリトライボタン
        requireView().findViewById<TextView>(ViewIds.reward_exchange_retry_button).apply {
            // Retry starts the same chain that onViewCreated starts.
            setOnClickListener { onRetryClick(it) }
        }
    }

    // テスト用のリロードボタン動作
    private fun onReloadClick(view: View) {
        rewardViewModel.markDummyUser()
    }

    // ロードリトライボタン動作
    private fun onRetryClick(view: View) {
        // The skeleton appears at once, before any state arrives, then the dummy-state fetch leads
        // to the list request again.
        showSkeleton()
        rewardViewModel.fetchDummyUserState()
    }

    // ViewModel更新（ダミーでUI要素切り替え、交換一覧読込＋状態監視）
    private fun observeViewModel() {
        val viewModel =
            RewardViewModel.FACTORY.create(requireRewardRootActivity()).apply {
                // Every emission toggles the dummy layout and requests the list again, so the list
                // is reloaded each time this value changes.
                isDummyUser.observe(viewLifecycleOwner) { isDummy ->
                    requireView().findViewById<ConstraintLayout>(ViewIds.reward_exchange_dummy_layout)
                        .visibility = if (isDummy) View.VISIBLE else View.GONE

                    // 交換一覧読込
                    getVelveVoList()
                }

                // 交換一覧 監視
                exchangeRewardList.observe(viewLifecycleOwner) {
                    // 利用可能コイン更新
                    requireView().findViewById<RewardPointView>(ViewIds.reward_exchange_available_coin_amount)
                        .setPoint(it.availableCoinAmount)

                    // 交換一覧データ無し発生時
                    if (it.exchangeRewardsList.isEmpty()) {
                        // The empty message is shown, but setItems below still runs with the empty
                        // list; the next showSkeleton hides the message.
                        showEmptyState()
                    }

                    // 交換一覧設定
                    (requireView().findViewById<RecyclerView>(ViewIds.reward_exchange_recycler_view).adapter
                            as? VelveVoAdapter)
                        ?.setItems(it.exchangeRewardsList)
                }

                // 交換詳細データ完了時
                exchangeRewardDetail.observe(viewLifecycleOwner) {
                    // this is the view model inside apply, passed along so openExchangeDetail can
                    // push the page.
                    openExchangeDetail(this, it)
                }

                requestState.observe(viewLifecycleOwner) {
                    onRewardStateChanged(it)
                }

                // The observers use viewLifecycleOwner, so their callbacks stop when the view is
                // destroyed.
                rewardViewModel = this
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(
            R.layout.fragment_reward_exchange_list,
            container,
            false
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the adapter must exist before showSkeleton, and observeViewModel must
        // assign rewardViewModel before fetchDummyUserState is called.
        setupViews()
        showSkeleton()
        observeViewModel()
        rewardViewModel.fetchDummyUserState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance() =
            VelveVoListFragment()
    }
}
