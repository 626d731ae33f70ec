/*
 * Lets the user toggle push settings per item in a list and save them, blocking input with a
 * loading overlay while the view model works. onViewCreated wires the listeners, then observes a
 * PushRegistrationViewModel taken from the parent fragment when there is one, otherwise from the
 * activity. Each scList update rebuilds the RecyclerView adapter. The save button turns the
 * adapter's items into UpdatePushSetting objects for updatePushSettings, and any updateCount
 * emission dismisses the dialog. A top indicator shows once the list is scrolled, and a bottom
 * indicator shows when the first layout leaves content below.
 */
package app.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.PushRegistrationAdapter
import app.analytics.AnalyticsLogger
import app.viewmodel.BaseViewModel
import app.viewmodel.PushRegistrationViewModel
import com.airbnb.lottie.LottieAnimationView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.ScList
import jp.co.selvibex.wespo.model.data.UpdatePushSetting

class PushRegistrationDialog : BaseDialogFragment() {
    /**
     * Assigned in observeViewModel during onViewCreated, before the save button can be clicked.
     */
    private lateinit var pushRegistrationViewModel: PushRegistrationViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val dialogView = inflater.inflate(
            R.layout.dialog_push_registration, container, false
        )
        // If the layout has no button_container, the scroll area keeps its original bottom
        // padding.
        dialogView.findViewById<View>(R.id.button_container)?.let { buttonContainer ->
            buttonContainer.viewTreeObserver.addOnGlobalLayoutListener(
                PaddingLayoutListener(buttonContainer, dialogView)
            )
        }
        return dialogView
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses and outside touches cannot close it; it only closes when updateCount emits.
        isCancelable = false
        setupListeners()
        observeViewModel()
    }

    private fun setupListeners() {
        // The overlay swallows every touch, but it only receives touches while showLoadingView has
        // made it visible.
        requireView().findViewById<FrameLayout>(ViewIds.loadingOverlay).setOnTouchListener { v, _ ->
            consumeTouch(v)
        }
        requireView().findViewById<TextView>(ViewIds.mainButton).setOnClickListener {
            onSaveClicked(it)
        }

        val scrollView = requireView().findViewById<NestedScrollView>(ViewIds.pushSettingScroll)
        scrollView.setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            onScrollChanged(scrollY)
        }
        // Checked once after the first layout to decide whether the bottom scroll indicator
        // appears.
        scrollView.viewTreeObserver.addOnGlobalLayoutListener(
            ScrollHintLayoutListener(scrollView, this)
        )
    }

    private fun observeViewModel() {
        getPushRegistrationViewModel().apply {
            scList.observe(viewLifecycleOwner) { scList ->
                onScListChanged(scList)
            }
            updateCount.observe(viewLifecycleOwner) { count ->
                onCountChanged(count)
            }
            // Idle does nothing; Success and LoadFailure both just hide the overlay, so a failure
            // shows no separate message here.
            observeLoadStateInFragment(this@PushRegistrationDialog) { state ->
                when (state) {
                    BaseViewModel.LoadState.Idle -> Unit
                    is BaseViewModel.LoadState.Loading -> onLoadingStarted()
                    BaseViewModel.LoadState.Success -> onLoadingEnded()
                    is BaseViewModel.LoadState.LoadFailure -> onLoadingEnded()
                }
            }
        }.also {
            pushRegistrationViewModel = it
        }
    }

    private fun getPushRegistrationViewModel(): PushRegistrationViewModel {
        // Uses the parent fragment as the view model's owner when the dialog is hosted by one;
        // otherwise it uses the activity.
        return if (parentFragment == null) {
            PushRegistrationViewModel.forActivity(requireActivity())
        } else {
            PushRegistrationViewModel.forFragment(requireParentFragment())
        }
    }

    private fun onLoadingStarted() {
        showLoadingView()
    }

    private fun onLoadingEnded() {
        hideLoadingView()
    }

    // ローディング中は下のviewへのタッチを遮断する
    private fun consumeTouch(v: View): Boolean = true

    private fun onSaveClicked(view: View) {
        saveSettings()
    }

    private fun onScrollChanged(scrollY: Int) {
        // For example, scrollY 0 hides the top indicator and scrollY 48 shows it.
        val hasScrolled = scrollY != 0
        requireView().findViewById<View>(ViewIds.topScrollIndicator).visibility =
            if (hasScrolled) View.VISIBLE else View.GONE
    }

    /**
     * The emitted count is ignored; every emission closes the dialog.
     */
    private fun onCountChanged(count: Int) = dismiss()

    private fun onScListChanged(scList: ScList) {
        showScList(scList)
    }

    private fun showLoadingView() {
        // The animation starts before the overlay becomes visible, and hideLoadingView undoes
        // both.
        requireView().findViewById<LottieAnimationView>(ViewIds.loadingAnimation).playAnimation()
        requireView().findViewById<FrameLayout>(ViewIds.loadingOverlay).visibility = View.VISIBLE
    }

    private fun hideLoadingView() {
        requireView().findViewById<FrameLayout>(ViewIds.loadingOverlay).visibility = View.GONE
        requireView().findViewById<LottieAnimationView>(ViewIds.loadingAnimation).apply {
            cancelAnimation()
            // Resetting progress to 0 makes the next playAnimation start from the first frame.
            progress = 0.0f
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showScList(scList: ScList) {
        requireView().findViewById<RecyclerView>(ViewIds.pushSettingList).apply {
            // A fresh adapter is built for every list emission, so toggles not yet saved are
            // replaced by the new list's values.
            adapter = PushRegistrationAdapter(scList.scList).apply {
                notifyDataSetChanged()
                // This listener only logs toggles; nothing is saved until the main button is
                // clicked.
                setListener(PushSettingChangeListener())
            }
        }
    }

    private fun saveSettings() {
        val adapter = requireView().findViewById<RecyclerView>(ViewIds.pushSettingList).adapter
        // Before the first scList arrives there is no PushRegistrationAdapter, so save does
        // nothing; an empty item list is still sent as an empty update.
        if (adapter is PushRegistrationAdapter) {
            adapter.items.map { sc ->
                UpdatePushSetting().apply {
                    // Only id and isPushSend are copied from each adapter item into the update.
                    id = sc.id
                    isPushSend = sc.isPushSend
                }
            }.let {
                pushRegistrationViewModel.updatePushSettings(it)
            }
        }
    }

    private class ScrollHintLayoutListener(
        private val scrollView: View,
        private val dialog: PushRegistrationDialog
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Holds the dialog only to reach its view, and removes itself after the first measured
         * layout so the check runs once.
         */
        override fun onGlobalLayout() {
            // レイアウトが有効になったことを確認
            if (scrollView.measuredWidth > 0 && scrollView.measuredHeight > 0) {
                scrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // インジケーターのviewを取得
                val arrowImageView = dialog.requireView().findViewById<View>(ViewIds.bottomScrollIndicator)
                // canScrollVertically(1) is true when content lies below the visible area;
                // otherwise the indicator keeps its layout visibility.
                if (scrollView.canScrollVertically(1)) {
                    arrowImageView.visibility = View.VISIBLE
                }
            }
        }
    }

    private class PushSettingChangeListener : PushRegistrationAdapter.OnPushSendListener {
        override fun onChecked(checked: Boolean) {
            // Logs each individual toggle with its new checked state.
            AnalyticsLogger.trackPushSettingDialogIndividualUpdate(checked)
        }
    }

    // ボタン領域の高さ分、スクロール領域の下に余白を確保する
    private class PaddingLayoutListener(
        private val buttonContainer: View,
        private val root: View
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Runs once, after the button container first has a non-zero size. A 160 px tall
         * container, for example, makes the scroll container's bottom padding 160 px, replacing
         * the previous value. Left, top and right padding are kept, and nothing changes when
         * scroll_container is missing.
         */
        override fun onGlobalLayout() {
            if (buttonContainer.measuredWidth > 0 && buttonContainer.measuredHeight > 0) {
                buttonContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val scrollContainer: ViewGroup? = root.findViewById(R.id.scroll_container)
                if (scrollContainer != null) {
                    scrollContainer.setPadding(
                        scrollContainer.paddingLeft,
                        scrollContainer.paddingTop,
                        scrollContainer.paddingRight,
                        buttonContainer.measuredHeight
                    )
                }
            }
        }
    }

    companion object {
        fun newInstance(): PushRegistrationDialog = PushRegistrationDialog()
    }
}
