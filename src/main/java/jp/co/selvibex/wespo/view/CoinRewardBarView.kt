/*
 * Shows reward-coin progress as a bar whose width grows across six equal segments, one for each
 * tier threshold from 30 to 600. setRewardProgressBar finds the tier that holds the coin count and
 * sizes the progress view from the track's measured width. A global layout listener reapplies the
 * last count when the view's width changes. While a skeleton placeholder is shown, those
 * layout-driven updates are suspended.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.adapter.RoundedOutlineProvider
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.RewardCoinStatus
import skeleton.Skeleton
import skeleton.SkeletonScreen

class CoinRewardBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Thresholds must stay in ascending order for the loop in setRewardProgressBar, and each tier
     * gets equal width whatever its coin range.
     */
    private enum class RewardTier(val threshold: Int) {
        Thirty(30),
        Fifty(50),
        Hundred(100),
        TwoHundred(200),
        FiveHundred(500),
        SixHundred(600)
    }

    private val viewCache = mutableMapOf<Int, View>()
    private val outlineProvider = RoundedOutlineProvider()
    private var skeleton: SkeletonScreen? = null

    /**
     * -1 means no count has been set yet, and the layout listener ignores the view until one is.
     */
    private var rewardCoin: Int = -1
    private var lastMeasuredWidth = -1

    init {
        inflate(context, R.layout.view_coin_reward_bar, this)

        // The bar width depends on the measured track width, so recompute it whenever the width changes.
        viewTreeObserver.addOnGlobalLayoutListener {
            val newWidth = measuredWidth
            // Changing the bar's layoutParams triggers another layout pass, and the width check
            // stops this from recomputing on every pass.
            if (skeleton == null && rewardCoin >= 0 && newWidth != lastMeasuredWidth) {
                lastMeasuredWidth = newWidth
                setRewardProgressBar(rewardCoin)
            }
        }

        setOutlineProvider(outlineProvider)
    }

    fun setRewardProgressBar(coinStatus: RewardCoinStatus) {
        setRewardProgressBar(coinStatus.rewardCoin)
    }

    /**
     * Example with a 600 px track, so 100 px per segment: coin 80 passes 30 and 50, then falls in
     * the 100 tier, giving (80-50)/(100-50)=0.6 and a width of 260 px.
     */
    private fun setRewardProgressBar(coin: Int) {
        rewardCoin = coin

        // A count of zero hides the bar entirely instead of giving it zero width.
        if (coin == 0) {
            findCachedView(ViewIds.coin_reward_bar_progress)!!.visibility = View.GONE
            return
        }
        findCachedView(ViewIds.coin_reward_bar_progress)!!.visibility = View.VISIBLE

        var lastAnchorPoint = 0
        var index = 0
        for (rewardTier in RewardTier.values()) {
            if (coin <= rewardTier.threshold) {
                updateProgressSegment(
                    index,
                    (coin - lastAnchorPoint).toFloat() / (rewardTier.threshold.toFloat() - lastAnchorPoint.toFloat())
                )
                return
            }
            lastAnchorPoint = rewardTier.threshold
            index++
        }

        // Reached only when coin is above 600, and then the bar fills its parent.
        findCachedView(ViewIds.coin_reward_bar_progress)!!.apply {
            val params = layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams = params
        }
    }

    private fun updateProgressSegment(completedSegment: Int, currentSegmentProgress: Float) {
        // Before the first layout the track width is 0, so the bar gets 0 width until the layout
        // listener applies the count again.
        val trackWidth = findCachedView(ViewIds.coin_reward_bar_track)!!.measuredWidth
        val segmentWidth = trackWidth.toFloat() / RewardTier.values().size.toFloat()
        val newWidth = (segmentWidth * completedSegment + (segmentWidth * currentSegmentProgress))

        findCachedView(ViewIds.coin_reward_bar_progress)!!.apply {
            val params = layoutParams
            params.width = newWidth.toInt()
            layoutParams = params
        }
    }

    /**
     * An existing skeleton is shown again instead of rebuilt; hiding discards it, so the next show
     * builds a new one bound to the skeleton view.
     */
    fun setSkeletonVisible(visible: Boolean) {
        if (visible) {
            findCachedView(ViewIds.coin_reward_bar_skeleton)!!.visibility = View.VISIBLE
            val current = skeleton
            if (current != null) {
                current.show()
            } else {
                skeleton = Skeleton
                    .bind(findCachedView(ViewIds.coin_reward_bar_skeleton)!!)
                    .load(R.layout.skeleton_reward_bar)
                    .color(R.color.yellowLoadingShimmer)
                    .show()
            }
        } else {
            skeleton?.hide()
            // Clearing this re-enables the width updates in the layout listener.
            skeleton = null
            findCachedView(ViewIds.coin_reward_bar_skeleton)!!.visibility = View.GONE
        }
    }

    /**
     * Caches non-null findViewById results by id, so later lookups skip the search.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
