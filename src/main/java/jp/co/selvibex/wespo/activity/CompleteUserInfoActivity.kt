/*
 * Final screen of user-info entry, shown in one of two modes depending on whether a westerId extra
 * was supplied. Without one, it offers a home button that calls loadOfflineInfo and opens
 * RootActivity when homeReady fires. With one, it clears stored user info, adds a barcode
 * shortcut, shows the ID for copying, and offers a login button. The login page URI arrives on
 * payoutPage and opens in a custom tab. setupViewModel must run first, because it assigns the
 * lateinit field that setLoggedInState and the click handlers use.
 */
package jp.co.selvibex.wespo.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import app.analytics.ActivityExtraDelegate
import app.analytics.AnalyticsLogger
import app.analytics.ShortcutHelper
import app.viewmodel.BaseViewModel
import app.viewmodel.CompleteUserInfoViewModel

class CompleteUserInfoActivity : BaseActivity() {

    /**
     * Null when the screen was opened with start, non-null when opened with startWithWesterId;
     * hasWesterId tests exactly this.
     */
    private val westerId by ActivityExtraDelegate<String?>()
    private lateinit var completeUserInfoViewModel: CompleteUserInfoViewModel

    companion object {
        private const val EXTRA_WESTER_ID = "westerId"

        fun start(context: Context?) {
            context?.let {
                it.startActivity(Intent(it, CompleteUserInfoActivity::class.java))
            }
        }

        fun startWithWesterId(context: Context?, westerId: String) {
            context?.let {
                val intent = Intent(it, CompleteUserInfoActivity::class.java).apply {
                    putExtra(EXTRA_WESTER_ID, westerId)
                }
                it.startActivity(intent)
            }
        }
    }

    /**
     * Returns true unconditionally to the base class's shouldBlockFinish hook.
     */
    override fun shouldBlockFinish(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_complete_user_info)

        setupViewModel()
        setupLayout()
        completeUserInfoViewModel.setLoggedInState(hasWesterId())

        // Runs only in westerId mode. Stored user info is deleted and the barcode shortcut is
        // added every time onCreate runs, which includes after the activity is recreated.
        if (hasWesterId()) {
            completeUserInfoViewModel.deleteUserInfo()
            ShortcutHelper.addShortcut(this, ShortcutHelper.ShortcutType.SplashBarcodeShortcut)
        }
    }

    private fun onUriReceived(uri: Uri) {
        openCustomTab(uri)
    }

    private fun setupLayout() {
        // The footer gets a 120dp bottom margin only when its layout params support margins;
        // otherwise it is left unchanged.
        findViewById<TextView>(ViewIds.footerText)!!.layoutParams?.let { lp ->
            if (lp is ViewGroup.MarginLayoutParams) {
                lp.bottomMargin = resources.getDimensionPixelSize(R.dimen.margin_120dp)
            }
        }

        if (hasWesterId()) {
            showWesterIdLayout()
        } else {
            showHomeButton()
        }
    }

    private fun setupViewModel() {
        CompleteUserInfoViewModel.get(this).apply {
            payoutPage.observe(this@CompleteUserInfoActivity) { onUriReceived(it) }
            homeReady.observe(this@CompleteUserInfoActivity) { navigateToRoot() }
            // Unlike the other states, a failure hides progress before handing the cause to
            // handleCommonError.
            observeLoadStateInActivity(this@CompleteUserInfoActivity) {
                when (it) {
                    is BaseViewModel.LoadState.Loading -> {
                        showLoading()
                    }
                    is BaseViewModel.LoadState.Success -> {
                        hideProgress()
                    }
                    is BaseViewModel.LoadState.LoadFailure -> {
                        hideProgress()
                        handleCommonError(it.cause)
                    }
                    else -> {}
                }
            }
            completeUserInfoViewModel = this
        }
    }

    private fun navigateToRoot() {
        RootActivity.startWithTags(this)
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
    }

    /**
     * Both modes share actionButton, so each mode sets both its label and its click listener.
     */
    private fun showHomeButton() {
        findViewById<Group>(ViewIds.homeGroup)!!.visibility = View.VISIBLE
        findViewById<Group>(ViewIds.westerIdGroup)!!.visibility = View.GONE
        findViewById<TextView>(ViewIds.actionButton)!!.apply {
            setText(R.string.complete_user_info_wespo_home)
            setOnClickListener(::onHomeClicked)
        }
    }

    private fun onHomeClicked(view: View) {
        completeUserInfoViewModel.loadOfflineInfo()
    }

    private fun showWesterIdLayout() {
        // homeGroup is made INVISIBLE here and keeps its space in the layout, whereas the home
        // mode hides westerIdGroup with GONE.
        findViewById<Group>(ViewIds.homeGroup)!!.visibility = View.INVISIBLE
        findViewById<Group>(ViewIds.westerIdGroup)!!.visibility = View.VISIBLE

        findViewById<TextView>(ViewIds.messageText)!!.text = Html.fromHtml(getString(R.string.complete_user_info_wester_message), Html.FROM_HTML_MODE_LEGACY)
        // westerId is non-null here because this layout is chosen only when hasWesterId is true;
        // both strings are rendered as legacy-mode HTML.
        findViewById<TextView>(ViewIds.westerIdText)!!.text = Html.fromHtml(getString(R.string.complete_user_info_wester_id_format, westerId), Html.FROM_HTML_MODE_LEGACY)

        findViewById<ConstraintLayout>(ViewIds.westerIdContainer)!!.apply {
            setOnClickListener(::onCopyWesterId)
        }

        findViewById<TextView>(ViewIds.actionButton)!!.apply {
            setText(R.string.complete_user_info_wester_login)
            setOnClickListener(::onLoginClicked)
        }
    }

    /**
     * Logs the tap, puts westerId on the clipboard as labelled plain text, and confirms with a
     * positive snackbar.
     */
    private fun onCopyWesterId(view: View) {
        AnalyticsLogger.trackUserDetailInputWesterIdCopyTap()

        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText(getString(R.string.menu_copy_wester_id_label), westerId))
        showSnackbar(BaseActivity.Companion.SnackbarState.Positive, getString(R.string.menu_copy_wester_id_success))
    }

    /**
     * The resulting URI comes back through payoutPage and is opened by onUriReceived.
     */
    private fun onLoginClicked(view: View) {
        completeUserInfoViewModel.fetchPayoutLoginPage()
    }

    private fun hasWesterId(): Boolean = westerId != null

}
