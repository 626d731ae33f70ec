package util

import androidx.fragment.app.Fragment

/**
 * Checks the tab fragments make on resume. A fragment is hidden while another tab is shown
 * (FragmentTransaction.hide); FragmentActivity passes a result's request code with the fragment's
 * index in the bits above [REQUEST_CODE_MASK].
 */
object FragmentUtils {
    const val REQUEST_CODE_MASK = 0xffff

    fun isOverlaid(fragment: Fragment) = fragment.isHidden

    fun isSelfHidden(fragment: Fragment) = fragment.isHidden

    fun isInactive(fragment: Fragment) = fragment.isHidden

    @Suppress("UNUSED_PARAMETER")
    fun requestCodeMask(fragment: Fragment) = REQUEST_CODE_MASK
}

fun Fragment.isFragmentHidden() = isHidden

val Fragment.isDetachedOrHidden get() = isDetached || isHidden

fun Fragment.requestCodeMask() = FragmentUtils.REQUEST_CODE_MASK

val Fragment.requestCodeMask get() = FragmentUtils.REQUEST_CODE_MASK
