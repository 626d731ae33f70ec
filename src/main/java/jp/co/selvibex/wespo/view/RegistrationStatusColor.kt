/*
 * Supplies the baseRed color, resolved through the given view's context, each time it is invoked.
 */
package jp.co.selvibex.wespo.view

import androidx.core.content.ContextCompat.getColor
import jp.co.selvibex.wespo.R

/**
 * テキストカラー（赤色）
 */
internal class RegistrationStatusColor(private val view: RegistrationStatusView): () -> Int {
    override fun invoke(): Int {
        return getColor(view.context, R.color.baseRed)
    }
}
