/*
 * Shows a member card overlay with an optional rank section: once the overlay is measured, the
 * content container slides up while the overlay fades in, and only then is card and rank data
 * loaded through RankInfoViewModel. LiveData emissions are bound into cached views, and load
 * states switch between skeleton placeholders, content and an error layout. The close button and
 * back press run the reverse animation before popping the back stack. Views are found once by id
 * and kept in cachedViews, which is emptied in onDestroyView so a recreated view is looked up
 * afresh.
 */
package serviceinfo

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import app.analytics.AnalyticsLogger
import app.analytics.DefaultAnimatorListener
import app.analytics.FragmentArgumentDelegate
import app.analytics.ValidityStatus
import app.decoration.RankInfoView
import app.adapter.RoundedOutlineProvider
import app.dialog.DialCallDialog
import com.squareup.picasso.Callback as ImageLoadCallback
import skeleton.SkeletonBuilder
import skeleton.SkeletonScreen
import app.viewmodel.BaseViewModel
import app.viewmodel.RankInfoViewModel
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.CardResourceInfoWithRank
import jp.co.selvibex.wespo.model.entity.CardInfo
import jp.co.selvibex.wespo.view.CardNumberView
import kotlin.math.abs

class RankInfoFragment : BaseFragment() {
    /**
     * Filled lazily by findCachedView; entries point at views of the current view hierarchy only,
     * which is why onDestroyView clears the map.
     */
    val cachedViews: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Passed together with memberNumber to every load call, both after the entrance animation and
     * on reload.
     */
    private val kgCd by FragmentArgumentDelegate<String>()

    private val memberNumber by FragmentArgumentDelegate<String>()

    /**
     * Decides the card area height, whether the rank area is visible, how many skeletons are built
     * and whether bindRank goes past the image and colour step.
     */
    private val isShowRankInfo by FragmentArgumentDelegate<Boolean>()

    private lateinit var rankInfoViewModel: RankInfoViewModel

    private val skeletonViews = mutableListOf<SkeletonScreen>()

    /**
     * onResume runs again after returning from a dialog or another screen, so this flag keeps the
     * entrance animation to a single run.
     */
    private var hasLaidOut = false

    /**
     * Set once and never reset, because the fragment is popped at the end of the exit animation.
     */
    private var isDismissing = false

