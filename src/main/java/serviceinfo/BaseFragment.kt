/*
 * Base fragment that hands progress display, link opening and error handling to the hosting
 * activity, and manages back presses through a callback on the activity's dispatcher. The callback
 * is added in onResume and removed in onPause. When back is pressed, shouldInterceptBack gets the
 * first chance to consume it; otherwise the parent fragment manager's back stack is popped. The
 * callback's enabled flag comes from isBackCallbackEnabled, which is false unless a subclass
 * overrides it. onDestroyView calls clearCachedViews, so a subclass that keeps its own view cache
 * clears it by overriding that method.
 */
package serviceinfo

import android.net.Uri
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import jp.co.selvibex.wespo.activity.BaseActivity

/**
 * Fragmentのベースクラス
 */
abstract class BaseFragment : Fragment() {
    private var backPressEnabled = false
    /**
     * The enabled state is read once, while the fragment is being constructed. Later changes to
     * what isBackCallbackEnabled returns do not reach this callback.
     */
    private val backCallback = object : OnBackPressedCallback(isBackCallbackEnabled()) {
        override fun handleOnBackPressed() {
            // サブクラスで処理済みなら以降の処理をしない
            if (shouldInterceptBack()) return
            parentFragmentManager.popBackStack()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    override fun onPause() {
        // The callback is detached before the superclass hook and re-added in onResume, so the
        // dispatcher holds it only between those two calls.
        backCallback.remove()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // 存在するOnBackPressedCallbackのうち、自身を先頭で通知する
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
    }

    /**
     * Each of these helpers casts the host to BaseActivity. The cast throws when the fragment sits
     * in another activity, and requireActivity throws when the fragment is detached.
     */
    open fun showProgress() {
        (requireActivity() as BaseActivity).showLoading()
    }

    open fun hideProgress() {
        (requireActivity() as BaseActivity).hideProgress()
    }

    open fun openUrl(url: String) {
        (requireActivity() as BaseActivity).openUrl(url)
    }

    open fun openUri(uri: Uri) {
        (requireActivity() as BaseActivity).openCustomTab(uri)
    }

    open fun showError(cause: Throwable) {
        (requireActivity() as BaseActivity).handleCommonError(cause)
    }

    /**
     * Activityのバックプレスを傍受可能化
     * デフォルトでは無効化されるので、オーバーライドして変更する
     */
    open fun isBackCallbackEnabled(): Boolean {
        return backPressEnabled
    }

    /**
     * バックプレスを傍受する
     * @return true 以降の処理を無効化
     */
    open fun shouldInterceptBack(): Boolean {
        return false
    }

    // findViewByIdで取得したViewのキャッシュ
    var viewCache: MutableMap<Int, View?> = mutableMapOf()

    open fun clearCachedViews() {
        viewCache.clear()
    }
}
