/*
 * Passes every scroll-position change of a WebView to one optional listener, which
 * setOnScrollChangedListener replaces or clears with null.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class ScrollObservableWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
  private var scrollListener: ScrollListener? = null

  fun setOnScrollChangedListener(listener: ScrollListener?) {
    scrollListener = listener
  }

  protected override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
    super.onScrollChanged(l, t, oldl, oldt)
    // Runs after the WebView's own handling. The new offsets come first and the previous ones
    // last.
    scrollListener?.onScrolled(l, t, oldl, oldt)
  }

  interface ScrollListener {
    fun onScrolled(left: Int, top: Int, oldLeft: Int, oldTop: Int)
  }
}
