/*
 * Shows one row per mail magazine receive setting, each with a label and a checkbox. The checkbox
 * is checked when the item's isMagazineReceive equals the Send code. Toggling it writes the Send
 * or NotSend code back into that same item object and then calls the listener. The adapter never
 * copies the list, so the caller reads changed settings from the elements it passed in.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.MailMagazineInfo

class MagazineReceiveAdapter constructor(val items: List<MailMagazineInfo.ScMagazineReceiveSetting>) : RecyclerView.Adapter<MagazineReceiveAdapter.ReceiveViewHolder>() {
    interface OnReceiveChangedListener {
        fun onReceiveChanged()
    }

    var listener: OnReceiveChangedListener? = null

    fun setOnReceiveChangedListener(l: OnReceiveChangedListener) {
        listener = l
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReceiveViewHolder {
        val itemView = LayoutInflater.from(WespoApplication.getAppContext()).inflate(R.layout.app_select_recieve_shop_item, parent, false)
        return ReceiveViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ReceiveViewHolder, position: Int) {
        // getOrNull allows a null item: the row shows an empty label and an unchecked box, and a
        // toggle writes nothing but still notifies the listener.
        holder.bind(items.getOrNull(position))
    }

    inner class ReceiveViewHolder constructor(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun bind(item: MailMagazineInfo.ScMagazineReceiveSetting?) {
            rootView.apply {
                findViewById<TextView>(ViewIds.textName).text = item?.selectItemLabel ?: ""

                // Tapping anywhere on the row flips the checkbox, which in turn fires the
                // checked-change listener set below.
                findViewById<ConstraintLayout>(ViewIds.layoutReceiveItem).setOnClickListener {
                    findViewById<CheckBox>(ViewIds.checkReceive).isChecked = !findViewById<CheckBox>(ViewIds.checkReceive).isChecked
                }

                findViewById<CheckBox>(ViewIds.checkReceive).apply {
                    // The old listener is removed before isChecked is set; otherwise a recycled
                    // holder would fire the previous item's listener and write into that item.
                    setOnCheckedChangeListener(null)
                    // Checked only for a non-null item whose code equals Send.
                    isChecked = item != null && item.isMagazineReceive == MailMagazineInfo.MagazineReceiveType.Send.code
                    setOnCheckedChangeListener { _, isChecked ->
                        item?.isMagazineReceive = when {
                            isChecked -> MailMagazineInfo.MagazineReceiveType.Send.code
                            else -> MailMagazineInfo.MagazineReceiveType.NotSend.code
                        }
                        listener?.onReceiveChanged()
                    }
                }
            }
        }
    }
}
