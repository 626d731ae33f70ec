/*
 * Feeds a RecyclerView a flat list in which section header rows and push-notification program rows
 * are mixed, told apart by each item's isSection flag. getItemViewType turns that flag into a
 * numeric code, onCreateViewHolder inflates the layout for that code, and onBindViewHolder
 * dispatches on the holder's class. Toggling a program row's switch writes the new value into the
 * item's SC object and then calls the registered PushSwitchListener. searchItems and
 * findPositionByGroupId look up entries in the same items list.
 */
package app.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.AppNotificationListItem
import jp.co.selvibex.wespo.model.data.ScList

class AppNotificationAdapter(val items: List<AppNotificationListItem>, val font: Typeface) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These codes are the viewType values that pass from getItemViewType to onCreateViewHolder: 0
     * for a section header and 1 for a program row.
     */
    companion object ViewType {
        enum class ItemType(private val code: Int) {
            Section(0),
            Contents(1);

            fun code() = code
        }
    }

    // ItemTypeからviewTypeを返すメソッド
    override fun getItemViewType(position: Int): Int = when (items[position].isSection) {
        true -> ViewType.ItemType.Section.code()
        false -> ViewType.ItemType.Contents.code()
    }

    // プッシュ通知有効無効切り替えるときのリスナー
    private var listener: PushSwitchListener? = null

    fun setListener(listener: PushSwitchListener?) {
        this.listener = listener
    }

    // プッシュ通知有効無効切り替えるときのリスナー
    interface PushSwitchListener {
        fun onPushSwitchChanged(sc: ScList.SC)
    }

    // アイテムの数を返す
    override fun getItemCount(): Int = items.size

    // (position)のデータアイテムの中身をセットする
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ContentViewHolder -> holder.bind(items[position])
            is SectionViewHolder -> holder.bindSection(items[position])
        }
    }

    // viewType：onCreate〜系の最後の引数に渡されるViewTypeの値 = getからreturnされるviewTypeの値

    // ViewHolderをつくり、各種ViewをViewHolderに渡す
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ViewType.ItemType.Section.code()) {
            SectionViewHolder(
                LayoutInflater.from(WespoApplication.appContext).inflate(
                    R.layout.app_notification_section_list_item,
                    parent,
                    false
                )
            )
        } else {
            // viewType == Contents
            ContentViewHolder(
                LayoutInflater.from(WespoApplication.appContext).inflate(
                    R.layout.app_notification_list_item,
                    parent,
                    false
                )
            )
        }
    }

    // アプリプッシュ通知番組のセリアイテム
    inner class ContentViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(appNotificationItem: AppNotificationListItem) {
            val sc = appNotificationItem.sc ?: return
            Picasso.get()
                .load(sc.imagePath)
                .into(view.findViewById<ImageView>(ViewIds.thumbnailImage))
            view.findViewById<TextView>(ViewIds.scNameText).text = sc.scName
            // The old listener is removed before isChecked is set, so restoring a recycled row's
            // state does not fire the previous row's callback with this row's value.
            view.findViewById<Switch>(ViewIds.pushSendSwitch).setOnCheckedChangeListener(null)
            view.findViewById<Switch>(ViewIds.pushSendSwitch).isChecked = sc.isPushSend
            view.findViewById<Switch>(ViewIds.pushSendSwitch).setOnCheckedChangeListener { _, isChecked ->
                sc.isPushSend = isChecked
                listener?.onPushSwitchChanged(sc)
            }
        }
    }

    // アプリプッシュ通知番組のセクション
    inner class SectionViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bindSection(item: AppNotificationListItem) {
            view.findViewById<TextView>(ViewIds.sectionNameText).text = item.sectionName
            // The typeface given to the constructor is applied only to section header rows.
            view.findViewById<TextView>(ViewIds.sectionNameText).typeface = font
        }
    }

    /**
     * Returns program rows whose SC has a search string containing word as a substring, in list
     * order. Rows without an SC are skipped, and an empty word matches any row with at least one
     * search string.
     */
    fun searchItems(word: String): List<AppNotificationListItem> {
        return items.filter { !it.isSection }.filter {
            val sc = it.sc ?: return@filter false
            sc.searchStringList.any { st -> st.indexOf(word) >= 0 }
        }
    }

    /**
     * Returns the index of the first item whose scGroupId matches. If none does, it returns 0, the
     * same as a match on the first row: ids [5, 7, 7] with 7 give 1, while 9 gives 0.
     */
    fun findPositionByGroupId(searchGroupId: Int): Int {
        items.forEachIndexed { index, item ->
            if (item.scGroupId == searchGroupId) {
                return index
            }
        }
        return 0
    }
}
