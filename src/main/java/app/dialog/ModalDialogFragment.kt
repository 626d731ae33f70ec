/*
 * Shows one modal as a full-screen overlay fragment: an image, a text and a show-more action,
 * placed on a layout that tapping outside the content closes. Arguments go into the bundle in
 * newInstance. onViewCreated binds listeners and does the first render. onResume sets up the
 * activity-scoped ModalViewModel once and observes it. Each later resume asks that view model to
 * load modal info. When new modal data arrives, it replaces the argument-backed modal and is
 * rendered again. Load-state changes drive the activity's progress indicator and common error
 * handling.
 */
package app.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.emoji.widget.EmojiTextView
import app.analytics.AnalyticsLogger
import app.analytics.FragmentArgumentDelegate
import app.api.GetModalInfoApi
import com.squareup.picasso.Callback as ImageLoadCallback
import app.viewmodel.BaseViewModel
import app.viewmodel.ModalViewModel
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.activity.RootActivity
import jp.co.selvibex.wespo.model.data.ModalInfo
import jp.co.selvibex.wespo.view.AspectDesignationImageView
import serviceinfo.BaseFragment

class ModalDialogFragment : BaseFragment() {

    companion object {
        /**
         * The target fragment is attached only when both targetFragment and requestCode are
         * non-null; otherwise the show-more click sends its result to no target.
         */
        fun newInstance(
            targetFragment: BaseFragment?,
            requestCode: Int?,
            modal: ModalInfo.Modal,
            callerType: GetModalInfoApi.CallerType
        ): ModalDialogFragment {
            return ModalDialogFragment().apply {
                val args = Bundle()
                if (targetFragment != null && requestCode != null) {
                    setTargetFragment(targetFragment, requestCode)
                }
                args.putSerializable("modal", modal)
                args.putSerializable("callerType", callerType)
                arguments = args
            }
        }
    }

    /**
     * Looks up a view once and keeps it in viewCache. Null results are not cached, so a lookup
     * made before the view exists is retried on the next call.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = this.view?.findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * Set on the first onResume. Later resumes only trigger a reload, so the observers are
     * registered once per fragment instance.
     */
    private lateinit var modalViewModel: ModalViewModel

    // region delegate property
    private val modalProperty = FragmentArgumentDelegate<ModalInfo.Modal>()
    /**
     * Backed by the argument bundle. The observer in onResume reassigns it, so the show-more and
     * close handlers report the most recent modal.
     */
    private var modal: ModalInfo.Modal by modalProperty
    private val callerTypeProperty = FragmentArgumentDelegate<GetModalInfoApi.CallerType>()
    private val callerType: GetModalInfoApi.CallerType by callerTypeProperty
    // endregion

    private fun handleState(state: BaseViewModel.LoadState) {
        when (state) {
            is BaseViewModel.LoadState.Idle -> Unit
            is BaseViewModel.LoadState.Loading -> {
                (requireActivity() as RootActivity).showLoading()
            }
            is BaseViewModel.LoadState.Success -> {
                (requireActivity() as RootActivity).hideProgress()
            }
            is BaseViewModel.LoadState.LoadFailure -> {
                // A failure both hides the progress indicator and passes the cause to the
                // activity's shared error handling. The cast assumes the host is a RootActivity.
                val baseActivity = requireActivity() as RootActivity
                baseActivity.hideProgress()
                baseActivity.handleCommonError(state.cause)
            }
        }
    }

