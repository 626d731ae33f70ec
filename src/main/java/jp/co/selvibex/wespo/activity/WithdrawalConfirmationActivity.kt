/*
 * First withdrawal step: shows the total of points that will vanish, received as intent extras,
 * and enables the next button only after the confirmation checkbox is ticked. Checkbox changes go
 * to setConfirmed, and the view model's confirmed data toggles the button. observeViewModel runs
 * before initViews because the checkbox listener uses the lateinit view model.
 */
package jp.co.selvibex.wespo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView

import java.io.Serializable

import app.analytics.ActivityExtraDelegate
import app.base.ScrollingToolbarActivity
import viewmodel.WithdrawalConfirmViewModel

import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.VanishingPointInfo
import jp.co.selvibex.wespo.view.PointView

class WithdrawalConfirmationActivity : ScrollingToolbarActivity() {

    private lateinit var withdrawalConfirmViewModel: WithdrawalConfirmViewModel

    /**
     * These delegates back the two properties below with values taken from the launching intent's
     * extras.
     */
    private val vanishingTotalPointDelegate = ActivityExtraDelegate<Int>()
    private val vanishingPointsDelegate = ActivityExtraDelegate<List<VanishingPointInfo.VanishingPoint>>()

    private val vanishingTotalPoint: Int by vanishingTotalPointDelegate
    private val vanishingPoints: List<VanishingPointInfo.VanishingPoint> by vanishingPointsDelegate

    private fun initViews() {
        setToolbarNavIcon(R.drawable.asset_ic_close)
        setToolbarTitleRes(R.string.withdrawal_title)
        // Read from the extras on first access here, so the intent must carry an Int for this key.
        findViewById<PointView>(ViewIds.vanishingPointView).point = vanishingTotalPoint

        // チェック状態を ViewModel に反映する
        findViewById<CheckBox>(ViewIds.confirmCheckBox).setOnCheckedChangeListener { _, isChecked -> withdrawalConfirmViewModel.setConfirmed(isChecked) }
        // This screen is not finished, so pressing back on the certification screen returns here.
        findViewById<TextView>(ViewIds.nextButton).setOnClickListener {
            WithdrawalCertificationActivity
                    .start(this)
            overridePendingTransition(
                    R.anim.activity_slide_in_left,
                    R.anim.activity_slide_out_left
            )
        }
    }

    private fun observeViewModel() {
        withdrawalConfirmViewModel = WithdrawalConfirmViewModel.create(this).apply {
            // The next button follows the checkbox state, starting from whatever confirmed holds
            // when observation begins.
            confirmed.observe(this@WithdrawalConfirmationActivity) { isConfirmed -> findViewById<TextView>(ViewIds.nextButton).isEnabled = isConfirmed }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_withdrawal_confirmation)

        observeViewModel()

        initViews()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right)
    }

    companion object Launcher {
        fun start(activity: Activity?, vanishingTotalPoint: Int, vanishingPoints: List<VanishingPointInfo.VanishingPoint>) {
            if (activity != null) {
                val intent = Intent(activity, WithdrawalConfirmationActivity::class.java)
                intent.putExtra("vanishingTotalPoint", vanishingTotalPoint)
                // The cast selects the Serializable overload of putExtra and throws
                // ClassCastException if the given List implementation is not Serializable.
                intent.putExtra("vanishingPoints", vanishingPoints as Serializable)
                activity.startActivity(intent)
            }
        }
    }
}
