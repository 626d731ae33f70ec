/*
 * Displays deal entries as cards, each with a description and a remote image loaded by Picasso.
 * setContents replaces the whole list and redraws every row. A click on a card passes its content
 * to the listener set through setListener. One outline provider instance is shared by every card
 * container so that each card is clipped to rounded corners.
 */
package app.adapter

import android.annotation.SuppressLint
import android.graphics.Outline
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.GoGoodDealContents.GoGoodDealContent

class GoodDealAdapter : RecyclerView.Adapter<GoodDealAdapter.GoodDealViewHolder>() {

    private var contents: List<GoGoodDealContent> = emptyList()
    private var listener: OnGoodDealClickListener? = null

    private val outlineProvider = GoodDealOutlineProvider()

    override fun getItemCount(): Int = contents.size

    override fun onBindViewHolder(holder: GoodDealViewHolder, position: Int) {
        // getOrNull skips binding instead of throwing when the position falls outside the current
        // list.
        contents.getOrNull(position)?.let { content: GoGoodDealContent ->
            holder.bind(content)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setContents(contents: List<GoGoodDealContent>) {
        this.contents = contents
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodDealViewHolder = GoodDealViewHolder(
        LayoutInflater.from(WespoApplication.appContext).inflate(R.layout.item_go_good_deal_service_charge, parent, false).also {
            // The outline provider is attached once per inflated view rather than on each bind,
            // because the provider reads the view's current size whenever the outline is
            // requested.
            it.findViewById<ConstraintLayout>(ViewIds.goodDealContainer).outlineProvider = outlineProvider
        }
    )

    inner class GoodDealViewHolder(
        private val rootView: View
    ) : RecyclerView.ViewHolder(rootView) {

        fun bind(content: GoGoodDealContent) {
            rootView.findViewById<TextView>(ViewIds.descriptionText).text = content.description
            Picasso.get().load(content.imageUrl).into(rootView.findViewById<ImageView>(ViewIds.goodDealImage))
            rootView.setOnClickListener {
                listener?.onGoodDealClick(content)
            }
        }
    }

    fun setListener(listener: OnGoodDealClickListener?) {
        this.listener = listener
    }

    class GoodDealOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            view?.let {
                // 4dp converted to pixels for the screen density, e.g. 8px at a density of 2.0.
                val radius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    4f,
                    it.resources.displayMetrics
                )
                outline?.setRoundRect(0, 0, it.width, it.height, radius)
                // Clipping is switched on here so the card's children are cut to the rounded
                // rectangle as well.
                it.clipToOutline = true
            }
        }
    }

    interface OnGoodDealClickListener {
        fun onGoodDealClick(content: GoGoodDealContent)
    }
}
