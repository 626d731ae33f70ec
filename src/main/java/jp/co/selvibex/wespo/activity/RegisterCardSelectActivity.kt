/*
 * Lets the user pick a card to register from a grid and continue to that card's terms of service.
 * start copies and reorders the card list, then passes it with the preselected kgCd as extras.
 * setupViews preselects the matching card and enables the next button, or clears the preselection
 * and disables the button if nothing matches. selectedCard is set by the adapter callback and read
 * when next is tapped. That tap shows an integration notice for integrated cards and a card type
 * dialog for cards with a digital option; otherwise it opens the terms directly. An existing
 * instance brought to the front receives onNewIntent, which replaces the card list, scrolls to the
 * top, clears the selection and runs setupViews again.
 */
package jp.co.selvibex.wespo.activity

import app.adapter.RegisterCardSelectAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import app.base.ScrollingToolbarActivity
import app.decoration.GridSpacingDecoration
import app.analytics.ActivityExtraDelegate
import app.dialog.ConfirmDigitalCardDialog
import app.dialog.CubeIntegrationNoticeDialog
import app.dialog.SelectCardTypeDialog
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.ListCardData
import kotlinx.android.synthetic.main.activity_register_card_select.*
import kotlinx.android.synthetic.main.footer_card_selection.*
import java.io.Serializable

class RegisterCardSelectActivity : ScrollingToolbarActivity() {

	companion object {

		fun start(context: Context?, cards: List<ListCardData.CardData>?, keepTop: Boolean, singleTop: Boolean, initSelectedKgCd: String?) {
			context?.let {
				val intent = Intent(it, RegisterCardSelectActivity::class.java)
				// The caller's list is copied before reordering. The card matching
				// initSelectedKgCd is moved to the front, e.g. [A, B, C] with C's kgCd becomes [C,
				// A, B]. If there is no match or no kgCd, the order is unchanged. A null list is
				// sent as an empty one.
				val list: MutableList<ListCardData.CardData>? = cards?.toMutableList()
				if (initSelectedKgCd != null && list != null) {
					var i = list.indexOfFirst { it.kgCd == initSelectedKgCd }
					if (i >= 0) {
						list.add(0, list.removeAt(i))
					}
				}
				// The cast relies on the runtime list being Serializable so it can travel as an
				// extra; a null list travels as an empty one.
				intent.putExtra("cards", (list ?: mutableListOf()) as Serializable)
				intent.putExtra("initSelectedKgCd", initSelectedKgCd)
				// Only when both flags are true is an existing instance reordered to the front,
				// which then gets onNewIntent instead of a fresh onCreate.
				if (keepTop && singleTop) {
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
				}
				it.startActivity(intent)
			}
		}
	}

	/**
	 * Delegated to the intent extra and replaced through setCards when a new intent arrives.
	 */
	private var cards: List<ListCardData.CardData> by ActivityExtraDelegate<List<ListCardData.CardData>>()

	private var initSelectedKgCd: String? by ActivityExtraDelegate<String?>()

	private var selectedCard: ListCardData.CardData? = null

	private fun setupViews() {

		// setupViews runs again on each new intent, so the footer is inflated and styled only
		// while it has no children.
		footerContainer.let { footer ->
			if (footer.childCount == 0) {
				LayoutInflater.from(this).inflate(R.layout.footer_card_selection, footer)

				footer.setBackgroundColor(ContextCompat.getColor(WespoApplication.getAppContext(), R.color.baseWhite))
				footer.elevation = footer.resources.getDimension(R.dimen.elevation_floating_bottom_area_for_top)
			}
		}

		// empty listener: taps on the footer do nothing
		footerCardSelectionLayout.setOnClickListener { }

		setToolbarTitleRes(R.string.register_card_select_title)
		setToolbarNavIcon(R.drawable.ic_nav_back_card_select)

		cardRecyclerView.let { recycler ->

			var adapter = RegisterCardSelectAdapter(cards)
			// Example: after start moved the matching card to the front, index is 0, so card 0 is
			// selected, marked in the adapter and next is enabled; with no match the kgCd is
			// cleared, which later leaves next disabled.
			val index = cards.indexOfFirst { it.kgCd == initSelectedKgCd }
			if (index >= 0) {
				setSelectedCard(cards[index])
				adapter.selectedPosition = index
				nextButton.isEnabled = true
			} else {
				setInitSelectedKgCd(null)
			}
			// Each tap on a card stores it as the selection and enables next.
			adapter.setItemSelectListener(object : RegisterCardSelectAdapter.CardSelectListener {
				override fun onCardSelected(card: ListCardData.CardData) {
					setSelectedCard(card)
					nextButton.isEnabled = true
				}
			})

			recycler.adapter = adapter

			if (recycler.itemDecorationCount == 0)
				recycler.addItemDecoration(GridSpacingDecoration(R.dimen.padding_20dp))
		}

		nextButton.let {
			it.setOnClickListener { button -> onConfirmClicked(button) }
			// A kgCd still set here means a match was found above, so next stays enabled and the
			// kgCd is cleared; that way a later setupViews does not apply the same preselection
			// again.
			if (initSelectedKgCd != null) {
				it.isEnabled = true
				setInitSelectedKgCd(null)
			} else {
				it.isEnabled = false
			}
		}
	}

