/*
 * Lists ScList items with an image, a name and a push-send switch, and writes each switch change
 * straight into the item objects of the given list. Callers read isChanged afterwards to learn
 * whether any switch was toggled.
 */
package app.adapter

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
import jp.co.selvibex.wespo.model.data.ScList

class NotificationListAdapter(val items: List<ScList.SC>) :
    RecyclerView.Adapter<NotificationListAdapter.NotificationViewHolder>() {

    // プッシュ送信設定が変更されたか
    var isChanged: Boolean = false
        /**
         * Only the switch listener sets it and nothing here resets it, so once true it stays true
         * for this adapter.
         */
        private set

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view: View = LayoutInflater.from(WespoApplication.getAppContext())
            .inflate(R.layout.app_notification_list_item, parent, false)
        return NotificationViewHolder(view)
    }

    inner class NotificationViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(info: ScList.SC, position: Int) {
            Picasso.get().load(info.imagePath).into(view.findViewById<ImageView>(ViewIds.sc_image))
            view.findViewById<TextView>(ViewIds.sc_name).text = info.scName
            val pushSendSwitch = view.findViewById<Switch>(ViewIds.push_send_switch)
            // Cleared before isChecked is set, so restoring a reused row's state does not fire the
            // previous row's listener or mark isChanged.
            pushSendSwitch.setOnCheckedChangeListener(null)
            pushSendSwitch.isChecked = info.isPushSend
            pushSendSwitch.setOnCheckedChangeListener { compoundButton, isChecked ->
                isChanged = true
                info.isPushSend = isChecked
                // position is the value captured when this row was bound.
                items[position].isPushSend = isChecked
            }
        }
    }
}