    private val maxHeight by lazy { resources.getDimensionPixelSize(R.dimen.height_rank_info_max) }
    private val minHeight by lazy { resources.getDimensionPixelSize(R.dimen.height_rank_info_min) }
    /**
     * Lazy, so it is fixed the first time an animation frame reads it, after the overlay has a
     * measured height. For example, with maxHeight 600, an overlay measured at 500 and
     * isShowRankInfo true, cardHeight is 500.
     */
    private val cardHeight by lazy { minOf(findCachedView(ViewIds.overlay)!!.measuredHeight, if (isShowRankInfo) maxHeight else minHeight) }
    /**
     * Top margin of the content container when fully shown; continuing the example, 600 - 500
     * gives 100.
     */
    private val extraHeight by lazy { maxHeight - cardHeight }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_rank_info, container, false)
    }

    override fun onDestroyView() {
        // A background image still loading must not call back into the views being destroyed.
        Picasso.get().cancelRequest(findCachedView(ViewIds.cardBackgroundImage) as ImageView)
        super.onDestroyView()
        // Runs after super.onDestroyView so the view cache is emptied only after the hierarchy is
        // torn down.
        clearCachedViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigns rankInfoViewModel, which the reload click and the end of the entrance animation
        // both use, before any of them can run.
        observeViewModel()
        setupViews()
    }

    override fun onResume() {
        super.onResume()

        if (hasLaidOut) return

        hasLaidOut = true
        val rootView = findCachedView(ViewIds.overlay)!!
        // Waits for layout because cardHeight reads the overlay's measured height.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Layout passes before the overlay has a size are skipped; otherwise the lazy
                // cardHeight could be fixed at 0.
                if (rootView.measuredWidth <= 0 || rootView.measuredHeight <= 0) return

                // Removed before starting so later layout passes do not start further animations.
                rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // Runs from 1 to 0, so the top margin goes from extraHeight + cardHeight down to
                // extraHeight while alpha rises from 0 to 1. With extraHeight 100 and cardHeight
                // 500, fraction 0.5 gives a margin of 350 and an alpha of 0.5.
                ValueAnimator.ofFloat(1.0f, 0.0f).apply {
                    duration = 250L
                    addUpdateListener {
                        val animationFraction = it.animatedValue as Float
                        val container = findCachedView(ViewIds.contentContainer) as ConstraintLayout
                        (container.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                            params.topMargin = abs(extraHeight + abs(cardHeight * animationFraction)).toInt()
                            container.layoutParams = params
                        }
                        rootView.alpha = abs(1.0f - animationFraction)
                    }
                    addListener(object : DefaultAnimatorListener {
                        override fun onAnimationEnd(animation: Animator) {
                            // The first data load starts only after the slide-in has finished.
                            refreshRankInfo()
                        }

                        // A cancelled entrance snaps to its final margin and alpha and still loads
                        // the data.
                        override fun onAnimationCancel(animation: Animator) {
                            val container = findCachedView(ViewIds.contentContainer) as ConstraintLayout
                            (container.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                                params.topMargin = extraHeight
                                container.layoutParams = params
                            }
                            rootView.alpha = 1.0f
                            refreshRankInfo()
                        }

                        private fun refreshRankInfo() {
                            rankInfoViewModel.load(kgCd, memberNumber)
                        }
                    })
                }.start()
            }
        })
    }

    override fun clearCachedViews() {
        cachedViews.clear()
    }

    private fun setupViews() {
        (findCachedView(ViewIds.cardArea) as ConstraintLayout).layoutParams.apply {
            // The taller card area height is used when the rank section is shown.
            height = if (isShowRankInfo) {
                resources.getDimensionPixelSize(R.dimen.height_rank_info_card_area)
            } else {
                resources.getDimensionPixelSize(R.dimen.height_rank_info_card_area_only)
            }
        }.let {
            (findCachedView(ViewIds.cardArea) as ConstraintLayout).layoutParams = it
        }
        (findCachedView(ViewIds.clickBlockerLayout) as ConstraintLayout).setOnClickListener { // Prevent click received
        }
        (findCachedView(ViewIds.contentContainer) as ConstraintLayout).setOnClickListener { // Prevent click received
        }
        (findCachedView(ViewIds.closeButton) as ImageView).setOnClickListener {
            dismissWithAnimation()
        }
        (findCachedView(ViewIds.rankInfoArea) as ConstraintLayout).visibility = if (isShowRankInfo) View.VISIBLE else View.GONE
        (findCachedView(ViewIds.reloadButton) as TextView).setOnClickListener {
            AnalyticsLogger.trackHomePointReload()
            rankInfoViewModel.load(kgCd, memberNumber)
        }
    }

    private fun observeViewModel() {
        rankInfoViewModel = RankInfoViewModel.of(this).apply {
            cardInfo.observe(viewLifecycleOwner) {
                bindCardInfo(it)
            }
            // The rank is always bound first. The dialog opens only for a non-null result and when
            // the current card status is not the Validity code; this includes the case where
            // cardInfo has not emitted yet, since a null status never equals that code.
            rankInfo.observe(viewLifecycleOwner) {
                bindRank(it)
                if (it == null) return@observe
                if (cardInfo.value?.cardStatus == ValidityStatus.Validity.code) return@observe
                DialCallDialog.newInstance(
                    0,
                    tels = it.resultInfo?.contacts,
                    title = getString(R.string.ce_already_linked_dialog_title),
                    message = getString(R.string.ce_already_linked_dialog_message),
                ).show(parentFragmentManager, "SimpleDialogFragment")
            }
            observeLoadStateInFragment(this@RankInfoFragment) {
                // Null load states are ignored.
                it ?: return@observeLoadStateInFragment
                handleUiState(it)
            }
        }
    }

    private fun bindCardInfo(cardInfo: CardInfo?) {
        (findCachedView(ViewIds.cardName) as TextView).text = getString(R.string.rank_info_card_name_format, cardInfo?.cardName.orEmpty())
        (findCachedView(ViewIds.cardNumber) as CardNumberView).setCardNumber(cardInfo?.cardNumber ?: memberNumber)
        (findCachedView(ViewIds.cardStatusLabel) as TextView).let {
            // The status label is shown for every status other than the Validity code, and also
            // when cardInfo is null.
            if (cardInfo?.cardStatus != ValidityStatus.Validity.code) {
                it.outlineProvider = RoundedOutlineProvider()
                it.clipToOutline = true
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    private fun bindRank(rankWithSize: CardResourceInfoWithRank?) {
        // On a failed background load the card name turns black700; if this callback arrives after
        // the colour switch below, it overrides that colour.
        Picasso.get().load(rankWithSize?.backgroundImage).into(findCachedView(ViewIds.cardBackgroundImage) as ImageView, object : ImageLoadCallback {
            override fun onSuccess() {
            }

            override fun onError(e: Exception?) {
                (findCachedView(ViewIds.cardName) as TextView).setTextColor(resources.getColor(R.color.black700, null))
            }
        })
        Picasso.get().load(rankWithSize?.cardImage).into(findCachedView(ViewIds.cardImage) as ImageView)
        // For any type other than Black or White, the name keeps its current colour, but the card
        // number view still receives the type.
        val textColorType = CardResourceInfoWithRank.TextColorType.of(rankWithSize?.textColorType)
        when (textColorType) {
            CardResourceInfoWithRank.TextColorType.Black -> {
                (findCachedView(ViewIds.cardName) as TextView).setTextColor(resources.getColor(R.color.black700, null))
            }

            CardResourceInfoWithRank.TextColorType.White -> {
                (findCachedView(ViewIds.cardName) as TextView).setTextColor(resources.getColor(R.color.baseWhite, null))
            }

            else -> { /** nop */
            }
        }
        (findCachedView(ViewIds.cardNumber) as CardNumberView).setColorType(textColorType)
        // Without the rank section, only the card images and colours are bound.
        if (!isShowRankInfo) return
        val rankInfo = rankWithSize?.rankInfo
        // A missing rank replaces the rank skeleton with the error layout instead of building a
        // view.
        if (rankInfo == null) {
            AnalyticsLogger.trackRankInfoUnavailable()
            (findCachedView(ViewIds.rankInfoSkeletonLayout) as ConstraintLayout).visibility = View.GONE
            (findCachedView(ViewIds.errorLayout) as ConstraintLayout).visibility = View.VISIBLE
            return
        }
        // A fresh view is built for each emission, filling its container.
        val rankInfoView = RankInfoView(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            setRankInfo(rankInfo)
            setOnRankInfoViewListener(object : RankInfoView.OnRankInfoViewListener {
                override fun onClick() {
                    AnalyticsLogger.trackCardInfoMembershipTap()
                    // The tap is logged even when there is no link, but a browser intent is sent
                    // only for a non-null linkUrl.
                    rankInfo.linkUrl?.let {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                    }
                }
            })
        }

        // A rank view from an earlier emission is replaced, not stacked under the new one.
        (findCachedView(ViewIds.rankInfoViewContainer) as ConstraintLayout).removeAllViews()
        (findCachedView(ViewIds.rankInfoViewContainer) as ConstraintLayout).addView(rankInfoView)
    }

    private fun handleUiState(state: BaseViewModel.LoadState) {
        when (state) {
            BaseViewModel.LoadState.Loading -> showSkeleton()
            is BaseViewModel.LoadState.LoadFailure -> {
                showContent()
                (findCachedView(ViewIds.errorLayout) as ConstraintLayout).visibility = View.VISIBLE
            }

            BaseViewModel.LoadState.Success -> showContent()
            else -> { /** nop */ }
        }
    }

    private fun showSkeleton() {
        // Skeletons left over from an earlier Loading are hidden and cleared first, so repeated
        // Loading states do not stack placeholders.
        if (skeletonViews.isNotEmpty()) {
            showContent()
        }

        (findCachedView(ViewIds.cardBackgroundImage) as ImageView).setImageDrawable(null)
        (findCachedView(ViewIds.cardName) as TextView).visibility = View.GONE
        (findCachedView(ViewIds.cardNumber) as CardNumberView).visibility = View.GONE

        (findCachedView(ViewIds.cardSkeletonLayout) as ConstraintLayout).visibility = View.VISIBLE
        (findCachedView(ViewIds.rankInfoSkeletonLayout) as ConstraintLayout).visibility = View.VISIBLE
        (findCachedView(ViewIds.errorLayout) as ConstraintLayout).visibility = View.GONE
        // Three card skeletons are always added; the rank section adds four more, for a total of
        // seven.
        skeletonViews.add(
            SkeletonBuilder.from(findCachedView(ViewIds.cardImage) as ImageView)
                .layout(R.layout.rank_info_skeleton_label)
                .build()
        )
        skeletonViews.add(
            SkeletonBuilder.from(findCachedView(ViewIds.cardNameSkeleton)!!)
                .layout(R.layout.rank_info_skeleton_label)
                .build()
        )
        skeletonViews.add(
            SkeletonBuilder.from(findCachedView(ViewIds.cardNumberSkeleton)!!)
                .layout(R.layout.rank_info_skeleton_label)
                .build()
        )
        if (isShowRankInfo) {
            skeletonViews.add(
                SkeletonBuilder.from(findCachedView(ViewIds.skeletonCircle)!!)
                    .layout(R.layout.rank_info_skeleton_circle)
                    .build()
            )
            skeletonViews.add(
                SkeletonBuilder.from(findCachedView(ViewIds.skeletonButton)!!)
                    .layout(R.layout.rank_info_skeleton_label)
                    .build()
            )
            skeletonViews.add(
                SkeletonBuilder.from(findCachedView(ViewIds.skeletonNowRank) as ConstraintLayout)
                    .layout(R.layout.rank_info_skeleton_rank)
                    .build()
            )
            skeletonViews.add(
                SkeletonBuilder.from(findCachedView(ViewIds.skeletonNextRank) as ConstraintLayout)
                    .layout(R.layout.rank_info_skeleton_rank)
                    .build()
            )
        }
    }

    private fun showContent() {
        // Every skeleton is hidden before the list is cleared; the next Loading state builds new
        // ones.
        skeletonViews.forEach { it.hide() }
        skeletonViews.clear()
        (findCachedView(ViewIds.cardName) as TextView).visibility = View.VISIBLE
        (findCachedView(ViewIds.cardNumber) as CardNumberView).visibility = View.VISIBLE
        (findCachedView(ViewIds.cardSkeletonLayout) as ConstraintLayout).visibility = View.GONE
        (findCachedView(ViewIds.rankInfoSkeletonLayout) as ConstraintLayout).visibility = View.GONE
    }

    override fun shouldInterceptBack(): Boolean {
        // Back is always consumed here, and the pop happens at the end of the exit animation.
        dismissWithAnimation()
        return true
    }

    private fun dismissWithAnimation() {
        // A second back press or close tap while the exit runs is ignored, so only one pop happens.
        if (isDismissing) return
        isDismissing = true
        // The reverse of the entrance: the margin goes from extraHeight to extraHeight +
        // cardHeight and alpha goes from 1 to 0, so with the earlier numbers the container ends
        // 600 pixels down.
        ValueAnimator.ofFloat(0.0f, 1.0f).apply {
            duration = 250L
            addUpdateListener {
                val progress = it.animatedValue as Float
                applyAnimationFrame(progress)
            }
            addListener(object : DefaultAnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    dismiss()
                }

                // A cancelled exit jumps to the final frame, where the margin is maxHeight, which
                // equals extraHeight + cardHeight, and then still pops.
                override fun onAnimationCancel(animation: Animator) {
                    val container = findCachedView(ViewIds.contentContainer) as ConstraintLayout
                    (container.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                        params.topMargin = maxHeight
                        container.layoutParams = params
                    }
                    findCachedView(ViewIds.overlay)!!.alpha = 0.0f
                    dismiss()
                }

                private fun dismiss() {
                    // Nothing is popped when the fragment is no longer attached and
                    // fragmentManager is null.
                    fragmentManager?.popBackStack()
                }
            })
        }.start()
    }

    /**
     * Shares its margin formula with the entrance frames, so the exit retraces the same path in
     * reverse.
     */
    private fun applyAnimationFrame(animationFraction: Float) {
        val container = findCachedView(ViewIds.contentContainer) as ConstraintLayout
        (container.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            params.topMargin = abs(extraHeight + abs(cardHeight * animationFraction)).toInt()
            container.layoutParams = params
        }
        findCachedView(ViewIds.overlay)!!.alpha = 1.0f - animationFraction
    }

    /**
     * Always enabled, so back presses reach shouldInterceptBack while this fragment is shown.
     */
    override fun isBackCallbackEnabled() = true

    /**
     * Returns null before the view exists or when the id is absent; null results are not cached,
     * so a later call searches again.
     */
    fun findCachedView(id: Int): View? {
        var cached = cachedViews[id]
        if (cached == null) {
            cached = view?.findViewById(id)
            if (cached != null) {
                cachedViews[id] = cached
            }
        }
        return cached
    }

    companion object {
        /**
         * The argument keys match the property names that the argument delegates above read.
         */
        fun newInstance(
            kgCd: String,
            memberNumber: String,
            isShowRankInfo: Boolean,
        ): RankInfoFragment {
            return RankInfoFragment().apply {
                arguments = bundleOf(
                    "kgCd" to kgCd,
                    "memberNumber" to memberNumber,
                    "isShowRankInfo" to isShowRankInfo,
                )
            }
        }
    }
}
