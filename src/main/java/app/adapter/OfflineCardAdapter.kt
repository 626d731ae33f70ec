/*
 * Lists stored card details in a RecyclerView, one row per CardInfo. Each bind writes the card
 * name, builds a description from the rank and the number, and shows or hides the row or its
 * invalid overlay according to the card's validity status. updateCardInfos replaces the whole list
 * and is followed by a full refresh.
 */
package app.adapter

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.analytics.ValidityStatus
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.entity.CardInfo

class OfflineCardAdapter(
    infoList: List<CardInfo> = emptyList()
) : RecyclerView.Adapter<OfflineCardAdapter.OfflineCardViewHolder>() {

    private var cardInfos: List<CardInfo> = infoList

    private val typeface = WespoApplication.appContext.run {
        Typeface.createFromAsset(assets, "fonts/NotoSansCJKjp-Bold.otf")
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateCardInfos(infoList: List<CardInfo>) {
        cardInfos = infoList
        notifyDataSetChanged()
    }

    override fun getItemCount() = cardInfos.size

    override fun onBindViewHolder(holder: OfflineCardViewHolder, position: Int) {
        holder.bindCard(cardInfos[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OfflineCardViewHolder(
            LayoutInflater.from(WespoApplication.appContext).inflate(
                R.layout.item_offline_card_info, parent, false
            )
        )

    inner class OfflineCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindCard(cardInfo: CardInfo) {
            itemView.findViewById<TextView>(ViewIds.cardName).text = cardInfo.cardName
            // The rank line is added only when a rank is present, followed by a newline; the
            // number line is always added. Both lines use the same format resource. Example: a
            // card with a rank gets two lines, and a null or empty rank gives only the number
            // line.
            val barcodeText = StringBuilder()
            if (!cardInfo.cardRank.isNullOrEmpty()) {
                barcodeText.append(
                    itemView.resources.getString(
                        R.string.offline_barcode_card_description_format, cardInfo.cardRank
                    )
                ).append("\n")
            }
            barcodeText.append(
                itemView.resources.getString(
                    R.string.offline_barcode_card_description_format, cardInfo.cardNumber
                )
            )
            itemView.findViewById<TextView>(ViewIds.cardDescription).text = barcodeText.toString()
            val status = ValidityStatus.fromValue(cardInfo.cardStatus)
            // Each handled status sets visibility explicitly because holders are recycled: a row
            // hidden for a NotPossessed card must become visible again when it later shows a valid
            // or invalid card.
            when (status) {
                ValidityStatus.Validity -> {
                    itemView.visibility = View.VISIBLE
                    itemView.findViewById<ConstraintLayout>(ViewIds.invalidLayout).visibility = View.GONE
                }
                ValidityStatus.Invalid -> {
                    itemView.visibility = View.VISIBLE
                    itemView.findViewById<ConstraintLayout>(ViewIds.invalidLayout).visibility = View.VISIBLE
                }
                ValidityStatus.NotPossessed -> {
                    // Only the view is hidden; the position still counts in getItemCount.
                    itemView.visibility = View.GONE
                }
                else -> {

                }
            }
        }
        // The bold font is applied to the name and the label once, when the view is inflated.
        init {
            view.findViewById<TextView>(ViewIds.cardName).typeface = typeface
            view.findViewById<TextView>(ViewIds.cardLabel).typeface = typeface
        }
    }

}
