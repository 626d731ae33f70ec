/*
 * Shows registrable cards as rows of an image and a name, and lets the user pick one. A tap
 * reports the card to the CardSelectListener, stores its index in selectedPosition and redraws
 * every row. onBindViewHolder then shows the selection marks and inner padding only on the row at
 * that index.
 */
package app.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.ListCardData

class RegisterCardSelectAdapter(
    private var items:List<ListCardData.CardData>
):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val padding4dp: Int by lazy {
        WespoApplication.appContext.resources.getDimensionPixelOffset(R.dimen.padding_4dp)
    }
    private val padding5dp: Int by lazy {
        WespoApplication.appContext.resources.getDimensionPixelOffset(R.dimen.padding_5dp)
    }
    private var listener: CardSelectListener? = null
    /**
     * -1 means no card is selected, so no row shows the marks until the first tap. Code outside
     * the adapter can also set it.
     */
    var selectedPosition = -1

    interface CardSelectListener{
        fun onCardSelected(card: ListCardData.CardData)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is CardViewHolder) {
            holder.bind(items[position])

            // The click handler captures the position passed to this call.
            holder.itemView.setOnClickListener {
                onItemClick(position,it)
            }
        }
        val root = holder.itemView
        // The marks are toggled with INVISIBLE rather than GONE, so the layout keeps their space.
        // The selected card image is inset by padding_5dp left and right and padding_4dp top and
        // bottom, and the other rows get no padding.
        if(selectedPosition == position) {
            root.findViewById<ImageView>(R.id.registerCardListSelectImageView).visibility = View.VISIBLE
            root.findViewById<View>(R.id.registerCardListCircleView).visibility = View.VISIBLE
            root.findViewById<View>(R.id.registerCardListSquareView).visibility = View.VISIBLE
            root.findViewById<ImageView>(R.id.cardImageItemView).setPadding(padding5dp,padding4dp,padding5dp,padding4dp)
        }else {
            root.findViewById<ImageView>(R.id.registerCardListSelectImageView).visibility = View.INVISIBLE
            root.findViewById<View>(R.id.registerCardListCircleView).visibility = View.INVISIBLE
            root.findViewById<View>(R.id.registerCardListSquareView).visibility = View.INVISIBLE
            root.findViewById<ImageView>(R.id.cardImageItemView).setPadding(0,0,0,0)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(WespoApplication.appContext).inflate(R.layout.item_register_card_list, parent, false)
        return CardViewHolder(view)
    }

    /**
     * Notifies the listener before updating selectedPosition. notifyDataSetChanged then rebinds
     * all rows, so the old selection loses its marks and the new one gains them.
     */
    private fun onItemClick(position: Int, view: View) {
        listener?.onCardSelected(items[position])
        selectedPosition = position
        notifyDataSetChanged()
    }

    fun setItemSelectListener(l: CardSelectListener) {
        listener = l
    }

    inner class CardViewHolder(view: View):RecyclerView.ViewHolder(view){

        fun bind(item: ListCardData.CardData) {
            Picasso.get().load(item.cardImage).into(itemView.findViewById<ImageView>(R.id.cardImageItemView))
            itemView.findViewById<TextView>(R.id.cardNameTextView).apply {
                text = item.cardName

                // The bold font is loaded from the app's assets on each bind.
                typeface = Typeface.createFromAsset(context.assets, "fonts/NotoSansCJKjp-Bold.otf")
            }
        }
    }
}
