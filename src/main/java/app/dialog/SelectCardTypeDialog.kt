/*
 * Shows a dialog where the user picks a physical or digital card; the choice goes to an optional
 * CardTypeListener and the dialog then closes. onCreateView inflates the layout and waits for a
 * layout pass that gives the button container a real size. It then pads the scroll area by that
 * height. onViewCreated makes the dialog non-cancelable and wires the clicks, resizing views first
 * when the display density is not the device default. Views are looked up through findCachedView,
 * whose cache onDestroyView clears.
 */
package app.dialog

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.AnalyticsLogger
import app.util.ViewUtils
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

/**
 * カード種類選択ダイアログクラス
 * Physical（物理）カードまたはDigital（デジタル）カードを選択するためのダイアログを表示する。
 */
class SelectCardTypeDialog : BaseDialogFragment() {

    /**
     * カード種類選択後のコールバックインターフェイス
     */
    interface CardTypeListener {
        /**
         * The values passed to onCardTypeSelected: a tap on physicalLayout yields Physical and a
         * tap on digitalLayout yields Digital.
         */
        enum class CardType {
            /** デジタルカード */
            Digital,
            /** 物理カード */
            Physical
        }
        fun onCardTypeSelected(cardType: CardType)
    }

    val cachedViews = mutableMapOf<Int, View>()

    /**
     * A plain field set via setListener and not stored in the arguments. While it is null, a
     * selection only dismisses the dialog.
     */
    private var listener: CardTypeListener? = null

    companion object {

        /**
         * SelectCardTypeDialog のインスタンスを作成
         * @return SelectCardTypeDialog の新しいインスタンス
         */
        fun newInstance(): SelectCardTypeDialog {
            return SelectCardTypeDialog()
        }
    }

