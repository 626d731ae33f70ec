/*
 * Base for the app's full-screen dialogs; the dialog's own window supplies the look and the
 * subclass layout supplies the content. onCreateView removes the dim and the title bar, and
 * onStart then makes the window full-screen, transparent and match-parent. onAttach resolves the
 * action and dismiss listeners, preferring the target fragment to the host context. onDismiss
 * notifies the dismiss listener and can finish the activity. onDestroyView calls the overridable
 * clearViews so a subclass can drop its cached views along with its view.
 */
package app.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment

/**
 * DialogFragmentの微小な機能追加クラス
 */
open class BaseDialogFragment : DialogFragment() {
  val baseViewCache = mutableMapOf<Int, View>()
  @JvmField protected var actionListener: ActionListener? = null
  private var dismissListener: DismissListener? = null

  /** ダイアログ表示時に他の箇所をDimせず、タイトルを非表示にする */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    dialog?.apply {
      // requestWindowFeature only takes effect before the dialog's content is set, which is why
      // this runs here and not in onStart; subclasses that skip super.onCreateView get neither
      // this nor the zero dim.
      window?.setDimAmount(0f)
      requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    return super.onCreateView(inflater, container, savedInstanceState)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViews()
  }

  /** ダイアログ表示時のデフォルトフラグの修正。 */
  override fun onStart() {
    super.onStart()

    dialog?.window?.apply {
      // onStart runs once the dialog window exists, so these settings replace the window defaults
      // each time the dialog starts.
      setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
      setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
  }

  /** キャンセル可能な場合、タッチでダイアログを非表示にする */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Returning true consumes every touch that reaches the root. A non-cancelable dialog therefore
    // swallows touches without closing, and a child that consumes its own touches never triggers
    // the dismiss.
    view.setOnTouchListener { v, event ->
      if (isCancelable) {
        dismiss()
      }
      true
    }
  }

  /** ダイアログ非表示とリスナー通知 */
  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    dismissListener?.onDismissed()
    // Dialogs created with finishWhenDismiss = true close their screen with them.
    if (arguments?.getBoolean("finishWhenDismiss") == true) activity?.finish()
  }

  /** viewキャッシュのクリア */
  open fun clearViews() {
    baseViewCache.clear()
  }

  /** actionListener の取得 */
  fun getActionListener(): ActionListener? {
    return actionListener
  }

  /** DialogFragmentからのリスナー通知用インターフェース */
  interface ActionListener {
    fun onPositiveClick(requestCode: Int)
    fun onNegativeClick(requestCode: Int)
  }

  /**
   * リスナー設定
   * targetFragment、もしくはcontextがリスナーを実装していれば保持する
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Each listener is resolved on its own, so the target fragment may supply one and the activity
    // the other; if neither implements it, the field stays null and its callbacks are skipped.
    val fragment = targetFragment

    if (fragment is ActionListener) {
      actionListener = fragment
    } else if (context is ActionListener) {
      actionListener = context
    }

    if (fragment is DismissListener) {
      dismissListener = fragment
    } else if (context is DismissListener) {
      dismissListener = context
    }
  }

  interface DismissListener {
    fun onDismissed()
  }

  companion object
}
