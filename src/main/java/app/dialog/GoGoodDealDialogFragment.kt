/*
 * Non-cancelable dialog that shows an HTML-formatted prompt message and a close button that
 * dismisses it. It notifies no listener and touches no view model, and its views go through the
 * same v cache as the other dialogs.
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
 * グってトクダネの促しダイアログ
 */
class GoGoodDealDialogFragment : BaseDialogFragment() {
  val viewCache = mutableMapOf<Int, View>()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // No super call, so the base dim and no-title setup is not applied here.
    return inflater.inflate(R.layout.dialog_go_good_deal, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViews()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // With this false, the base root touch listener consumes touches without closing, so the close
    // button is the only way out.
    isCancelable = false

    bindMessage()
  }

  private fun bindMessage() {
    // FROM_HTML_MODE_LEGACY renders the string resource's markup into styled text.
    v<TextView>(ViewIds.goodDealMessage)!!.text = Html.fromHtml(requireContext().getString(R.string.go_good_deal_dialog_message), Html.FROM_HTML_MODE_LEGACY)
    v<TextView>(ViewIds.closeButton)!!.setOnClickListener(::onCloseClick)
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
      if (result != null) viewCache[id] = result
    }
    return result as V?
  }

  /** 閉じるボタンタップ */
  private fun onCloseClick(view: View) {
    dismiss()
  }

  companion object Factory {
    /**
     * グってトクダネを促すダイアログの生成.
     * @return DialogFragment
     */
    fun newInstance(): GoGoodDealDialogFragment = GoGoodDealDialogFragment()
  }
}
