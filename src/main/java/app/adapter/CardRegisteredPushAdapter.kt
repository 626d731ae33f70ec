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
import jp.co.selvibex.wespo.model.data.ScList

/**
 * One push switch per SC. Toggling a row writes isPushSend back into that item and marks the
 * list as changed.
 */
class CardRegisteredPushAdapter(val items: List<ScList.SC>) :
    RecyclerView.Adapter<CardRegisteredPushAdapter.PushViewHolder>() {

    /** True once any row's switch has been toggled. */
    var isChanged = false
        private set

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PushViewHolder =
        PushViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.push_registration_list_item, parent, false)
        )

    override fun onBindViewHolder(holder: PushViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class PushViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(sc: ScList.SC) {
            Picasso.get().load(sc.imagePath).into(itemView.findViewById<ImageView>(R.id.sc_image))
            itemView.findViewById<TextView>(R.id.sc_name).text = sc.scName
            itemView.findViewById<Switch>(R.id.push_send_switch).apply {
                // The old listener goes first, so rebinding a recycled row reports no change.
                setOnCheckedChangeListener(null)
                isChecked = sc.isPushSend
                setOnCheckedChangeListener { _, checked ->
                    sc.isPushSend = checked
                    isChanged = true
                }
            }
        }
    }
}
