/*
 * Lists sub contacts as rows of a name and a phone number, and passes the phone text of a tapped
 * row to the OnContactClickListener.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.model.data.ApiResponseBase
import kotlinx.android.synthetic.main.item_sub_contact_list.view.*

class SubContactAdapter(
    private var items: List<ApiResponseBase.SubContact>
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener:OnContactClickListener? = null

    fun setOnContactClickListener(l:OnContactClickListener?){
        listener = l
    }

    interface OnContactClickListener{
        fun onContactClick(tel:String)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // Using the position as the view type ties each holder to a single position.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is SubContactViewHolder){
            holder.bind(items[position])

            // A null tel is reported as an empty string, and without a listener the tap does
            // nothing.
            holder.itemView.subContactTelValue.setOnClickListener {
                listener?.onContactClick(items[position].tel?: "")
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Every row uses the same layout, whatever viewType is.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sub_contact_list, parent, false)
        return SubContactViewHolder(view)
    }

    inner class SubContactViewHolder(view: View):RecyclerView.ViewHolder(view){
        /**
         * Only the name and phone text are set here. The click handler is added in
         * onBindViewHolder.
         */
        fun bind(item: ApiResponseBase.SubContact) {
            itemView.subContactNameField.text = item.name
            itemView.subContactTelValue.text = item.tel
        }
    }


}