    /**
     * ダイアログの UI 要素のサイズを構成します。
     */
    private fun applyDimensions() {
        // 表示密度が端末標準と同じ場合は何もしない
        val displayMetrics = resources.displayMetrics
        // Example: after a display size change the current density differs from the stable device
        // density, and the listed dimension resources replace the layout's sizes. Every id used
        // here must exist in dialog_select_card_type, because a null lookup makes its cast throw.
        if (displayMetrics.densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {

            // 根要素のレイアウトのパディングを設定
            ViewUtils.setPadding(
                view = findCachedView(ViewIds.contentLayout) as ConstraintLayout,
                start = R.dimen.margin_32dp,
                top = R.dimen.margin_32dp,
                end = R.dimen.margin_32dp,
                bottom = R.dimen.margin_32dp
            )

            // タイトルテキストのフォントサイズを設定
            ViewUtils.setTextSize(
                view = findCachedView(ViewIds.titleText) as TextView,
                textSize = R.dimen.font_size_17dp
            )

            // 物理カード選択アイコンのサイズとマージンを設定
            ViewUtils.setIconSize(
                view = findCachedView(ViewIds.physicalIcon) as ImageView,
                width = R.dimen.width_select_card_type_icon,
                height = R.dimen.height_select_card_type_icon
            )
            ViewUtils.setMargins(
                view = findCachedView(ViewIds.physicalIcon) as ImageView,
                start = R.dimen.margin_8dp,
                top = R.dimen.margin_18dp,
                bottom = R.dimen.margin_18dp
            )

            // 物理カード選択テキストのフォントサイズとマージンを設定
            ViewUtils.setTextSize(
                view = findCachedView(ViewIds.physicalText) as TextView,
                textSize = R.dimen.font_size_14_5dp
            )
            ViewUtils.setMargins(
                view = findCachedView(ViewIds.physicalText) as TextView,
                start = R.dimen.margin_8dp,
                end = R.dimen.margin_8dp
            )

            // 物理カード選択レイアウトのマージンとミニマムの高さを設定
            ViewUtils.setMargins(
                view = findCachedView(ViewIds.physicalLayout) as ConstraintLayout,
                top = R.dimen.margin_28dp
            )
            ViewUtils.setMinHeight(
                view = findCachedView(ViewIds.physicalLayout) as ConstraintLayout,
                minHeight = R.dimen.min_height_card_type_physical
            )

            // デジタルカード選択アイコンのサイズとパディングを設定
            ViewUtils.setIconSize(
                view = findCachedView(ViewIds.digitalIcon) as ImageView,
                width = R.dimen.width_select_card_type_icon,
                height = R.dimen.height_select_card_type_icon
            )
            // The digital icon gets padding where the physical icon gets margins: 8dp horizontally
            // and 7dp vertically.
            ViewUtils.setPadding(
                view = findCachedView(ViewIds.digitalIcon) as ImageView,
                start = R.dimen.margin_8dp,
                top = R.dimen.margin_7dp,
                end = R.dimen.margin_8dp,
                bottom = R.dimen.margin_7dp
            )

            // デジタルカード選択テキストのフォントサイズとマージンを設定
            ViewUtils.setTextSize(
                view = findCachedView(ViewIds.digitalText) as TextView,
                textSize = R.dimen.font_size_13dp
            )
            ViewUtils.setMargins(
                view = findCachedView(ViewIds.digitalText) as TextView,
                start = R.dimen.margin_8dp,
                end = R.dimen.margin_8dp
            )

            // デジタルカード選択レイアウトのマージンとミニマムの高さを設定
            ViewUtils.setMargins(
                view = findCachedView(ViewIds.digitalLayout) as ConstraintLayout,
                top = R.dimen.margin_20dp
            )
            ViewUtils.setMinHeight(
                view = findCachedView(ViewIds.digitalLayout) as ConstraintLayout,
                minHeight = R.dimen.min_height_card_type_digital
            )

            // キャンセルボタンのマージン、高さ、フォントサイズ、パディング、ミニマムの幅を設定
            ViewUtils.setMargins(
                view = findCachedView(ViewIds.cancelButton) as TextView,
                top = R.dimen.margin_32dp
            )
            ViewUtils.setLayoutSize(
                view = findCachedView(ViewIds.cancelButton) as TextView,
                height = R.dimen.height_small_button
            )
            ViewUtils.setTextSize(
                view = findCachedView(ViewIds.cancelButton) as TextView,
                textSize = R.dimen.font_size_14dp
            )
            ViewUtils.setOptionalPadding(
                view = findCachedView(ViewIds.cancelButton) as TextView,
                start = R.dimen.min_horizontal_padding_button,
                end = R.dimen.min_horizontal_padding_button
            )
            ViewUtils.setMinWidth(
                view = findCachedView(ViewIds.cancelButton) as TextView,
                minWidth = R.dimen.min_width_small_button
            )
        }
    }

    /**
     * ダイアログのクリックリスナーを設定する。
     */
    private fun setupClickListeners() {

        // 各要素のサイズを設定する
        applyDimensions()

        // Physical選択
        (findCachedView(ViewIds.physicalLayout) as ConstraintLayout).setOnClickListener {
            // A physical selection calls the listener without any analytics event; only the
            // digital choice below is tracked.
            listener?.onCardTypeSelected(CardTypeListener.CardType.Physical)
            dismiss()
        }

        // Digital選択
        (findCachedView(ViewIds.digitalLayout) as ConstraintLayout).setOnClickListener {
            AnalyticsLogger.trackSelectCardTypeDigitalTap()
            listener?.onCardTypeSelected(CardTypeListener.CardType.Digital)
            dismiss()
        }

        // キャンセル
        (findCachedView(ViewIds.cancelButton) as TextView).setOnClickListener {
            // Cancel closes the dialog without calling the listener, so the caller receives no
            // callback at all.
            dismiss()
        }
    }

    /**
     * リスナーを設定します。
     * @param listener カード種類選択後のコールバックインターフェイス
     */
    fun setListener(listener: CardTypeListener?) {
        this.listener = listener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 勝手に消えないように設定
        isCancelable = false

        // Runs here rather than in onCreateView because findCachedView needs Fragment.view, which
        // is set only after onCreateView has returned.
        setupClickListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // ビューのキャッシュをクリア
        clearViews()
    }

    /**
     * SelectCardTypeDialog のカスタム レイアウト ビューを作成します。
     * @param inflater レイアウトをインフレートするための LayoutInflater オブジェクト
     * @param container レイアウトがアタッチされる親ビュー
     * @param savedInstanceState 保存されたインスタンスの状態のバンドル
     * @return SelectCardTypeDialog のカスタム レイアウト ビュー
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflated view is searched directly because Fragment.view, which findCachedView uses,
        // is still null inside onCreateView.
        val view = inflater.inflate(R.layout.dialog_select_card_type, container, false)

        // ボタンコンテナの高さ分だけスクロールコンテナの下部パディングを確保するため、 ViewTreeObserver を設定
        view.findViewById<View?>(R.id.button_container)?.let { buttonContainer ->
            buttonContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // Early layout passes can report a zero size, so the check below skips them.
                override fun onGlobalLayout() {

                    // ボタンコンテナのサイズが確定するまで待つ
                    if (buttonContainer.measuredWidth > 0 && buttonContainer.measuredHeight > 0) {
                        // Removing the listener once both sizes are non-zero applies the padding a
                        // single time. Until then the listener stays attached and checks again on
                        // every layout pass. Example: a button container measured at 180 px sets
                        // the scroll container's bottom padding to 180 px and keeps its other
                        // padding.
                        buttonContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        // スクロールコンテナのパディングを更新
                        view.findViewById<ViewGroup?>(R.id.scroll_container)?.let { scrollContainer ->
                            scrollContainer.setPadding(
                                scrollContainer.paddingLeft,
                                scrollContainer.paddingTop,
                                scrollContainer.paddingRight,
                                buttonContainer.measuredHeight
                            )
                        }
                    }
                }
            })
        }
        return view
    }

    /**
     * Invoked from onDestroyView so views of a destroyed hierarchy are not returned later.
     */
    override fun clearViews() {
        cachedViews.clear()
    }

    fun findCachedView(id: Int): View? {
        // A missing view or id returns null without adding an entry, so the next call searches
        // again.
        return cachedViews.getOrPut(id) { view?.findViewById(id) ?: return null }
    }
}
