/*
 * Lists card images in a RecyclerView and can add one add button after the last card. Both row
 * kinds inflate the same layout, and each holder's init turns that layout into a card or an add
 * tile by switching visibility. Setting cards redraws the whole list, and so does changing
 * showAddButton, which skips the redraw when the value is unchanged. Card and add clicks go to the
 * optional listener, which may be null.
 */
package app.adapter

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.analytics.ValidityStatus
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.entity.CardInfo
import com.squareup.picasso.Callback as ImageLoadCallback

class CardListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Loaded once per adapter and applied to the labels of both row kinds.
   */
  private val typeface = Typeface.createFromAsset(WespoApplication.getAppContext().assets, "fonts/NotoSansCJKjp-Bold.otf")

  private enum class ViewType(val value: Int) {
    Card(0), Add(1)
    ;

    companion object {
      // Unknown values fall back to Card
      fun fromValue(value: Int): ViewType = values().firstOrNull { it.value == value } ?: Card
    }
  }

  var cards: List<CardInfo> = emptyList()
    @SuppressLint("NotifyDataSetChanged") set(value) {
      field = value
      notifyDataSetChanged()
    }

  var showAddButton: Boolean = false
    @SuppressLint("NotifyDataSetChanged") set(value) {
      if (field == value) return
      field = value
      notifyDataSetChanged()
    }

  var listener: CardListListener? = null

  /**
   * For example, 3 cards with the add button give 4 rows, and no cards with the button on give a
   * list holding only the button.
   */
  override fun getItemCount(): Int = cards.size + if (showAddButton) 1 else 0

  // The add button takes the slot right after the last card
  override fun getItemViewType(position: Int): Int =
    if (showAddButton && position == cards.lastIndex + 1) {
      ViewType.Add.value
    } else {
      ViewType.Card.value
    }

  override fun onBindViewHolder(
    holder: RecyclerView.ViewHolder,
    position: Int
  ) {
    // Only card rows index into cards, so the add slot at position cards.size never reads past the
    // list.
    when (holder) {
      is CardViewHolder -> holder.bind(cards[position])
      is AddViewHolder -> holder.bind()
    }
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): RecyclerView.ViewHolder =
    LayoutInflater.from(WespoApplication.getAppContext())
      .inflate(R.layout.item_wester_card, parent, false)
      .let {
        when (ViewType.fromValue(viewType)) {
          ViewType.Card -> CardViewHolder(it)
          ViewType.Add -> AddViewHolder(it)
        }
      }

  private inner class CardViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

    init {
      rootView.findViewById<ImageView>(ViewIds.cardImage).visibility = View.VISIBLE
      rootView.findViewById<TextView>(ViewIds.invalidCardLabel).typeface = typeface
      rootView.findViewById<ConstraintLayout>(ViewIds.addCardLayout).visibility = View.GONE
    }

    fun bind(cardInfo: CardInfo) = rootView.run {

      val cardImagePath = cardInfo.cardImagePath
      // With no path, any earlier load on this recycled view is cancelled and the skeleton
      // drawable is shown; a failed load also falls back to the skeleton.
      if (cardImagePath.isNullOrEmpty()) {
        Picasso.get().cancelRequest(findViewById<ImageView>(ViewIds.cardImage))
        bindSkeleton()
      } else {
        Picasso.get().load(cardImagePath).into(findViewById<ImageView>(ViewIds.cardImage), object : ImageLoadCallback {
          override fun onSuccess() {
          }

          override fun onError(e: Exception?) {
            bindSkeleton()
          }
        })
      }

      // The invalid label is hidden only when cardStatus maps to Validity; every other status
      // shows it.
      findViewById<TextView>(ViewIds.invalidCardLabel).visibility =
        if (ValidityStatus.fromValue(cardInfo.cardStatus) == ValidityStatus.Validity) View.GONE
        else View.VISIBLE

      setOnClickListener {
        // The third argument is true when cardRank holds any text.
        listener?.onCardClick(cardInfo.kgCode, cardInfo.cardNumber, !cardInfo.cardRank.isNullOrEmpty())
      }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun bindSkeleton() {
      rootView.findViewById<ImageView>(ViewIds.cardImage).setImageDrawable(
        rootView.resources.getDrawable(R.drawable.bg_skeleton, null)
      )
    }
  }

  private inner class AddViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

    init {
      rootView.findViewById<ImageView>(ViewIds.cardImage).visibility = View.GONE
      rootView.findViewById<ConstraintLayout>(ViewIds.addCardLayout).visibility = View.VISIBLE
      rootView.findViewById<TextView>(ViewIds.addCardLabel).typeface = typeface
    }

    fun bind() = rootView.run {
      setOnClickListener { listener?.onAddClick() }
    }
  }

  interface CardListListener {
    fun onCardClick(kgCode: String, cardNumber: String, isWesterCard: Boolean)
    fun onAddClick()
  }
}
