/*
 * Shows a paged list of deposit variations for a chosen month, backed by the LiveData in
 * RewardViewModel. On view creation, the list, month field and retry button are set up, then
 * view-model observers are registered and fetchEarliestYearMonth is called. Each new ribbonMonth
 * value triggers getRibbonHistory, and the resulting histories are pushed into
 * DepositVariationAdapter. Further pages load through a pull at the bottom of the list. The layout
 * manager detects the overscroll and sets the shared pulling flag. The touch listener then drags
 * the rows and drives the Lottie progress, and requests the next page on release. The requestState
 * observer later resets the pull and the adapter's loading display.
 */
package jp.co.selvibex.wespo.fragment.reward

import app.adapter.DepositVariationAdapter
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.velvevo.RewardBaseFragment
import com.airbnb.lottie.LottieAnimationView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MILLISECOND
import java.util.Calendar.MINUTE
import java.util.Calendar.MONTH
import java.util.Calendar.SECOND
import java.util.Calendar.YEAR
import java.util.Date
import java.util.Locale
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.view.ValidationEditText
import kotlin.math.abs
import app.util.Logger
import app.viewmodel.BaseViewModel.LoadState
import app.viewmodel.RewardViewModel

class DepositVariationListFragment : RewardBaseFragment() {

    companion object {
        fun newInstance() = DepositVariationListFragment()
    }

