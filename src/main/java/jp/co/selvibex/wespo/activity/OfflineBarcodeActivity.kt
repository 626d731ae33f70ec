/*
 * Shows an offline screen that lists locally stored cards and displays a barcode for the card the
 * view model emits. onCreate sets the layout, wires the views, subscribes to OfflineViewModel and
 * then asks it to load the local card list. The card stream drives the barcode view, and the card
 * list stream replaces the adapter's items. The brightness toggle is flipped once at creation and
 * again on each barcode tap, and its new state is passed to onToggled. Returning to this screen or
 * tapping the splash area opens SplashActivity.
 */
package jp.co.selvibex.wespo.activity

import app.adapter.OfflineCardAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.decoration.EdgePaddingDecoration
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.model.entity.CardInfo
import kotlinx.android.synthetic.main.activity_offline_barcode.*
import app.viewmodel.OfflineViewModel

class OfflineBarcodeActivity : BaseActivity() {

	companion object {

		fun start(context: Context?) {
			// A null context starts nothing.
			context?.let {
				val intent = Intent(context, OfflineBarcodeActivity::class.java).apply {
					// CLEAR_TASK only takes effect together with NEW_TASK; the pair clears the
					// current task so this activity becomes its root.
					addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
					addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				}
				context.startActivity(intent)
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_offline_barcode)

		// 初期化
		setupViews()

		// observe view model
		observeViewModel()

		// brightness init
		brightnessToggleView.let {
			// The toggle is flipped once at startup, so the view's initial checked state is
			// inverted before onToggled sees it.
			it.toggle()
			onToggled(it.isChecked(), false)
		}
	}

	/**
	 * onRestart does not run on first creation, only when the stopped activity comes back, so the
	 * splash opens every time the user returns here.
	 */
	override fun onRestart() {
		super.onRestart()
		openSplash()
	}

	// region component setup

	private fun setupViews() {
		// バーコードリスト Recycle View
		offlineCardRecyclerView.let {
			it.layoutManager = LinearLayoutManager(this)
			it.adapter = OfflineCardAdapter()
			// The count check keeps the padding decoration from being added twice to the same
			// RecyclerView.
			if (it.itemDecorationCount == 0) it.addItemDecoration(EdgePaddingDecoration())
		}

		// バーコード表示エリア
		barcodeView.setOnClickListener { onBarcodeClicked(it) }
		brightnessToggleView.setListener(this)

		// opens the splash screen
		openSplashLayout.setOnClickListener { onSplashClicked(it) }
	}

	private fun onBarcodeClicked(v: View) {
		brightnessToggleView.let {
			it.toggle()
			onToggled(it.isChecked(), false)
		}
	}

	private fun onSplashClicked(v: View) {
		openSplash()
	}

	private fun observeViewModel() {
		OfflineViewModel.forActivity(this).also { viewModel ->
			viewModel.card.observe(this) {
				// バーコードを表示する
				bindBarcode(it)
			}

			viewModel.cardList.observe(this) { updateCards(it) }

			// The load is requested only after both observers are registered.
			viewModel.getLocalCardList()
		}
	}

	// endregion

	// region data bind

	private fun bindBarcode(it: CardInfo) {
		barcodeView.showBarcode(it.cardNumber)
	}

	/**
	 * The as? cast makes the update a silent no-op if the adapter is not an OfflineCardAdapter.
	 */
	private fun updateCards(cardList: List<CardInfo>) {
		(offlineCardRecyclerView.adapter as? OfflineCardAdapter)?.updateCardInfos(cardList)
	}

	// endregion

	// region action extends

	// Splashを開く
	private fun openSplash() {
		SplashActivity.launch(this)
	}

	// endregion
}
