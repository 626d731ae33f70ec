/*
 * Confirms a completed nickname send by showing the mail address that start passes in. The
 * toolbar's navigation button goes through the base back handling. shouldBlockFinish opens the
 * login screen as a new task with a slide from the bottom and answers true.
 */
package jp.co.selvibex.wespo.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.analytics.ActivityExtraDelegate
import app.base.ScrollingToolbarActivity
import jp.co.selvibex.wespo.R
import kotlinx.android.synthetic.main.activity_send_nickname_complete.*

class SendNicknameCompleteActivity : ScrollingToolbarActivity() {
    companion object {
        const val ARG_MAIL_ADDRESS = "mailAddress"

        fun start(context: Context?, mailAddress: String) {
            context?.run {
                val intent = Intent(this, SendNicknameCompleteActivity::class.java)
                intent.putExtra(ARG_MAIL_ADDRESS, mailAddress)
                startActivity(intent)
            }
        }
    }

    // Read from the extra that start stores under ARG_MAIL_ADDRESS, whose value matches this
    // property's name.
    private val mailAddress: String by ActivityExtraDelegate()

    override fun onNavClick() {
        super.onBackPressed()
    }

    private fun initViews() {
        setToolbarNavIcon(R.drawable.vector_drawable_ic_arrow_left_white)
        setToolbarTitleRes(R.string.send_nickname_complete_title)
        textViewCompleteSubtitle.text = mailAddress
    }

    override fun shouldBlockFinish(): Boolean {
        LoginActivity.startNewTask(this)
        overridePendingTransition(R.anim.activity_slide_in_bottom_reopen, R.anim.activity_slide_out_bottom)
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_nickname_complete)
        initViews()
    }
}
