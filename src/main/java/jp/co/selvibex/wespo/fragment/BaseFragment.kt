/*
 * Routes the progress, error, title and drawer calls of its subclasses to the hosting
 * RootActivity. The back-press, menu-item and dialog hooks return false (not handled) unless a
 * subclass overrides them and returns true.
 */
package jp.co.selvibex.wespo.fragment

import androidx.drawerlayout.widget.DrawerLayout
import jp.co.selvibex.wespo.activity.RootActivity

abstract class BaseFragment : serviceinfo.BaseFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showError(cause: Throwable) {
        rootActivity().handleCommonError(cause)
    }

    override fun hideProgress() {
        rootActivity().hideProgress()
    }

    override fun showProgress() {
        rootActivity().showLoading()
    }

    val drawerLayout: DrawerLayout?
        get() = rootActivity().drawerLayout

    open fun onBackPressed(): Boolean {
        return false
    }

    open fun onMenuItemSelected(itemId: Int): Boolean {
        return false
    }

    /** A dialog's positive button, forwarded by RootActivity; true when this fragment handled it. */
    open fun onPositiveClick(requestCode: Int): Boolean {
        return false
    }

    /**
     * Every forwarding member above goes through this method. Calling any of them before attach,
     * after detach, or under a host that is not a RootActivity throws IllegalStateException.
     */
    protected fun rootActivity(): RootActivity {
        val activity = getActivity()
        if (activity is RootActivity) {
            return activity
        }
        throw IllegalStateException("Fragment " + this + " not attached to an activity.")
    }

    protected open fun setTitle(title: CharSequence) {
        rootActivity().setTitle(title)
    }
}