    /**
     * Drag distance in pixels that fills the pull animation: progress = |drag| / threshold. With a
     * 100px threshold, a 45px drag gives progress 0.45.
     */
    private val pullThreshold: Float by lazy {
        resources.getDimension(R.dimen.height_ribbon_deposit_variation_pull)
    }
    /**
     * Any part of dy that super could not consume means the list is already at its bottom edge.
     * For example, dy=30 with scrolled=10 leaves remainingDy=20, which starts a pull.
     */
    private val linearLayoutManager: PagingLayoutManager by lazy {
        object : PagingLayoutManager(requireContext()) {
            override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
                val scrolled = super.scrollVerticallyBy(dy, recycler, state)
                // Without more pages a pull never starts.
                if (!hasMore) return scrolled

                val remainingDy = dy - scrolled
                // The check below also passes when requestState itself is null. A pull starts only
                // while no request type is recorded.
                val requestState = rewardViewModel.requestState.value

                // 通信中でなく、下方向にこれ以上スクロールできないとき
                if (requestState?.first == null && remainingDy > 0) {
                    pulling = true
                }

                return scrolled
            }
        }
    }
    /**
     * Watches touches to drive the pull. It returns the default result, so it never intercepts
     * events from the list.
     */
    private val pullGestureListener = object : RecyclerView.SimpleOnItemTouchListener() {
        private var lastY = 0f
        private var dragging = false
        // Total finger travel since the current pull began; it is reset on UP and CANCEL.
        private var accumulatedDelta = 0f

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            when (e.action) {
                MotionEvent.ACTION_UP -> {
                    // Releasing past 90% of the animation plays it to completion and requests the
                    // next page. The RibbonHistory Success or LoadFailure branch then resets it. A
                    // shorter pull snaps the rows back at once.
                    if (pulling) {
                        pulling = false
                        dragging = false

                        val pull = requireView().findViewById<LottieAnimationView>(R.id.deposit_variation_animation_view)
                        if (pull.progress > 0.9f) {
                            pull.playAnimation()
                            rewardViewModel.incrementRibbonPage()
                        } else {
                            resetPullAnimation(rv)
                        }
                    }
                    accumulatedDelta = 0f
                }
                MotionEvent.ACTION_CANCEL -> {
                    if (pulling) {
                        pulling = false
                        dragging = false

                        resetPullAnimation(rv)
                    }
                    accumulatedDelta = 0f
                }
                // A new gesture clears any old pull; only the layout manager can set pulling
                // again.
                MotionEvent.ACTION_DOWN -> {
                    dragging = true
                    pulling = false
                }
                // e.y - lastY is the step since the previous event, because lastY is updated after
                // every action.
                MotionEvent.ACTION_MOVE -> {
                    if (pulling) {
                        movePull(rv, e.y - lastY)
                    }
                }
            }

            lastY = e.y
            return super.onInterceptTouchEvent(rv, e)
        }

        // Moving the finger up gives negative deltas, so abs is used for progress and for the
        // limit. The progress is set before the limit check. For example, with a 100px threshold,
        // accumulated -95 and step -10, progress becomes 1.05 and the method returns without
        // moving anything.
        private fun movePull(rv: RecyclerView, deltaY: Float) {
            val newDelta = accumulatedDelta + deltaY

            // プルインジケーターのアニメーションを更新
            val pull = requireView().findViewById<LottieAnimationView>(R.id.deposit_variation_animation_view)
            pull.visibility = View.VISIBLE
            pull.progress = abs(newDelta) / pullThreshold

            if (abs(newDelta) > pullThreshold) {
                // これ以上は動かさない
                return
            }

            accumulatedDelta += deltaY

            // Shifts every attached row by the step so that the list follows the finger.
            // resetPullAnimation later zeroes this translation.
            val childCount = rv.childCount
            for (i in 0 until childCount) {
                try {
                    val childView = rv.getChildViewHolder(rv.getChildAt(i)).itemView
                    childView.translationY += deltaY
                } catch (e: IllegalArgumentException) {
                    Logger.error(e)
                }
            }
        }
    }

    /**
     * Shared by the layout manager, which sets it, and the touch listener, which reads and clears
     * it.
     */
    private var pulling: Boolean = false
    /**
     * Assigned only at the end of observeViewModel. The scroll, touch, retry and picker code all
     * read it, so it must be set before any of them run.
     */
    private lateinit var rewardViewModel: RewardViewModel

    private fun clearAdapterLoading() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.deposit_variation_recycler_view)
        (recyclerView.adapter as? DepositVariationAdapter)?.unfreeze()
    }

    private fun setupViews() {
        // 表示・入力対象年月
        val monthInputView = requireView().findViewById<ValidationEditText>(R.id.target_month_edit_text)
        with(monthInputView) {
            // Text is never typed. Both focus and click open the month picker, and the field is
            // filled from selectedMonth.
            disableInput()
            onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                updateFocusColor(v, hasFocus)
                if (hasFocus) {
                    showMonthPicker()
                }
            }
            setOnClickListener { showMonthPicker() }
        }

        // 入金変動一覧
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.deposit_variation_recycler_view)
        val adapter = DepositVariationAdapter()
        with(recyclerView) {
            this.adapter = adapter
            layoutManager = linearLayoutManager
            addOnItemTouchListener(pullGestureListener)
        }

        // リトライボタン
        requireView().findViewById<TextView>(R.id.retry_button).setOnClickListener {
            // If the earliest month never arrived, the whole chain restarts from it; otherwise
            // only the history for the current state is refetched.
            val ribbonMonth = rewardViewModel.ribbonMonth.value
            if (ribbonMonth == null) {
                rewardViewModel.fetchEarliestYearMonth()
            } else {
                rewardViewModel.getRibbonHistory()
            }
        }
    }

    private fun observeViewModel() {
        // The observers below capture this local vm, so they do not depend on the lateinit field.
        val vm = RewardViewModel.FACTORY.create(requireRewardRootActivity())

        // Any emitted month, including a repeat, starts a history fetch.
        vm.ribbonMonth.observe(viewLifecycleOwner) {
            vm.getRibbonHistory()
        }

        vm.selectedMonth.observe(viewLifecycleOwner) {
            val view = requireView().findViewById<ValidationEditText>(R.id.target_month_edit_text)
            view.setText(
                SimpleDateFormat(getString(R.string.reward_deposit_variation_target_month_format), Locale.getDefault()).format(it)
            )
        }

        vm.ribbonHistories.observe(viewLifecycleOwner) {
            val view = requireView().findViewById<LinearLayout>(R.id.deposit_variation_no_data_layout)
            // The no-data layout is shown only for an empty list.
            view.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE

            val recyclerView = requireView().findViewById<RecyclerView>(R.id.deposit_variation_recycler_view)
            (recyclerView.adapter as? DepositVariationAdapter)?.setHistories(it)
        }

        vm.ribbonHasMore.observe(viewLifecycleOwner) {
            // Enables or disables pull detection in the layout manager.
            linearLayoutManager.hasMore = it
        }

        vm.requestState.observe(viewLifecycleOwner) {
            // A null state means no request is in progress; there is nothing to update.
            it ?: return@observe

            val requestType = it.first
            val loadState = it.second

            when (requestType) {
                RewardViewModel.RequestType.EarliestYearMonthInRibbonHistory -> {
                    when (loadState) {
                        LoadState.Idle -> {}
                        // Hides the no-data and retry layouts during the first fetch so that a
                        // stale empty state does not show.
                        LoadState.Loading -> {
                            // 最も過去の交換実績年月の取得状態に応じ、空ステートを表示しないようにする
                            showList()
                        }
                        LoadState.Success -> {}
                        is LoadState.LoadFailure -> {
                            // 失敗したことでリトライを促す空ステートが表示される
                            showEmptyState()
                        }
                    }
                }
                RewardViewModel.RequestType.RibbonHistory -> {
                    when (loadState) {
                        LoadState.Idle -> {}
                        LoadState.Loading -> {
                            // 一覧表示未実施で最初のリクエストのときは、初回通信中に空メッセージを表示しないようにクリアする
                            val ribbonPage = vm.ribbonPage.value ?: 1
                            if (ribbonPage == 1) {
                                showList()
                            }
                        }
                        LoadState.Success -> {
                            // 1ページ目ならアダプターの読み込み表示を解除し、それ以降はプル表示を戻す
                            val ribbonPage = vm.ribbonPage.value ?: 1
                            if (ribbonPage == 1) {
                                clearAdapterLoading()
                            } else {
                                resetPullAnimation(requireView().findViewById<RecyclerView>(R.id.deposit_variation_recycler_view))
                            }

                            // Clears the recorded request so that the layout manager can start
                            // another pull.
                            vm.clearRequestState()
                        }
                        is LoadState.LoadFailure -> {
                            // The list is emptied and the retry layout shown on any page's
                            // failure, not just the first.
                            resetPullAnimation(requireView().findViewById<RecyclerView>(R.id.deposit_variation_recycler_view))
                            showEmptyState()
                            vm.clearRequestState()
                        }
                    }
                }
                else -> {}
            }
        }

        // Starts the load chain: earliest month, then ribbonMonth, then history.
        vm.fetchEarliestYearMonth()

        rewardViewModel = vm
    }

    /**
     * Returns the pull to rest: hides and rewinds the animation and sets each row's translationY
     * back to zero. This undoes whatever movePull added.
     */
    private fun resetPullAnimation(recyclerView: RecyclerView) {
        val pull = requireView().findViewById<LottieAnimationView>(R.id.deposit_variation_animation_view)
        pull.visibility = View.INVISIBLE
        pull.pauseAnimation()
        pull.progress = 0f

        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {
            try {
                val viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
                val childView = viewHolder.itemView
                childView.translationY = 0f
            } catch (e: IllegalArgumentException) {
                Logger.error(e)
            }
        }
    }

    /**
     * Leaves the no-data layout as it is and shows the retry layout over an emptied list.
     */
    private fun showEmptyState() {
        clearAdapterLoading()

        // 入金変動一覧のアダプター
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.deposit_variation_recycler_view)
        (recyclerView.adapter as? DepositVariationAdapter)?.setHistories(emptyList())

        // 空ステート
        val emptyText = requireView().findViewById<LinearLayout>(R.id.deposit_variation_retry_layout)
        emptyText.visibility = View.VISIBLE
    }

    /**
     * Hides both state layouts. It calls unfreeze through clearAdapterLoading and then freeze on
     * the adapter, in that order.
     */
    private fun showList() {
        clearAdapterLoading()

        // 履歴なしステート
        requireView().findViewById<LinearLayout>(R.id.deposit_variation_no_data_layout).visibility = View.GONE
        // 空ステート
        requireView().findViewById<LinearLayout>(R.id.deposit_variation_retry_layout).visibility = View.GONE

        // 入金変動一覧のアダプター
        val adapter = requireView().findViewById<RecyclerView>(R.id.deposit_variation_recycler_view).adapter
        (adapter as? DepositVariationAdapter)?.freeze()
    }

    private fun showMonthPicker() {
        val calendar = Calendar.getInstance()
        // Opens on the selected month, or on today if none is selected.
        calendar.time = rewardViewModel.selectedMonth.value ?: Date()
        val picker = DatePickerDialog(
            requireContext(),
            R.style.MonthPickerDialog,
            { _, year, month, _ ->
                val calendar = Calendar.getInstance()
                // The chosen month is stored as its first day. The time of day stays as the
                // current time.
                calendar.set(YEAR, year)
                calendar.set(MONTH, month)
                calendar.set(DAY_OF_MONTH, 1)
                rewardViewModel.selectMonth(calendar.time)
            },
            calendar.get(YEAR),
            calendar.get(MONTH),
            calendar.get(DAY_OF_MONTH)
        ).also {
            // Upper bound: today at its last millisecond.
            val currentDayMinus1MonthCalendar = Calendar.getInstance()

            // 最大選択日は今日の終わり
            currentDayMinus1MonthCalendar.also {
                it[HOUR_OF_DAY] = it.getMaximum(HOUR_OF_DAY)
                it[MINUTE] = it.getMaximum(MINUTE)
                it[SECOND] = it.getMaximum(SECOND)
                it[MILLISECOND] = it.getMaximum(MILLISECOND)
            }

            // maxDate must be read here, before the same calendar object is moved to the start of
            // the day below.
            it.datePicker.maxDate = currentDayMinus1MonthCalendar.timeInMillis

            // 過去に遡れる最大は取得した履歴年月、それがないときは今日
            it.datePicker.minDate = rewardViewModel.ribbonMonth.value?.time ?: run {
                currentDayMinus1MonthCalendar.also {
                    it[HOUR_OF_DAY] = it.getMinimum(HOUR_OF_DAY)
                    it[MINUTE] = it.getMinimum(MINUTE)
                    it[SECOND] = it.getMinimum(SECOND)
                    it[MILLISECOND] = it.getMinimum(MILLISECOND)
                }.timeInMillis
            }
        }

        // Looks up the platform's day spinner by its system id name and hides it, leaving year and
        // month. If it is not found, the call is skipped.
        val daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android")
        picker.datePicker.findViewById<View>(daySpinnerId)?.visibility = View.GONE
        // The dialog is its own click listener, so the positive button delivers the picked date to
        // the callback above.
        picker.setButton(
            DialogInterface.BUTTON_POSITIVE,
            getString(R.string.confirm),
            picker
        )
        picker.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_deposit_variation_list, container, false)

    /**
     * Detaches the adapter and layout manager from the view. The lazy layout manager stays in the
     * fragment and is attached again on the next view creation.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.deposit_variation_recycler_view)
        recyclerView.adapter = null
        recyclerView.layoutManager = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter must exist before observers push histories into it.
        setupViews()
        observeViewModel()
    }

    /**
     * A vertical, non-reversed LinearLayoutManager with a hasMore flag. The flag starts false, so
     * pulling stays disabled until ribbonHasMore emits true.
     */
    private open class PagingLayoutManager(context: Context) : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
        var hasMore: Boolean = false
    }

}