	/**
	 * With no card selected, the tap does nothing.
	 */
	private fun onConfirmClicked(button: View) {
		// term of service
		selectedCard?.also { card ->
			if (card.isIntegrated) {
				showCubeIntegrationNotice(card)
			} else {
				if (card.hasDigitalCard) {
					showCardTypeDialog(card)
				} else {
					openTermsOfService(card, from_digital = false)
				}
			}
		}
	}

	private fun showCardTypeDialog(card: ListCardData.CardData) {

		SelectCardTypeDialog.newInstance().also {
			it.setListener(object : SelectCardTypeDialog.CardTypeListener {
				override fun onCardTypeSelected(type: SelectCardTypeDialog.CardTypeListener.CardType) {
					// Any other card type leaves the dialog's result unused.
					when (type) {
						SelectCardTypeDialog.CardTypeListener.CardType.Digital -> {
							showConfirmDigitalDialog(card)
						}
						SelectCardTypeDialog.CardTypeListener.CardType.Physical -> {
							openTermsOfService(card, from_digital = false)
						}
						else -> {
							/* nop */
						}
					}
				}
			})

			it.show(supportFragmentManager, "SelectCardTypeDialogFragment")
		}

	}

	private fun showConfirmDigitalDialog(card: ListCardData.CardData) {

		ConfirmDigitalCardDialog.newInstance(cardName = card.cardName).also {
			it.setConfirmListener(object : ConfirmDigitalCardDialog.ConfirmCardListener {

				override fun onConfirmed() {
					showCardTypeDialog(card)
				}

				override fun onCancelled() {
					openTermsOfService(card, from_digital = true)
				}
			})

			it.show(supportFragmentManager, "ConfirmDigitalCardDialogFragment")
		}

	}

	private fun showCubeIntegrationNotice(card: ListCardData.CardData) {

		CubeIntegrationNoticeDialog.newInstance().also {
			it.setListener(object : CubeIntegrationNoticeDialog.ConfirmListener {
				override fun onConfirm() {
					openTermsOfService(card, from_digital = false)
				}
			})

			it.show(supportFragmentManager, "CubeIntegrationNoticeDialogFragment")
		}
	}

	private fun openTermsOfService(card: ListCardData.CardData, from_digital: Boolean) {

		CardTermsOfServiceActivity.start(this, card, from_digital)

		// The slide-left transition is applied after the terms screen has been started.
		overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left)
	}

	/**
	 * The delegated property cards has its own setter on the JVM, so this function gets a
	 * different JVM name to avoid a signature clash.
	 */
	@JvmName("setCardList")
	private fun setCards(list: List<ListCardData.CardData>) {
		cards = list
	}

	/**
	 * Same JVM name clash as setCards, here with the initSelectedKgCd setter.
	 */
	@JvmName("setInitialKgCd")
	private fun setInitSelectedKgCd(kgCd: String?) {
		initSelectedKgCd = kgCd
	}

	fun setSelectedCard(card: ListCardData.CardData?) {
		selectedCard = card
	}

	//region component setup

	override fun finish() {
		super.finish()
		overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_slide_out_bottom)
	}

	//endregion

	override fun shouldBlockFinish() : Boolean {
		// Finishing is blocked for as long as the blocker image is visible.
		return backPressBlockerImageView.visibility == View.VISIBLE
	}



	//region life cycle

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_register_card_select)

		setupViews()
	}

	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)

		intent?.also {
			// A missing extra or one of another type becomes an empty list; initSelectedKgCd is
			// not read again here.
			setCards(it.getSerializableExtra("cards") as? List<ListCardData.CardData> ?: emptyList())
		}

		// The scroll position and the previous selection are reset before the views are rebuilt
		// for the new list.
		scrollContentTo(0, 0)
		setSelectedCard(null)

		setupViews()
	}

	//endregion
}
