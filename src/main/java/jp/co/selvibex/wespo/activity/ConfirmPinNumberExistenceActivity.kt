/*
 * Asks whether the user's card has a PIN and sends them to InputCardInfoActivity with a flag for
 * the chosen answer. It formats an HTML description using the app's error color and shows an extra
 * notice for one specific card code. It also wires the back button and the two input buttons.
 */
package jp.co.selvibex.wespo.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.ListCardData
import app.analytics.ActivityExtraDelegate

class ConfirmPinNumberExistenceActivity : BaseActivity() {

    /**
     * The key matches CardTermsOfServiceActivity's EXTRA_CARD_DATA, and the card is forwarded
     * unchanged to the next screen.
     */
    private val cardData by ActivityExtraDelegate<ListCardData.CardData>()

    companion object {
        protected const val EXTRA_CARD_DATA = "cardData"

        fun start(context: Context?, cardData: ListCardData.CardData) {
            context?.let {
                val intent = Intent(it, ConfirmPinNumberExistenceActivity::class.java).apply {
                    putExtra(EXTRA_CARD_DATA, cardData)
                }
                it.startActivity(intent)
            }
        }
    }

    private fun initViews() {
        findViewById<ImageView>(ViewIds.backButton)!!.setOnClickListener(::onCloseClicked)

        findViewById<TextView>(ViewIds.descriptionText)!!.apply {
            val msg = getString(R.string.confirm_pin_number_existence_description_input)
            // Formats the ARGB color int as eight hex digits and drops the alpha pair. For
            // example, 0xFFFF0000 gives "ffff0000" and then "ff0000", which fills the message's
            // format placeholder.
            val colorStr = String.format("%08x", ContextCompat.getColor(applicationContext, R.color.error)).substring(2)
            text = Html.fromHtml(msg.format(colorStr), Html.FROM_HTML_MODE_LEGACY)
        }

        // 特定のカードの場合のみ、PIN番号がない場合のお知らせを表示する
        if (cardData.kgCd == resources.getString(R.string.kg_cd_lucua_j11)) {
            findViewById<ConstraintLayout>(ViewIds.noPinNoticeLayout)!!.visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.noPinNoticeIcon)!!.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.noPinNoticeText)!!.text = Html.fromHtml(getString(R.string.announce_selected_not_have_pin_number), Html.FROM_HTML_MODE_LEGACY)
        } else {
            // Cards whose kgCd is null or differs take this branch, and the notice text is set
            // only in the branch above.
            findViewById<ConstraintLayout>(ViewIds.noPinNoticeLayout)!!.visibility = View.GONE
            findViewById<ImageView>(ViewIds.noPinNoticeIcon)!!.visibility = View.GONE
        }

        findViewById<TextView>(ViewIds.inputCardButton)!!.setOnClickListener(::navigateToInputCard)
        findViewById<TextView>(ViewIds.inputCardWithPinButton)!!.setOnClickListener(::navigateToInputCardWithPin)
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    /**
     * The false here versus the true in navigateToInputCardWithPin is the only difference between
     * the two buttons' targets.
     */
    private fun navigateToInputCard(view: View) {
        InputCardInfoActivity.start(this, cardData, false)
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
    }

    private fun navigateToInputCardWithPin(view: View) {
        InputCardInfoActivity.start(this, cardData, true)
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
    }

    /**
     * Closing slides out to the right, reversing the left slide used when moving forward.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_pin_number_existence)

        initViews()
    }

}
