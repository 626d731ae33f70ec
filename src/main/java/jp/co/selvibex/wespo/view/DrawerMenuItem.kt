/*
 * Builds one drawer menu row by inflating item_drawer_menu into this ConstraintLayout and filling
 * its icon, title, secondary icon, secondary title, description and divider from XML attributes.
 * Every child is fetched through findCachedViewById, so the layout must be inflated before any
 * lookup. The row holds two groups of views: setActive shows the main icon and title and hides the
 * secondary group, or the reverse, while setTitle keeps both titles in step.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.StyleableAttrs
import jp.co.selvibex.wespo.ViewIds

class DrawerMenuItem @JvmOverloads constructor(
        context: Context, set: AttributeSet?, @AttrRes defStyleAttr: Int = 0
) : ConstraintLayout(context, set, defStyleAttr) {

    /**
     * Maps view ids to child views and is filled lazily by findCachedViewById.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Checks the cache first and falls back to findViewById. Only found views are stored, so an id
     * missing from the layout is searched again on every call and returns null each time.
     */
    fun findCachedViewById(@IdRes id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) viewCache[id] = view
        }
        return view
    }

    init {
        View.inflate(context, R.layout.item_drawer_menu, this)


        // Index 0 is the description, 1 the active icon, 2 the icon, 3 the active flag and 4 the
        // title. All values are read before recycle, after which the TypedArray must not be
        // touched.
        context.theme.obtainStyledAttributes(set, StyleableAttrs.DrawerMenuItem, defStyleAttr, 0)
        .apply {
            val icon = getResourceId(2, R.drawable.ic_drawer_menu_item_default)
            // -1 marks a missing attribute. The positive check below then skips the secondary
            // icon, so the layout's own drawable stays.
            val activeIconId = getResourceId(1, -1)
            val title = getString(4).orEmpty()
            val description = getString(0).orEmpty()
            // Defaults to true, so without the attribute the divider is shown.
            val isActive = getBoolean(3, true)

            recycle()

            (findCachedViewById(ViewIds.drawerMenuIcon) as ImageView).run { setImageResource(icon); }
            (findCachedViewById(ViewIds.drawerMenuTitle) as TextView).run { text = title; }
            if (activeIconId > 0) (findCachedViewById(ViewIds.drawerMenuSubIcon) as ImageView).run { setImageResource(activeIconId); }
            (findCachedViewById(ViewIds.drawerMenuSubTitle) as TextView).run { text = title; }
            (findCachedViewById(ViewIds.drawerMenuSubDescription) as TextView).run { text = description; }
            // INVISIBLE keeps the divider's space, so the row layout does not shift when it is
            // hidden.
            findCachedViewById(ViewIds.drawerMenuDivider)!!.run { visibility = if (isActive) View.VISIBLE else View.INVISIBLE; }

            // ここでアクティブ状態の設定は無視する
        }

    }

    /**
     * Resolves the string resource and delegates, so both titles get the same text.
     */
    fun setTitle(@StringRes id: Int) = setTitle(context.getString(id))

    fun setTitle(title: String?) {
        (findCachedViewById(ViewIds.drawerMenuTitle) as TextView).run { text = title; }
        (findCachedViewById(ViewIds.drawerMenuSubTitle) as TextView).run { text = title; }
    }

    /**
     * Starts true, but init never calls updateVisibility, so the visibility set in the layout
     * stays until setActive is first called.
     */
    private var active = true

    /**
     * Active shows the main icon and title and hides the secondary icon, title and description;
     * inactive does the reverse. INVISIBLE keeps the space of both groups reserved.
     */
    private fun updateVisibility() {
        val tappable = if (active) View.VISIBLE else View.INVISIBLE
        val intappable = if (active) View.INVISIBLE else View.VISIBLE

        (findCachedViewById(ViewIds.drawerMenuIcon) as ImageView).run { visibility = tappable; }
        (findCachedViewById(ViewIds.drawerMenuTitle) as TextView).run { visibility = tappable; }

        (findCachedViewById(ViewIds.drawerMenuSubIcon) as ImageView).run { visibility = intappable; }
        (findCachedViewById(ViewIds.drawerMenuSubTitle) as TextView).run { visibility = intappable; }
        (findCachedViewById(ViewIds.drawerMenuSubDescription) as TextView).run { visibility = intappable; }
    }

    fun setActive(active: Boolean) {
        this.active = active
        updateVisibility()
    }
}
