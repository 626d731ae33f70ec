/*
 * Shows a fixed list of groups, each row displaying only the group name, and reports a tap on that
 * name to an optional listener. The class and its holder are open, so they can be extended.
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

open class ScGroupAdapter2(
  val items: List<ScGroupList.SCGroup>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  private var listener: GroupClickListener? = null

  fun setListener(listener: GroupClickListener?) {
      this.listener = listener
  }

  override fun getItemCount(): Int = items.size

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
    LayoutInflater.from(WespoApplication.getAppContext()).inflate(R.layout.app_notification_group_list_item, parent, false).run {
      GroupViewHolder(this)
    }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // Every holder created here is a GroupViewHolder; holders of any other type are left unbound.
    when (holder) {
      is GroupViewHolder -> holder.bind(items[position])
      else -> {
      }
    }
  }

  open inner class GroupViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
    fun bind(item: ScGroupList.SCGroup) = rootView.run {
      findViewById<TextView>(ViewIds.groupNameText).text = item.groupName
      // The click is set on the name text rather than the whole row, so taps elsewhere in the row
      // do nothing.
      findViewById<TextView>(ViewIds.groupNameText).setOnClickListener {
        listener?.onGroupClick(item)
      }
    }
  }

  interface GroupClickListener {
    fun onGroupClick(item: ScGroupList.SCGroup)
  }
}
