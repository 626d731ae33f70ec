/*
 * Shows a single image as a walkthrough page. newInstance stores the drawable resource id in the
 * arguments, and onViewCreated reads it through the bundle-backed property and sets it on the
 * image view. View lookups go through findCachedView, whose map is emptied by clearCachedViews
 * when the view is destroyed.
 */
package serviceinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.analytics.BundleProperty
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

class WalkThroughFragment : BaseFragment() {
    private val imgResIdDelegate = BundleProperty<Int>()
    /**
     * The value is read only when accessed, which happens in onViewCreated, after newInstance has
     * set the arguments.
     */
    private val imgResId by imgResIdDelegate

    companion object {
        fun newInstance(imgResId: Int): WalkThroughFragment = WalkThroughFragment().apply {
            setArguments(Bundle().apply {
                putInt("imgResId", imgResId)
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_walk_through, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findCachedView(ViewIds.walkThroughImage) as ImageView).setImageResource(imgResId)
    }

    // findCachedViewで取得したViewのキャッシュ
    var cachedViews: MutableMap<Int, View?> = mutableMapOf()

    override fun clearCachedViews() {
        cachedViews.clear()
    }

    /**
     * A missing id is never cached and is searched again on each call. It returns null while view
     * has no root.
     */
    fun findCachedView(id: Int): View? {
        val cache = cachedViews
        var view = cache[id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(id)
            if (view != null) {
                cache[id] = view
            }
        }
        return view
    }
}
