/*
 * Shows a list of contacts. Each row has a heading built from the contact's name and a nested
 * RecyclerView driven by a SubContactAdapter for that contact's sub-contacts. The listener stored
 * through setListener is handed to each nested adapter only when its row is bound, so it should be
 * set before rows bind. Rows bound earlier keep whatever listener they were given.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.ApiResponseBase

class ContactAdapter(
    private var contacts: List<ApiResponseBase.Contact>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: SubContactAdapter.OnContactClickListener? = null
    
    override fun getItemCount(): Int = contacts.size

    /**
     * Using the position as the view type gives each row its own type, so a holder is reused only
     * for the same position; onCreateViewHolder ignores the value and always inflates the same
     * layout.
     */
    override fun getItemViewType(position: Int): Int = position

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ContactViewHolder -> holder.bind(contacts[position])
        }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ContactViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_contact_list, parent, false)
    )

    inner class ContactViewHolder(
        private val rootView: View
    ) : RecyclerView.ViewHolder(rootView) {
        
        fun bind(item: ApiResponseBase.Contact) {
            rootView.findViewById<TextView>(ViewIds.contactToText).text = rootView.context.getString(R.string.contact_to, item.name)
            rootView.findViewById<RecyclerView>(ViewIds.subContactList).adapter = SubContactAdapter((item.subContacts ?: emptyList())).apply {
                setOnContactClickListener(this@ContactAdapter.listener)
            }
        }

    }

    fun setListener(listener: SubContactAdapter.OnContactClickListener) {
        this.listener = listener
    }
    
}
