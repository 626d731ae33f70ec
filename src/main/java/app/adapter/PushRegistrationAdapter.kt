/*
 * Shows ScList items with an image, a name and a push-send switch. Toggling a switch updates that
 * item's isPushSend and forwards the new state to an optional listener set through setListener.
 * The listener receives only the new on or off value, not which item changed.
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

class PushRegistrationAdapter(val items: List<ScList.SC>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null until setListener is called; while null, switch changes still update the item but
     * notify no one.
     */
    private var listener: OnPushSendListener? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PushRegistrationViewHolder) {
            holder.bind(items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(WespoApplication.getAppContext())
            .inflate(R.layout.push_registration_list_item, parent, false)
        return PushRegistrationViewHolder(view)
    }

    fun setListener(listener: OnPushSendListener?) {
        this.listener = listener
    }

    interface OnPushSendListener {
        fun onChecked(isPushSend: Boolean)
    }

    inner class PushRegistrationViewHolder(private val view: View) :
        RecyclerView.ViewHolder(view) {

        fun bind(info: ScList.SC) {
            Picasso.get().load(info.imagePath).into(view.findViewById<ImageView>(ViewIds.sc_image))
            view.findViewById<TextView>(ViewIds.sc_name).text = info.scName
            // The listener is removed before isChecked is set, so binding a reused row to this
            // item's stored state does not report a change to the listener.
            view.findViewById<Switch>(ViewIds.push_send_switch)
                .setOnCheckedChangeListener(null)
            view.findViewById<Switch>(ViewIds.push_send_switch).isChecked =
                info.isPushSend
            view.findViewById<Switch>(ViewIds.push_send_switch)
                .setOnCheckedChangeListener { compoundButton, isChecked ->
                    info.isPushSend = isChecked
                    // Called after the item is updated, so a listener that reads the list sees the
                    // new value.
                    listener?.onChecked(isChecked)
                }
        }
    }
}
