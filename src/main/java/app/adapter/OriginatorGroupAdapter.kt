/*
 * Lists originator groups by name from the fixed list given to the constructor and reports a
 * tapped group through the public clickListener. onCreateViewHolder inflates the same row layout
 * for every position. bind sets the name and attaches the click handler to the name text rather
 * than the whole row, so taps outside the text are not reported.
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
import jp.co.selvibex.wespo.model.data.OriginatorGroupList

class OriginatorGroupAdapter(val items: List<OriginatorGroupList.OriginatorGroup>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnOriginatorGroupClickListener {
        fun onClick(group: OriginatorGroupList.OriginatorGroup)
    }

    inner class OriginatorGroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: OriginatorGroupList.OriginatorGroup) {
            itemView.findViewById<TextView>(ViewIds.groupNameText).text = item.groupName
            // The listener is looked up at tap time, so assigning clickListener after binding
            // still takes effect. With no listener set, the tap is ignored.
            itemView.findViewById<TextView>(ViewIds.groupNameText).setOnClickListener {
                onItemClick(item, it)
            }
        }

        private fun onItemClick(item: OriginatorGroupList.OriginatorGroup, view: View) {
            clickListener?.onClick(item)
        }
    }

    var clickListener: OnOriginatorGroupClickListener? = null

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? OriginatorGroupViewHolder)?.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater =
            LayoutInflater.from(WespoApplication.getAppContext())
        val view = inflater.inflate(R.layout.home_change_group_list_item, parent, false)
        return OriginatorGroupViewHolder(view)
    }
}
