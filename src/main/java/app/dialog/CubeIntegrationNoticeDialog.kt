/*
 * Shows a notice whose message comes from an HTML string resource, with close and confirm buttons;
 * only a confirm is reported, to an optional listener. The listener is a plain field set through
 * setListener rather than an argument, so it stays null unless it is set on this instance. Views
 * are reached through findCachedView, whose cache onDestroyView empties.
 */
package app.dialog

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

/**
 * CUBE連携通知ダイアログのクラス
 */
class CubeIntegrationNoticeDialog : BaseDialogFragment() {

    /**
     * 確認コールバックリスナーインターフェイス
     */
    interface ConfirmListener {
        fun onConfirm()
    }

    private var listener: ConfirmListener? = null

    val cachedViews = mutableMapOf<Int, View>()

    companion object {

        /**
         * CubeIntegrationNoticeDialog のインスタンスを作成
         * @return CubeIntegrationNoticeDialog の新しいインスタンス
         */
        fun newInstance(): CubeIntegrationNoticeDialog {
            return CubeIntegrationNoticeDialog()
        }
    }

    /**
     * リスナーを設定します。
     * @param listener 確認コールバックリスナー
     */
    fun setListener(listener: ConfirmListener?) {
        this.listener = listener
    }

    /**
     * ユーザーが閉じるボタンをクリックしたときのコールバックです。
     */
    private fun onCloseClick() {
        dismiss()
    }

    /**
     * ユーザーが確認ボタンをクリックしたときのコールバックです。
     */
    private fun onConfirmClick() {
        // The listener runs before dismiss. With no listener set, confirming just closes the
        // dialog, the same as the close button.
        listener?.onConfirm()
        dismiss()
    }

    /**
     * CubeIntegrationNoticeDialog のカスタム レイアウト ビューを作成します。
     * @param inflater レイアウトをインフレートするための LayoutInflater オブジェクト
     * @param container レイアウトがアタッチされる親ビュー
     * @param savedInstanceState 保存されたインスタンスの状態のバンドル
     * @return CubeIntegrationNoticeDialog のカスタム レイアウト ビュー
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_cube_integration_notice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // メッセージテキストを HTML として設定
        (findCachedView(ViewIds.messageText) as TextView).text = Html.fromHtml(getString(R.string.cube_integration_notice_dialog_message), Html.FROM_HTML_MODE_LEGACY)

        // 閉じるボタン設定
        (findCachedView(ViewIds.cubeCloseButton) as TextView).setOnClickListener {
            onCloseClick()
        }

        // 確認ボタン設定
        (findCachedView(ViewIds.confirmButton) as TextView).setOnClickListener {
            onConfirmClick()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // ビューのキャッシュをクリア
        clearViews()
    }

    override fun clearViews() {
        cachedViews.clear()
    }

    fun findCachedView(id: Int): View? {
        // Returns null without caching when the view hierarchy or the id is missing. A null here
        // makes the casts in onViewCreated throw.
        return cachedViews.getOrPut(id) { view?.findViewById(id) ?: return null }
    }
}
