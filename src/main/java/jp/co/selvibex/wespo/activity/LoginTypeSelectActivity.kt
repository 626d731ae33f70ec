/*
 * Lets the user pick a login route. One button opens a page from TopViewModel, another opens the
 * mail-and-password LoginActivity, and a link in the description asks TopViewModel for a detail
 * page. The view model publishes a login URI, which is opened in a custom tab, and a non-empty ID,
 * which is opened as a URL. Its load state drives the progress indicator and common error
 * handling.
 */
package jp.co.selvibex.wespo.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.TextView
import app.analytics.AnalyticsLogger
import app.base.ScrollingToolbarActivity
import app.decoration.LinkClickMovementMethod
import app.viewmodel.BaseViewModel
import app.viewmodel.TopViewModel
import jp.co.selvibex.wespo.R

class LoginTypeSelectActivity : ScrollingToolbarActivity() {

    companion object {
        fun start(context: Context?) {
            if (context != null) {
                context.startActivity(Intent(context, LoginTypeSelectActivity::class.java))
            }
        }
    }

    /**
     * Assigned near the end of onCreate, before setupViews installs the listeners that read it.
     */
    private lateinit var topViewModel: TopViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_type_select)

        val viewModel = TopViewModel.obtain(this)
        viewModel
            .loginUriLive
            .observe(this) {
                openCustomTab(it)
            }
        viewModel
            .westerIdLive
            .observe(this) {
                // Null and empty values are skipped so that no blank URL is opened.
                if (it?.isNotEmpty() == true) {
                    openUrl(it)
                }
            }
        // Idle and any other state are deliberately left without action.
        viewModel.observeLoadStateInActivity(this) {
            when (it) {
                BaseViewModel.LoadState.Loading -> {
                    showLoading()
                }

                BaseViewModel.LoadState.Success -> {
                    hideProgress()
                }

                is BaseViewModel.LoadState.LoadFailure -> {
                    hideProgress()
                    handleCommonError(it.cause)
                }

                else -> {
                }
            }
        }
        topViewModel = viewModel

        setupViews()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right)
    }

    private fun setupViews() {
        setToolbarTitleRes(R.string.select_login_title)
        setToolbarNavIcon(R.drawable.ic_back)

        // The description string is formatted with one link argument and parsed as HTML using flag
        // 0. Link taps go to the listener, which logs them and asks topViewModel for the detail
        // page.
        this.findViewById<TextView>(R.id.text_login_type_select_description).let { textView ->
            textView.text = Html.fromHtml(
                    getString(
                            R.string.select_login_wester_id_description,
                            "https://points.example/"
                    ),
                    0
            )
            textView.movementMethod =
                    LinkClickMovementMethod().apply {
                        this.setOnLinkClickListener { _, _ ->
                            AnalyticsLogger.trackLoginSelectionExplanationTap()
                            topViewModel.getDetailWesterIdPage()
                        }
                    }
        }
        this.findViewById<TextView>(R.id.button_login_type_select_wester).setOnClickListener {
            AnalyticsLogger.trackLoginSelectionWesterTap()
            // The tap only asks the view model; the page opens when loginUriLive or westerIdLive
            // emits.
            topViewModel.westerLoginPage()
        }
        this.findViewById<TextView>(R.id.button_login_type_select_non_wester).setOnClickListener {
            AnalyticsLogger.trackLoginSelectionNonWesterTap()
            // Unlike the other button, this one needs no view model: it starts LoginActivity
            // directly with a left-slide transition.
            LoginActivity.start(this@LoginTypeSelectActivity)
            overridePendingTransition(
                    R.anim.activity_slide_in_left,
                    R.anim.activity_slide_out_left
            )
        }
    }
}
