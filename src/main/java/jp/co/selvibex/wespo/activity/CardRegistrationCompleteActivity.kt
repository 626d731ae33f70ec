/*
 * Shows the card registration completion screen and offers two ways on, each routed through the
 * view model. The home button loads user data, and the complete signal then opens the root screen.
 * The add-card button refreshes the list of addable cards, and its arrival opens card selection.
 * Load states drive the progress indicator and shared error handling, and positive dialog clicks
 * re-run whichever action matches the dialog id.
 */
package jp.co.selvibex.wespo.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.analytics.ActivityExtraDelegate
import app.analytics.AnalyticsLogger
import app.viewmodel.BaseViewModel.LoadState
import app.viewmodel.CardRegistrationCompleteViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

class CardRegistrationCompleteActivity : BaseActivity() {

    private lateinit var cardRegistrationCompleteViewModel: CardRegistrationCompleteViewModel

    /**
     * Set by Launcher.start and used only to decide whether the digital card analytics event is
     * logged.
     */
    private val isDigitalCard: Boolean by ActivityExtraDelegate()

    /**
     * Idle and null states are ignored, so the indicator stays as it is.
     */
    private fun handleEvent(loadState: LoadState?) {
        when (loadState) {
            is LoadState.Loading -> showLoading()
            is LoadState.Success -> hideProgress()
            is LoadState.LoadFailure -> super.handleCommonError(loadState.cause)
            is LoadState.Idle, null -> {
                // NO-OP
            }
        }
    }

    private fun setupViewModel() {
        cardRegistrationCompleteViewModel = CardRegistrationCompleteViewModel.getViewModel(this)

        cardRegistrationCompleteViewModel.cardList.observe(this) {
            // Every emission of the list opens card selection, so each refresh from the add-card
            // button or the dialog retry opens it again.
            RegisterCardSelectActivity.start(this, it, false, true, null)
            overridePendingTransition(R.anim.activity_slide_in_bottom_reopen, R.anim.activity_slide_out_bottom)
        }

        cardRegistrationCompleteViewModel.complete.observe(this) {
            RootActivity.startWithTags(this)
            overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
        }

        cardRegistrationCompleteViewModel.observeLoadStateInActivity(this) { handleEvent(it) }
    }

    private fun bindClickListeners() {
        findViewById<TextView>(ViewIds.homeButton).setOnClickListener {
            cardRegistrationCompleteViewModel.loadUserData()
        }

        findViewById<TextView>(ViewIds.addCardButton).setOnClickListener {
            cardRegistrationCompleteViewModel.refreshAddCardList()
        }
    }

    /**
     * Returns true whatever the state, unlike the settings wizard, which first pops a step when it
     * can.
     */
    override fun shouldBlockFinish(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_registration_complete)

        // Logged on each run of onCreate for a digital card, so a recreated activity logs it
        // again.
        if (isDigitalCard) {
            AnalyticsLogger.trackCompCardRegisterDigital()
        }

        setupViewModel()
        bindClickListeners()
    }

    /**
     * Dialog ids are compared with the view model's cardListLimit and maxVersion constants, which
     * re-run the add-card refresh or the user data load respectively; any other id falls through
     * to the base handling.
     */
    override fun onPositiveClick(dialogId: Int) {
        when (dialogId) {
            CardRegistrationCompleteViewModel.cardListLimit -> {
                cardRegistrationCompleteViewModel.refreshAddCardList()
            }
            CardRegistrationCompleteViewModel.maxVersion -> {
                cardRegistrationCompleteViewModel.loadUserData()
            }
            else -> {
                super.onPositiveClick(dialogId)
            }
        }
    }

    companion object Launcher {
        fun start(base: Context?, isDigitalCard: Boolean) {
            // Returns without starting anything when the context is null.
            val intent = base?.let { Intent(it, CardRegistrationCompleteActivity::class.java) } ?: return
            intent.putExtra("isDigitalCard", isDigitalCard)
            base.startActivity(intent)
        }
    }
}
