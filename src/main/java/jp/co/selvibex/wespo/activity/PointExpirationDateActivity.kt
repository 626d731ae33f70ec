/*
 * Lists points with their expiration dates, taken first from the "expirationPoints" intent extra
 * and then from PointExpirationDateViewModel. onCreate builds the initial list from the extra and
 * then observes the view model. Each emitted list replaces the whole adapter, and load states are
 * mapped to progress display and common error handling. Reloads through loadLimitPoint happen on
 * every resume after the first one, unless ActivityGuard blocks this activity. They also happen
 * when the dialog with the view model's limitPointLimit request code is confirmed. finish slides
 * the screen out to the right.
 */
package jp.co.selvibex.wespo.activity

import app.adapter.ExpirationPointAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.base.ScrollingToolbarActivity
import app.decoration.SectionDividerDecoration
import app.analytics.ActivityExtraDelegate
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.model.data.ExpirationPoints
import kotlinx.android.synthetic.main.activity_point_expiration_date.*
import util.ActivityGuard
import app.viewmodel.BaseViewModel
import app.viewmodel.PointExpirationDateViewModel

class PointExpirationDateActivity : ScrollingToolbarActivity() {

    companion object {

        fun start(context: Context?, pointExpirationInfo: ExpirationPoints, isFromWespo: Boolean) {
            context?.let {
                it.startActivity(Intent(context, PointExpirationDateActivity::class.java).apply {
                    putExtra("expirationPoints", pointExpirationInfo)
                    putExtra("isFromWespo", isFromWespo)
                })
            }
        }
    }

    private var expirationPoints: ExpirationPoints by ActivityExtraDelegate<ExpirationPoints>()

    private val isFromWespo: Boolean by ActivityExtraDelegate<Boolean>()

    private lateinit var pointExpirationDateViewModel: PointExpirationDateViewModel

    /**
     * Stays false until the first onResume completes, so the resume right after onCreate does not
     * reload data already taken from the extra.
     */
    private var resumed: Boolean = false

    // リスト更新
    private fun setupList() {
        setToolbarNavIcon(2131230986)
        setToolbarTitleRes(R.string.point_expiration_date_title)

        // If the extra holds no list, no adapter is set until the view model emits one.
        expirationPoints.expirationPoints?.let {
            expirationPointRecyclerView.apply {

                adapter = ExpirationPointAdapter(it, isFromWespo)

                if (itemDecorationCount == 0) {
                    addItemDecoration(SectionDividerDecoration(R.dimen.stroke_width_1dp))
                }
            }
        }
    }

    // 有効期限リスト更新
    private fun onExpirationPointsChanged(points: List<ExpirationPoints.ExpirationPoint>?) {
        // Null and empty both become an empty list, so the adapter never receives null; in the
        // else branch points is smart-cast to non-null.
        val items = if (points.isNullOrEmpty()) { emptyList() } else { points }

        expirationPointRecyclerView.apply {

            // A new adapter is built on every emission instead of updating the existing one.
            adapter = ExpirationPointAdapter(items, isFromWespo)

            // Both setupList and this method add the divider, so the count check keeps only one.
            if (itemDecorationCount == 0) {
                addItemDecoration(SectionDividerDecoration(R.dimen.stroke_width_1dp))
            }
        }
    }

    //region component setup

    override fun finish() {
        super.finish()
        // The exit animation is set after super.finish so it applies to this closing transition.
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right)
    }

    //endregion

    //region life cycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_point_expiration_date)

        pointExpirationDateViewModel = PointExpirationDateViewModel.getViewModel(this)

        // リスト更新
        setupList()

        pointExpirationDateViewModel.expirationPoints.observe(this) {
            onExpirationPointsChanged(it)
        }

        // Loading shows the indicator; failure and success both hide it, failure also passes its
        // cause to the shared error handler; Idle changes nothing.
        pointExpirationDateViewModel.observeLoadStateInActivity(this) {
            when (it) {
                is BaseViewModel.LoadState.Loading -> {
                    showLoading()
                }
                is BaseViewModel.LoadState.LoadFailure -> {
                    hideProgress()
                    handleCommonError(it.cause)
                }
                is BaseViewModel.LoadState.Success -> {
                    hideProgress()
                }
                is BaseViewModel.LoadState.Idle -> {
                    // nop
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Example: on the first resume after onCreate, resumed is false, so nothing loads and it
        // becomes true; on returning from another screen, resumed is true, so the list reloads
        // unless ActivityGuard blocks it.
        if (resumed && !ActivityGuard.isBlocked(this)) {
            pointExpirationDateViewModel.loadLimitPoint()
        }
        resumed = true
    }

    //endregion

    //region action

    override fun onPositiveClick(requestCode: Int) {
        // Only the view model's own request code triggers a reload; any other code is passed to
        // the base handler.
        if (requestCode == PointExpirationDateViewModel.limitPointLimit) {
            pointExpirationDateViewModel.loadLimitPoint()
        } else {
            super.onPositiveClick(requestCode)
        }
    }

    //endregion
}
