/*
 * Handles touches on links in a TextView. On a press it selects the text of the ClickableSpan
 * under the finger. On release it either hands a URLSpan's URL as a Uri to the registered
 * OnLinkClickListener, or calls the span's own onClick when no listener is set or the span is not
 * a URLSpan. Touches off any link clear the selection and, like all other actions, go on to
 * LinkMovementMethod.
 */
package app.decoration

import android.net.Uri
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * 独自のOnLinkClickListenerへとイベントを移譲するLinkMovementMethod
 */
class LinkClickMovementMethod : LinkMovementMethod() {

    /**
     * Null until setOnLinkClickListener is called; while it is null, every link tap goes to the
     * span's own onClick.
     */
    private var listener: OnLinkClickListener? = null

    fun interface OnLinkClickListener {
        fun onLinkClick(
            textView: TextView,
            uri: Uri
        )
    }

    fun setOnLinkClickListener(listener: OnLinkClickListener?) {
        this.listener = listener
    }

    override fun onTouchEvent(
        widget: TextView?,
        buffer: Spannable?,
        event: MotionEvent?
    ): Boolean {
        // Any null argument skips the link lookup and leaves handling entirely to
        // LinkMovementMethod.
        if (widget == null || buffer == null || event == null) {
            return super.onTouchEvent(widget, buffer, event)
        }

        val action = event.action
        if (action == MotionEvent.ACTION_UP ||
            action == MotionEvent.ACTION_DOWN
        ) {
            // Converts the touch from view coordinates to text layout coordinates by subtracting
            // the padding and adding the scroll, e.g. y=50, totalPaddingTop=10, scrollY=30 gives
            // 70.
            val y =
                (event.y.toInt() - widget.totalPaddingTop) + widget.scrollY
            val x =
                (event.x.toInt() - widget.totalPaddingLeft) + widget.scrollX

            // 指定位置にあるClickableSpanを取得する
            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(
                line,
                x.toFloat()
            )
            // The empty range off..off returns spans that cover that offset; when several overlap,
            // only the first in the array is used below.
            val link =
                buffer.getSpans(
                    off,
                    off,
                    ClickableSpan::class.java
                )

            if (link.isNotEmpty()) {
                // リンクをタップした場合
                if (action == MotionEvent.ACTION_UP) {
                    // URLSpanかつリスナーがあればリスナーへ渡す
                    val uri = if (listener != null) {
                        val span = link[0]
                        if (span is URLSpan) {
                            Uri.parse(span.getURL())
                        } else null
                    } else null

                    if (uri == null) {
                        link[0].onClick(widget)
                    } else {
                        listener?.onLinkClick(
                            widget,
                            uri
                        )
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // リンク上を選択
                    Selection.setSelection(
                        buffer,
                        buffer.getSpanStart(link[0]),
                        buffer.getSpanEnd(link[0])
                    )
                }
                // Returning here keeps LinkMovementMethod from handling a down or up event on a
                // link.
                return true
            } else {
                Selection.removeSelection(buffer)
            }
        }
        return super.onTouchEvent(
            widget,
            buffer,
            event
        )
    }
}
