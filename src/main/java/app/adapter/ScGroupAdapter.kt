/*
 * Lists the group names from a fixed list, one row per group. A tap on the name forwards the whole
 * SCGroup to the listener. The listener is read when the tap happens, so calling setListener after
 * rows are bound still takes effect.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.ScGroupList

class ScGroupAdapter constructor(val items: List<ScGroupList.SCGroup>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnGroupSelectedListener {
        fun onGroupSelected(item: ScGroupList.SCGroup)
    }

    private var listener: OnGroupSelectedListener? = null

    fun setListener(listener: OnGroupSelectedListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(WespoApplication.getAppContext()).inflate(R.layout.app_notification_group_list_item, parent, false)
        return GroupViewHolder(itemView)
    }

    /**
     * onCreateViewHolder only ever creates GroupViewHolder, so the branch below always matches.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is GroupViewHolder -> {
                // Indexes directly, so a position outside items throws instead of being skipped.
                holder.bind(items[position])
            }
        }
    }

    inner class GroupViewHolder constructor(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun bind(item: ScGroupList.SCGroup) {
            rootView.apply {
                findViewById<TextView>(ViewIds.textGroupName).text = item.groupName

                // The click is attached to the name text rather than to the whole row.
                findViewById<TextView>(ViewIds.textGroupName).setOnClickListener {
                    listener?.onGroupSelected(item)
                }
            }
        }
    }
}
