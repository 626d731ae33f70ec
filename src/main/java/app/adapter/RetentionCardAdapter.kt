/*
 * Lists a fixed set of cards, given at construction, for the user to pick from. Each row shows a
 * name, a logo and, for members whose status is not Normal, a restriction notice. Selecting a row
 * passes its card data to the listener set through setListener.
 */
package app.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.RetentionCardList
import jp.co.selvibex.wespo.model.data.TopCardData

class RetentionCardAdapter(
  retentionCardList: RetentionCardList
) : RecyclerView.Adapter<RetentionCardAdapter.RetentionCardViewHolder>() {

  private val typeface = Typeface.createFromAsset(WespoApplication.getAppContext().assets, "fonts/NotoSansCJKjp-Bold.otf")

  private val cardList: RetentionCardList = retentionCardList

  private var listener: CardSelectListener? = null

  fun setListener(l: CardSelectListener) {
    listener = l
  }

  override fun getItemCount(): Int = cardList.cardDataList.size

  override fun onBindViewHolder(holder: RetentionCardViewHolder, position: Int) {
    // getOrNull gives null past the end, and bind then shows an empty name and ignores clicks.
    holder.bind(cardList.cardDataList.getOrNull(position))
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RetentionCardViewHolder {
    return RetentionCardViewHolder(
      LayoutInflater.from(WespoApplication.getAppContext()).inflate(R.layout.item_mail_magazine_select, parent, false)
    )
  }

  inner class RetentionCardViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

    fun bind(data: RetentionCardList.CardData?) = rootView.run {
      findViewById<TextView>(ViewIds.cardNameText).text = data?.cardName  ?: ""
      Picasso.get().load(data?.logoImagePath).into(findViewById<ImageView>(ViewIds.cardLogoImage))

      setOnClickListener {
        if (data != null) {
          listener?.onCardSelected(data)
        }
      }

      // The restriction notice is shown only for members whose status is not Normal
      data?.status?.let {
        // Both branches set the layout's visibility, so a recycled row never keeps the previous
        // row's notice; a missing status also hides it below.
        when (TopCardData.KaiinStatus.getKaiinStatus(it)) {
          TopCardData.KaiinStatus.Normal -> findViewById<ConstraintLayout>(ViewIds.restrictionLayout).visibility = View.GONE
          else -> {
            findViewById<ConstraintLayout>(ViewIds.restrictionLayout).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.restrictionText).run {
              // A missing restriction text shows as empty.
              text = data.restrictionText ?: ""
              // Qualified with the adapter's name so that the shared bold font is used rather than
              // the TextView's own typeface property.
              typeface = this@RetentionCardAdapter.typeface
            }
          }
        }
      } ?: run {
        findViewById<ConstraintLayout>(ViewIds.restrictionLayout).visibility = View.GONE
      }
    }
  }

  interface CardSelectListener {
    fun onCardSelected(card: RetentionCardList.CardData)
  }
}
