/*
 * Inflates the withdrawal alert layout and fills tvMessage with the withdrawal_notice string
 * parsed as HTML, so markup in that resource is shown as styled text.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import jp.co.selvibex.wespo.R
import kotlinx.android.synthetic.main.view_withdrawal_alert.view.*

/**
 * 退会前に表示する警告文
 */
class WithdrawalAlertView: LinearLayout {

    /**
     * コンストラクタ
     */
    constructor(context: Context, attributeSet: AttributeSet?): this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int): super(context, attributeSet, defStyleAttr) {
        View.inflate(context, R.layout.view_withdrawal_alert, this)

        // The flag form of fromHtml needs API level 24 or higher.
        tvMessage.text = Html.fromHtml(context.getString(R.string.withdrawal_notice), Html.FROM_HTML_MODE_LEGACY)

    }
}
