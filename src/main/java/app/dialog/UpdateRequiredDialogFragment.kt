/*
 * Non-cancelable forced-update dialog whose content depends on OfflineViewModel.offlineFlag. When
 * the flag is true, the skip link and the barcode variant of the message are shown; otherwise the
 * link is hidden and the plain message is used. Both buttons report through the base
 * ActionListener with one shared request code and never dismiss the dialog themselves.
 */
package app.dialog

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.network.ApiResultFactory
import app.network.ApiStatus
import app.viewmodel.OfflineViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

/**
 * 強制アップデートを促すダイアログ
 */
class UpdateRequiredDialogFragment : BaseDialogFragment() {
  val viewCache = mutableMapOf<Int, View>()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // No super call, so the base dim and no-title setup is not applied.
    return inflater.inflate(R.layout.dialog_update_required, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViews()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    isCancelable = false
    observeBarcode()
    v<TextView>(ViewIds.skipButton)!!.setOnClickListener { v -> onNegativeClick(this, v) }
    v<TextView>(ViewIds.updateButton)!!.setOnClickListener { v -> onPositiveClick(this, v) }
  }

  private fun observeBarcode() {
    val offlineViewModel = OfflineViewModel.forFragment(this)
    // The observer is bound to the fragment's own lifecycle and rewrites the link visibility and
    // message text on each flag value.
    offlineViewModel.offlineFlag.observe(this) { isShowBarcode -> onBarcodeChanged(this, isShowBarcode) }
    offlineViewModel.getLocalCardList()
  }

  private fun onBarcodeChanged(fragment: UpdateRequiredDialogFragment, isShowBarcode: Boolean) {
    val skipLink: View? = fragment.v<TextView>(ViewIds.skipButton)
    // For example, true makes the skip link visible with the barcode message, and false hides it
    // with the plain message.
    skipLink!!.visibility = if (isShowBarcode) View.VISIBLE else View.GONE

    val messageRes = if (isShowBarcode) R.string.update_required_dialog_message_barcode else R.string.update_required_dialog_message
    val message = fragment.v<TextView>(ViewIds.updateRequiredMessage)
    message!!.text = Html.fromHtml(fragment.getString(messageRes), Html.FROM_HTML_MODE_LEGACY)
  }

  /** viewキャッシュのクリア */
  override fun clearViews() {
    viewCache.clear()
  }

  /** viewキャッシュ機能のv */
  @Suppress("UNCHECKED_CAST")
  fun <V : View> v(id: Int): V? {
    var result = viewCache[id]
    if (result == null) {
      result = view?.findViewById(id)
      if (result != null) {
        viewCache[id] = result
      }
    }
    return result as V?
  }

  companion object Factory {
    /**
     * 強制アップデートを促すダイアログの生成.
     * @return インスタンス
     */
    fun newInstance(): UpdateRequiredDialogFragment {
      return UpdateRequiredDialogFragment()
    }

    /** スキップボタンタップ */
    private fun onNegativeClick(fragment: UpdateRequiredDialogFragment, view: View) {
      // Both buttons send the same code, codeOf(Status200Code11), so a listener tells them apart
      // only by which method is called.
      fragment.getActionListener()?.onNegativeClick(ApiResultFactory.codeOf(ApiStatus.Status200Code11))
    }

    /** アップデートボタンタップ */
    private fun onPositiveClick(fragment: UpdateRequiredDialogFragment, view: View) {
      fragment.getActionListener()?.onPositiveClick(ApiResultFactory.codeOf(ApiStatus.Status200Code11))
    }
  }
}
