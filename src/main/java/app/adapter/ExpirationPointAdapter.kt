/*
 * Shows a list of expiring point entries, one row per ExpirationPoint, with its expiry date, its
 * point amount and, unless the adapter was built with showPointType false, a label for the kind of
 * point. The item list and the flag are fixed at construction, so every row follows the same
 * labelling rule.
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
import jp.co.selvibex.wespo.model.data.ExpirationPoints
import jp.co.selvibex.wespo.view.PointView

class ExpirationPointAdapter(private var items: List<ExpirationPoints.ExpirationPoint>,
                             private var showPointType: Boolean)
    :RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(WespoApplication.appContext)
                .inflate(R.layout.point_expiration_date_list_item, parent, false)
        return ExpirationPointViewHolder(view)
    }

    /**
     * Only holders of this adapter's own type are bound; any other holder is left untouched.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ExpirationPointViewHolder -> {
                holder.bind(items[position])
            }
        }
    }

    inner class ExpirationPointViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: ExpirationPoints.ExpirationPoint) {
            itemView.findViewById<TextView>(ViewIds.expiration_date).text = item.expirationDate
            itemView.findViewById<PointView>(ViewIds.point_view).point = item.point

            // Without point types the label is hidden and binding stops early. Nothing here sets
            // it back to VISIBLE, which works because the flag never changes for an adapter.
            if (!showPointType) {
                itemView.findViewById<TextView>(ViewIds.point_type).visibility = View.GONE
                return
            }
            // The kind code is matched against integer resources. Any code other than the
            // limited-time one, including unknown codes, gets the normal-point label.
            itemView.findViewById<TextView>(ViewIds.point_type).text = when (item.pointType) {
                itemView.resources.getInteger(R.integer.normal_point_card_type) ->
                    itemView.resources.getString(R.string.point_expiration_date_normal_point)
                itemView.resources.getInteger(R.integer.expiration_point_card_type) ->
                    itemView.resources.getString(R.string.point_expiration_date_limited_time_point)
                else ->
                    itemView.resources.getString(R.string.point_expiration_date_normal_point)
            }
        }
    }
}
