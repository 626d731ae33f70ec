/*
 * Shows registered SC facilities as cards, each with a frequently-used check box. Tapping a card
 * flips its check box and copies the new state into the matching SC in scList by id. It then tells
 * the listener whether at least one facility is now marked frequent. The list objects hold the
 * state, so bind reads it back when rows are reused.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.ScList
import jp.co.selvibex.wespo.view.AspectDesignationImageView

class ScFacilityAdapter(val scList: List<ScList.SC>) :
    RecyclerView.Adapter<ScFacilityAdapter.ScFacilityViewHolder>() {
    private var listener: OnFrequentlyChangedListener? = null

    fun setListener(listener: OnFrequentlyChangedListener?) {
        this.listener = listener
    }

    /**
     * Declared as a fun interface, so a Kotlin lambda can be passed to setListener.
     */
    fun interface OnFrequentlyChangedListener {
        fun onFrequentlyChanged(isFrequently: Boolean)
    }

    override fun getItemCount(): Int {
        return scList.size
    }

    override fun onBindViewHolder(holder: ScFacilityViewHolder, position: Int) {
        holder.bind(scList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScFacilityViewHolder {
        val view: View = LayoutInflater.from(WespoApplication.getAppContext())
            .inflate(R.layout.item_card_registered_sc_facility, parent, false)
        return ScFacilityViewHolder(view)
    }

    inner class ScFacilityViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(scInfo: ScList.SC) {
            // Set from the item on every bind, so a reused card does not keep the previous row's
            // check state.
            view.findViewById<CheckBox>(ViewIds.frequently_check_box).isChecked =
                scInfo.isFrequently
            Picasso.get().load(scInfo.imagePath)
                .into(view.findViewById<AspectDesignationImageView>(ViewIds.sc_facility_image))
            view.findViewById<TextView>(ViewIds.sc_facility_name).text = scInfo.scName
            view.findViewById<View>(ViewIds.sc_facility_card)
                .setOnClickListener {
                    val isFrequently: Boolean
                    // 次の状態にする
                    view.findViewById<CheckBox>(ViewIds.frequently_check_box).isChecked =
                        !view.findViewById<CheckBox>(ViewIds.frequently_check_box).isChecked
                    isFrequently = view.findViewById<CheckBox>(ViewIds.frequently_check_box).isChecked
                    // Matches by id rather than position, and only the first SC with that id is
                    // updated.
                    scList.find { it.id == scInfo.id }?.isFrequently = isFrequently
                    // Reports on the whole list, not the tapped item: unchecking the last frequent
                    // facility reports false, while any other frequent one keeps it true.
                    listener?.onFrequentlyChanged(scList.any { it.isFrequently })
                }
        }
    }
}
