/*
 * Generic dialog with an optional title, message and up to two buttons, all configured from
 * arguments that newInstance writes. Each value is read back through a BundleProperty delegate
 * whose property name matches the argument key. A button click notifies the base ActionListener
 * with requestCode unless the code is -1, then dismisses when isCloseable is true. The base
 * onDismiss reads finishWhenDismiss directly from the arguments.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.analytics.BundleProperty
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

/**
 * タイトル・メッセージ・OK・NGボタンのみのシンプルなダイアログ
 */
class SimpleDialogFragment : BaseDialogFragment() {
  private val requestCode: Int by BundleProperty()
  private val title: String? by BundleProperty()
  private val msg: String? by BundleProperty()
  private val positiveLabel: String? by BundleProperty()
  private val negativeLabel: String? by BundleProperty()
  private val isCloseable: Boolean by BundleProperty()
  val viewCache = mutableMapOf<Int, View>()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // super runs for the base dim and no-title setup only; its return value is not used.
    super.onCreateView(inflater, container, savedInstanceState)
    return inflater.inflate(R.layout.dialog_simple, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViews()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // AppDialog背景タッチ時にDialogが閉じないよう、消費する。
    v<LinearLayout>(ViewIds.simpleDialogContent)!!.setOnTouchListener { v, event -> true }

    // title
    v<TextView>(ViewIds.dialogTitle)!!.apply {
      text = title
      // Only null hides the view; an empty string keeps it visible with no text.
      if (title == null) visibility = View.GONE
    }
    // message
    v<TextView>(ViewIds.dialogMessage)!!.apply {
      text = msg
      if (msg == null) visibility = View.GONE
    }
    // positive label
    v<TextView>(ViewIds.positiveButton)!!.apply {
      setOnClickListener {
        // The listener is notified before dismiss. With isCloseable false, the buttons only notify
        // and the dialog stays open.
        if (this@SimpleDialogFragment.requestCode != -1) getActionListener()?.onPositiveClick(this@SimpleDialogFragment.requestCode) // リスナ通知
        if (isCloseable) dismiss() // ダイアログを閉じる
      }
      // With newInstance defaults, positiveLabel is "" and negativeLabel is null, so one button
      // shows with the layout's own text.
      when (positiveLabel) {
        null -> visibility = View.GONE // display:none
        "" -> Unit // ボタン自体は表示するが、文言はデフォルトのまま。
        else -> text = positiveLabel // 指定されたラベルに差し替える。
      }
    }
    // negative label
    v<TextView>(ViewIds.negativeButton)!!.apply {
      setOnClickListener {
        if (this@SimpleDialogFragment.requestCode != -1) getActionListener()?.onNegativeClick(this@SimpleDialogFragment.requestCode) //　リスナ通知
        if (isCloseable) dismiss() // ダイアログを閉じる
      }
      when (negativeLabel) {
        null -> visibility = View.GONE // display:none
        "" -> Unit // ボタン自体は表示するが、文言はデフォルトのまま。
        else -> text = negativeLabel // 指定されたラベルに差し替える。
      }
    }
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

  companion object Factory {
    /**
     * 汎用ダイアログの生成.
     * @param code リクエストコード
     * @param title タイトルが不要な場合はnull
     * @param message メッセージ
     * @param positiveLabel ok lavel or "" = default
     * @param negativeLabel cancel lavel or "" = default
     * @param isCloseable false if cannot close dialog.
     * @param finishWhenDismiss true to finish the host activity when the dialog is dismissed.
     * @return SimpleDialogFragment
     */
    fun newInstance(
      code: Int = -1,
      title: String? = null,
      message: String? = null,
      positiveLabel: String? = "",
      negativeLabel: String? = null,
      isCloseable: Boolean = true,
      finishWhenDismiss: Boolean = false
    ): SimpleDialogFragment {
      // finishWhenDismiss has no property here; it is stored for the base onDismiss, which
      // finishes the host activity.
      val fragment = SimpleDialogFragment()
      fragment.setArguments(Bundle().apply {
        putInt("requestCode", code)
        putString("title", title)
        putString("msg", message)
        putString("positiveLabel", positiveLabel)
        putString("negativeLabel", negativeLabel)
        putBoolean("isCloseable", isCloseable)
        putBoolean("finishWhenDismiss", finishWhenDismiss)
      })
      return fragment
    }
  }
}
