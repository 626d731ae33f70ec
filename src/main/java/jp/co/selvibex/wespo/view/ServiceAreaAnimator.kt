/*
 * Handles ServiceAreaAdapter clicks for a ServiceAreaView. A service tap is forwarded to the
 * view's event listener. Open and close taps run a 300 ms animation and notify the listener. Both
 * animations pass their fraction to applyHeightFraction, which sets the view's height.
 */
package jp.co.selvibex.wespo.view

import android.animation.ValueAnimator
import app.adapter.ServiceAreaAdapter
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.model.data.ServiceList

class ServiceAreaAnimator internal constructor(internal val areaView: ServiceAreaView) : ServiceAreaAdapter.Listener {

    override fun onServiceClick(service: ServiceList.Service) {
        areaView.eventListener?.onServiceSelected(service)
    }

    override fun onCloseClick() {
        val anim = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 300L
            addUpdateListener { onCollapseUpdate(animatedValue as Float) }
        }
        anim.start()
        // The listener is told right after start, while the collapse is still running.
        areaView.eventListener?.onAreaClosed()
    }

    override fun onOpenClick() {
        val anim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300L
            addUpdateListener { onExpandUpdate(animatedValue as Float) }
        }
        anim.start()
        areaView.eventListener?.onAreaTapped()
    }

    /**
     * The height is rowHeight plus fraction times (rowCount − 2) single-row heights. For example,
     * rowHeight 100, single row 40, rowCount 5 and fraction 0.5 give 100 + 40·3·0.5 = 160.
     */
    fun applyHeightFraction(fraction: Float) {
        val layoutParams = areaView.layoutParams
        val heightSingleRow = areaView.resources.getDimension(R.dimen.height_service_list_single_row)
        val heightAdditional = heightSingleRow * (areaView.serviceAdapter.rowCount - 2) * fraction
        layoutParams.height = (areaView.rowHeight.toFloat() + heightAdditional).toInt()
        areaView.layoutParams = layoutParams
    }

    private fun onExpandUpdate(fraction: Float) { applyHeightFraction(fraction) }

    private fun onCollapseUpdate(fraction: Float) { applyHeightFraction(fraction) }

}
