/*
 * Non-cancelable prompt asking the user to register a card. Both buttons log the choice to
 * AnalyticsLogger, make one HomeViewModel call and dismiss. Registering calls loadDialogState, and
 * declining calls getVanishingPointList. Views are found through the v cache, which is cleared
 * when the view is destroyed.
 */
package app.dialog

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.analytics.AnalyticsLogger
import app.viewmodel.HomeViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

/**
 * カード登録促しダイアログ
 */
class CardRegisterAppealDialogFragment : BaseDialogFragment() {
  private lateinit var homeViewModel: HomeViewModel
  val viewCache = mutableMapOf<Int, View>()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // No super call, so the base dim and no-title step is skipped; the base onStart layout still
    // applies.
    return inflater.inflate(R.layout.dialog_card_register_appeal, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViews()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Set after super.onViewCreated, but read only when a touch arrives, so root touches are
    // consumed without dismissing.
    isCancelable = false

    // Taken from the activity, so these calls act on the view model the host screen shares.
    homeViewModel = HomeViewModel.getInstanceFromActivity(requireActivity())
    bindListeners()
  }

  private fun bindListeners() {
    // カード登録
    v<TextView>(ViewIds.cardRegisterButton)!!.setOnClickListener {
      AnalyticsLogger.trackCardRegisterAppeal(true)

      homeViewModel.loadDialogState()
      dismiss()
    }

    // 登録しない
    v<TextView>(ViewIds.cardNotRegisterButton)!!.apply {
      text = Html.fromHtml(getString(R.string.card_register_appeal_not_register), Html.FROM_HTML_MODE_LEGACY)
      setOnClickListener {
        AnalyticsLogger.trackCardRegisterAppeal(false)

        homeViewModel.getVanishingPointList()
        dismiss()
      }
    }
  }

  /** viewキャッシュのクリア */
  override fun clearViews() {
    // Only this class's map is cleared; baseViewCache is left as is because super is not called.
    // super.onDestroyView already dispatches here, so the second call finds the map empty.
    viewCache.clear()
  }

  /** viewキャッシュ機能のv */
  @Suppress("UNCHECKED_CAST")
  fun <V : View> v(id: Int): V? {
    // The first lookup uses findViewById and caches any hit, and later calls return the cached
    // view. A miss, or a call made while view is null, returns null without caching, so the next
    // call retries. The cast is unchecked, so a wrong V only fails where the caller uses the
    // result.
    var result = viewCache[id]
    if (result == null) {
      result = view?.findViewById(id)
      if (result != null) viewCache[id] = result
    }
    return result as V?
  }

  companion object Factory {
    /**
     * カード登録促しダイアログの生成.
     * @return DialogFragment
     */
    fun newInstance(): CardRegisterAppealDialogFragment = CardRegisterAppealDialogFragment()
  }
}
