/*
 * Shows account-setting menu entries in a RecyclerView, giving each row an icon and a title chosen
 * by its MenuItem value. A caller fills the adapter through setMenuList, which replaces the whole
 * contents and redraws every row. The adapter inflates one row layout per holder and binds entries
 * by position. Tapping a row sends that row's MenuItem to the listener that is set at the moment
 * of the tap, so the listener can be assigned or swapped after rows are bound.
 */
package app.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import app.util.Logger

class AccountMenuAdapter : RecyclerView.Adapter<AccountMenuAdapter.MenuViewHolder>() {

    /**
     * Backing list owned by the adapter; setMenuList copies entries into it instead of keeping the
     * caller's list.
     */
    private val menuItems = mutableListOf<MenuItem>()
    /**
     * Read when a row is tapped, not when it is bound; while null, taps are ignored.
     */
    var listener: OnMenuClickListener? = null

    /**
     * Wespo and Wester share one icon in bind but get different titles.
     */
    enum class MenuItem { Wespo, NickName, Password, Push, MailMagazine, Wester }

    interface OnMenuClickListener {
        fun onMenuClick(menu: MenuItem)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setMenuList(menuList: List<MenuItem>) {
        // Clearing before adding makes the new list a full replacement, so an empty list leaves
        // zero rows; duplicate entries are kept and each one gets its own row.
        menuItems.clear()
        Logger.debug("setMenuList list:$menuList")
        menuItems.addAll(menuList)
        notifyDataSetChanged()
    }

    /**
     * Returns the live backing list typed as read-only, so it reflects any later setMenuList call.
     */
    fun getMenuList(): List<MenuItem> = menuItems

    override fun getItemCount(): Int {
        return menuItems.size
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        // If the position is out of range, getOrNull returns null and binding is skipped.
        menuItems.getOrNull(position)?.let {
            holder.bind(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        // Inflated with the application context, so itemView.context, which bind uses to resolve
        // the title strings, is that context.
        val view = LayoutInflater.from(WespoApplication.getAppContext())
                .inflate(R.layout.item_drawer_account_setting, parent, false)
        return MenuViewHolder(view)
    }

    inner class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(menu: MenuItem) {
            val icon: ImageView = itemView.findViewById(ViewIds.accountMenuIcon)
            // Icon drawables by resource id
            when (menu) {
                MenuItem.Wespo,
                MenuItem.Wester -> icon.setImageResource(R.drawable.ic_menu_account)
                MenuItem.NickName -> icon.setImageResource(R.drawable.ic_menu_nickname)
                MenuItem.Password -> icon.setImageResource(R.drawable.ic_menu_password)
                MenuItem.Push -> icon.setImageResource(R.drawable.ic_menu_push)
                MenuItem.MailMagazine -> icon.setImageResource(R.drawable.ic_menu_mail_magazine)
            }
            val text: TextView = itemView.findViewById(ViewIds.accountMenuTitle)
            text.text = when (menu) {
                MenuItem.Wespo -> itemView.context.getString(R.string.menu_update_account)
                MenuItem.Wester -> itemView.context.getString(R.string.menu_update_wester_account)
                MenuItem.NickName -> itemView.context.getString(R.string.menu_update_nickname)
                MenuItem.Password -> itemView.context.getString(R.string.menu_update_password)
                MenuItem.Push -> itemView.context.getString(R.string.menu_update_notification_setting)
                MenuItem.MailMagazine -> itemView.context.getString(R.string.menu_update_magazine_setting)
            }
            // Re-set on every bind so a recycled row reports the MenuItem it currently shows, not
            // the one it showed before.
            itemView.setOnClickListener { onItemClick(this@AccountMenuAdapter, menu, it) }
        }

        private fun onItemClick(receiver: AccountMenuAdapter, menu: MenuItem, view: View) {
            receiver.listener?.onMenuClick(menu)
        }
    }

}
