/*
 * Shows a card's terms of service in a WebView. Once the agreement box is ticked, it continues
 * either to digital card registration or to the PIN-existence screen. For digital cards, the next
 * tap calls registerDigitalCard. The mail address comes back on registeredCardLiveData, and
 * onInputReceived uses it to request mail magazine info. That info arrives on
 * mailMagazineResultLiveData, which opens CardRegisteredSettingsActivity. Load states drive the
 * progress indicator and the error dialogs.
 */
package jp.co.selvibex.wespo.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import app.network.ApiStatus
import app.dialog.SimpleDialogFragment
import app.validation.ApiException as ValidationException
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.ListCardData
import jp.co.selvibex.wespo.model.data.MailMagazineInfo
import app.analytics.ActivityExtraDelegate
import app.viewmodel.BaseViewModel
import app.viewmodel.InputCardInfoViewModel

class CardTermsOfServiceActivity : BaseActivity() {

    /**
     * Both extras are read through ActivityExtraDelegate; the companion's keys "cardData" and
     * "isDigital" match these property names.
     */
    private val cardData by ActivityExtraDelegate<ListCardData.CardData>()
    private val isDigital by ActivityExtraDelegate<Boolean>()
    private lateinit var inputCardInfoViewModel: InputCardInfoViewModel

    companion object {
        const val EXTRA_CARD_DATA = "cardData"
        const val EXTRA_IS_DIGITAL = "isDigital"

        /**
         * Does nothing when context is null.
         */
        fun start(context: Context?, cardData: ListCardData.CardData, isDigital: Boolean) {
            context?.let {
                val intent = Intent(it, CardTermsOfServiceActivity::class.java).apply {
                    putExtra(EXTRA_CARD_DATA, cardData)
                    putExtra(EXTRA_IS_DIGITAL, isDigital)
                }
                it.startActivity(intent)
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initViews() {
        val data = cardData

        findViewById<WebView>(ViewIds.webView)!!.let {
            it.webViewClient = WebViewClient()
            it.settings.javaScriptEnabled = true
            // Digital cards load digitalServiceTermsUrl and other cards load serviceTermsUrl; a
            // null URL becomes an empty string, and the load still runs.
            it.loadUrl(if (isDigital) data.digitalServiceTermsUrl ?: "" else data.serviceTermsUrl ?: "")
        }

        findViewById<CheckBox>(ViewIds.agreeCheckBox)!!.setOnCheckedChangeListener(::onAgreeCheckedChanged)

        findViewById<TextView>(ViewIds.nextButton)!!.setOnClickListener(::onNextClicked)
        findViewById<ImageView>(ViewIds.closeButton)!!.setOnClickListener(::onCloseClicked)
    }

    /**
     * The next button's enabled state follows the checkbox exactly, so unticking disables it
     * again.
     */
    private fun onAgreeCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        findViewById<TextView>(ViewIds.nextButton)!!.apply {
            isEnabled = isChecked
        }
    }

    /**
     * Digital cards stay here and wait for registeredCardLiveData; other cards move on to the PIN
     * question with the same card data. kgCd!! throws if the card has no code.
     */
    private fun onNextClicked(view: View) {
        if (isDigital) {
            inputCardInfoViewModel.registerDigitalCard(cardData.kgCd!!)

        } else {
            ConfirmPinNumberExistenceActivity.start(this, cardData)
            overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
        }
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    /**
     * This is the second step of digital registration: the delivered mail address and the card's
     * kgCd are used to fetch the mail magazine settings.
     */
    private fun onInputReceived(viewModel: InputCardInfoViewModel, mailAddress: String) {
        viewModel.loadMailMagazineInfo(mailAddress, cardData.kgCd!!)
    }

    /**
     * result.first and the MailMagazineInfo in result.second are passed on, together with the
     * literal true and the card's isEnabledShopCode.
     */
    private fun navigateToRegisteredSettings(result: Pair<String, MailMagazineInfo>) {
        CardRegisteredSettingsActivity.start(this,
                cardData.kgCd!!,
                result.first, result.second,
                true, cardData.isEnabledShopCode)
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
    }

    /**
     * Every finish, including the close button, slides the screen out to the right, reversing the
     * left slide used for forward navigation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_terms_of_service)

        val viewModel = InputCardInfoViewModel.obtain(this).apply {
            registeredCardLiveData.observe(this@CardTermsOfServiceActivity) { onInputReceived(this, it) }
            mailMagazineResultLiveData.observe(this@CardTermsOfServiceActivity) { navigateToRegisteredSettings(it) }
            observeLoadStateInActivity(this@CardTermsOfServiceActivity) { if (it != null) handleViewState(it) }
        }

        // Assigned before initViews wires the click listeners, so a click never reads the
        // lateinit field while it is unset.
        inputCardInfoViewModel = viewModel

        initViews()
    }

    /**
     * A positive dialog answer whose request code equals kgCdLength repeats digital registration
     * for this card; every other code goes to BaseActivity.
     */
    override fun onPositiveClick(requestCode: Int) {
        if (requestCode == InputCardInfoViewModel.kgCdLength) {
            inputCardInfoViewModel.registerDigitalCard(cardData.kgCd!!)

        } else {
            super.onPositiveClick(requestCode)
        }
    }

    private fun handleViewState(state: BaseViewModel.LoadState) {
        when (state) {
            is BaseViewModel.LoadState.Loading -> {
                showLoading()
            }
            is BaseViewModel.LoadState.Success -> {
                hideProgress()
            }
            is BaseViewModel.LoadState.LoadFailure -> {
                when {
                    // A validation error with status Status200Code142 shows the duplicate-card
                    // dialog instead of the common error handling. The dialog cannot be cancelled,
                    // uses request code -1, and the progress indicator is hidden explicitly.
                    state.cause is ValidationException && state.cause.status == ApiStatus.Status200Code142 -> {
                        SimpleDialogFragment.newInstance(-1,
                                getString(R.string.duplicate_card_register_dialog_title),
                                getString(R.string.duplicate_card_register_dialog_message)).also {
                            it.isCancelable = false
                        }.show(supportFragmentManager, "SimpleDialogFragment")
                        hideProgress()
                    }
                    else -> handleCommonError(state.cause)
                }
            }
            else -> {}
        }
    }

}