    private fun bindListeners() {
        // 背後をタップすると閉じる
        (findCachedView(ViewIds.outside_container) as FrameLayout).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Popping the back stack is how every close path here leaves the overlay.
                fragmentManager?.popBackStack()
            }
            // Only the release of a touch triggers the call. Returning true
            // consumes the event.
            true
        }

        // コンテンツエリアをタップ不可
        (findCachedView(ViewIds.content_container) as ConstraintLayout).setOnTouchListener { _, _ ->
            true
        }

        // 詳細をみる
        (findCachedView(ViewIds.show_more_text_view) as TextView).setOnClickListener {
            // Order: analytics, then the result to the target with the modal under "keyModalInfo",
            // then showModal, then the close call. showModal needs modalViewModel to have been set
            // in onResume.
            AnalyticsLogger.trackModalDialogShowMore(modal.id);
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent().apply {
                putExtra("keyModalInfo", modal)
            })
            modalViewModel.showModal(modal)
            fragmentManager?.popBackStack()
        }

        // 閉じるボタン
        (findCachedView(ViewIds.close_button) as TextView).setOnClickListener {
            AnalyticsLogger.trackModalDialogClose(modal.id);
            fragmentManager?.popBackStack()
        }

        renderModal()
    }

    /**
     * Runs on every render, so it first resets the image (no drawable, 1:1 ratio) before deciding
     * the layout from the current modal.
     */
    private fun renderModal() {
        // URLの画像をセット
        val imageView = findCachedView(ViewIds.modal_image_view) as AspectDesignationImageView
        imageView.setAdjustViewBounds(true)
        imageView.setImageDrawable(null)
        imageView.setAspectRatio(1, 1)
        if (modal.imagePath.isNullOrEmpty().not()) {
            imageView.visibility = View.VISIBLE
            Picasso.get()
                .load(modal.imagePath)
                .fit()
                .centerCrop()
                .into(imageView, object : ImageLoadCallback {
                    override fun onSuccess() {
                        // 何もしない
                    }

                    // On a failed download the gray square placeholder is shown in place of the
                    // image.
                    override fun onError(e: Exception?) {
                        val placeHolder = R.drawable.bg_gray_square;
                        (findCachedView(ViewIds.modal_image_view) as AspectDesignationImageView).setImageResource(placeHolder)
                    }
                })
        } else {
            imageView.visibility = View.GONE
            (findCachedView(ViewIds.modal_text_view) as EmojiTextView).apply {
                (layoutParams as ConstraintLayout.LayoutParams).apply {
                    // With the image hidden, the text's top is tied to the parent's top with no
                    // margin. The assigned constant is 0, the same value as the parent id, and the
                    // below-image constraint is cleared.
                    topToTop = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD
                    topToBottom = ConstraintLayout.LayoutParams.UNSET
                    topMargin = 0
                }.let { layoutParams = it }
            }
        }

        // テキストをセットする
        if (modal.text.isNullOrEmpty().not()) {
            (findCachedView(ViewIds.modal_text_view) as EmojiTextView).text = modal.text
        } else {
            (findCachedView(ViewIds.show_more_text_view) as TextView).apply {
                (layoutParams as ConstraintLayout.LayoutParams).apply {
                    // With no text, the show-more link is anchored directly below the image view.
                    topToBottom = imageView.id
                }.let { layoutParams = it }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_modal_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping cached views here keeps views from a destroyed hierarchy from being returned
        // once the view is recreated.
        clearCachedViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindListeners()
    }

    override fun clearCachedViews() {
        viewCache.clear()
    }

    override fun onResume() {
        super.onResume()

        // The first resume only registers observers. Only later resumes request a load for
        // callerType.
        if (::modalViewModel.isInitialized) {
            modalViewModel.loadModalInfo(callerType)
        } else {
            modalViewModel = ModalViewModel.fromActivity(requireActivity())

            modalViewModel.observeModalInfo(this) { data ->
                if (data == null)
                    return@observeModalInfo
                // The data is cleared as soon as it is taken, before rendering.
                modalViewModel.clearModalInfo()

                val hasModal = data.modal != null
                if (hasModal) {
                    val contentContainer = findCachedView(ViewIds.content_container) as ConstraintLayout
                    // The content is hidden while the modal is swapped and re-laid out, then shown
                    // again once renderModal has finished.
                    contentContainer.visibility = View.INVISIBLE
                    modal = data.modal!!
                    renderModal()
                    (findCachedView(ViewIds.content_container) as ConstraintLayout).visibility = View.VISIBLE
                }
            }

            modalViewModel.observeLoadStateInFragment(this) { state ->
                if (state == null)
                    return@observeLoadStateInFragment
                handleState(state)
            }
        }
    }

    override fun isBackCallbackEnabled(): Boolean {
        return true
    }

    override fun shouldInterceptBack(): Boolean {
        return true
    }
}
