/*
 * Shows the withdrawal-complete screen as the only activity in a fresh task. Its next button opens
 * TopActivity, then finishes itself so it cannot be returned to.
 */
package jp.co.selvibex.wespo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

class WithdrawalCompleteActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawal_complete)

        findViewById<TextView>(ViewIds.nextButton).setOnClickListener {
            TopActivity.start(this)
            overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
            finish()
        }
    }

    companion object Launcher {
        fun start(activity: Activity?) {
            if (activity != null) {
                val intent = Intent(activity, WithdrawalCompleteActivity::class.java)
                // CLEAR_TASK takes effect only together with NEW_TASK; with both, the existing
                // task is emptied before this screen starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            }
        }
    }
}
