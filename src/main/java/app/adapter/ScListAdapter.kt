/*
 * Renders a flat list that mixes section headers and entries, each entry with an image, a name and
 * a notification switch. getItemViewType picks the header or entry layout from isSection, and the
 * matching holder binds the item. Toggling a switch writes the new state into the entry's SC
 * object, then reports that object to OnNoticeToggleListener. searchItems and
 * findPositionByGroupId query the same list without changing the adapter.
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
import jp.co.selvibex.wespo.model.data.SCListItem
import jp.co.selvibex.wespo.model.data.ScList

class ScListAdapter(
    val items: List<SCListItem>,
    val typeface: Typeface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        enum class ItemViewType(val value: Int) {
            Section(0),
            Contents(1)
        }
    }

    private var noticeListener: OnNoticeToggleListener? = null

    fun setNoticeListener(noticeListener: OnNoticeToggleListener?) {
        this.noticeListener = noticeListener
    }

    override fun getItemCount(): Int = items.size


    override fun getItemViewType(position: Int): Int = if (items[position].isSection) {
        ItemViewType.Section.value
    } else {
        ItemViewType.Contents.value
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SectionViewHolder -> holder.bind(items[position])
            is ContentViewHolder -> holder.bind(items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = if (viewType == ItemViewType.Section.value) {
        SectionViewHolder(LayoutInflater.from(WespoApplication.appContext).inflate(R.layout.app_notification_section_list_item, parent, false))
    } else {
        ContentViewHolder(LayoutInflater.from(WespoApplication.appContext).inflate(R.layout.app_notification_list_item, parent, false))
    }

    inner class SectionViewHolder(
        private val rootView: View
    ) : RecyclerView.ViewHolder(rootView) {

        fun bind(item: SCListItem) {
            rootView.findViewById<TextView>(ViewIds.sectionNameText).text = item.sectionName
            rootView.findViewById<TextView>(ViewIds.sectionNameText).typeface = typeface
        }
    }

    inner class ContentViewHolder(
        private val rootView: View
    ) : RecyclerView.ViewHolder(rootView) {

        fun bind(listItem: SCListItem) {
            // An entry with no SC object is not bound, so the row keeps whatever it showed before.
            val item = listItem.sc ?: return
            Picasso.get().load(item.imagePath).into(rootView.findViewById<ImageView>(ViewIds.scImage))
            rootView.findViewById<TextView>(ViewIds.scNameText).text = item.scName

            val switchId = ViewIds.noticeSwitch
            // The old listener is removed before isChecked is set, so that rebinding a recycled
            // row does not fire the previous item's handler with this item's state.
            rootView.findViewById<Switch>(switchId).setOnCheckedChangeListener(null)
            rootView.findViewById<Switch>(switchId).isChecked = item.isDisplayNotice
            rootView.findViewById<Switch>(switchId).setOnCheckedChangeListener { _, isChecked ->
                item.isDisplayNotice = isChecked
                noticeListener?.onNoticeChanged(item)
            }
        }
    }

    interface OnNoticeToggleListener {
        fun onNoticeChanged(sc: ScList.SC)
    }

    /**
     * Keeps non-section entries where any search string contains word as a case-sensitive
     * substring. An entry with no SC or no search list never matches. An empty word matches any
     * entry that has at least one search string.
     */
    fun searchItems(word: String): List<SCListItem> = items.filter {
        !it.isSection
    }.filter { listItem ->
        listItem.sc?.searchStringList?.any { searchString ->
            searchString.indexOf(word) >= 0
        } ?: false
    }

    /**
     * Returns the index of the first item whose scGroupId equals groupId, or 0 when none does.
     */
    fun findPositionByGroupId(groupId: Int): Int {
        items.withIndex().forEach { (index, item) ->
            if (item.scGroupId == groupId) {
                return index
            }
        }
        return 0
    }

}
