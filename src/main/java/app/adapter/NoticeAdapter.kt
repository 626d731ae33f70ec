/*
 * Lists notices in a RecyclerView, drawing read ones in the read colour and regular font and
 * unread ones in bold with a badge. markRead changes one notice's read flag and, if its row has an
 * attached holder, restyles that row in place without rebinding. A spring shared by the whole list
 * moves every attached row vertically from the offset passed to animateTo back to 0, and reports
 * each frame and the end to an optional SpringListener. Both features need the RecyclerView
 * reference, which is held only between attach and detach.
 */
package app.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.emoji.widget.EmojiTextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.NoticeHeaderList
import jp.co.selvibex.wespo.view.BadgeView

class NoticeAdapter (
    private var items: List<NoticeHeaderList.Notice>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class NoticeViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Image, date, title, colours, typefaces and badge are all set on each bind, since a
         * holder can be bound again.
         */
        fun bind(notice: NoticeHeaderList.Notice) = with(itemView) {
            Picasso.get().load(notice.imagePath).into(findViewById<ImageView>(ViewIds.noticeImage))
            // A null date, or one shorter than 8 characters, blanks the date text without changing
            // its colour or typeface.
            notice.date?.let { noticeDate ->
                if (noticeDate.count() < 8) {
                    findViewById<TextView>(ViewIds.dateText).text = ""
                } else {
                    // date is expected as yyyyMMdd
                    val year = noticeDate.substring(0..3).toIntOrNull()
                    // Characters after the eighth are ignored, and a non-numeric pair becomes null
                    // through toIntOrNull before it is formatted.
                    val month = noticeDate.substring(4..5).toIntOrNull()
                    val day = noticeDate.substring(6..7).toIntOrNull()
                    findViewById<TextView>(ViewIds.dateText).apply {
                        text = String.format(resources.getString(R.string.yyyymd), year, month, day)
                        setTextColor(if (notice.isRead) readColor else unreadColor)
                        typeface = if (notice.isRead) regularTypeface else boldTypeface
                    }
                }
            } ?: kotlin.run { findViewById<TextView>(ViewIds.dateText).text = "" }
            findViewById<EmojiTextView>(ViewIds.titleText).text = notice.title
            findViewById<EmojiTextView>(ViewIds.titleText).setTextColor(
                if (notice.isRead) {
                    readColor
                } else {
                    unreadColor
                }
            )
            findViewById<EmojiTextView>(ViewIds.titleText).typeface = if (notice.isRead){
                regularTypeface
            } else {
                boldTypeface
            }
            findViewById<BadgeView>(ViewIds.unreadBadge).visibility = if (notice.isRead){
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
        }
    }

    private val readColor = ContextCompat.getColor(WespoApplication.getAppContext(), R.color.black500)
    private val regularTypeface = Typeface.createFromAsset(WespoApplication.getAppContext().assets, "fonts/NotoSansCJKjp-Regular.otf")
    private val unreadColor = ContextCompat.getColor(WespoApplication.getAppContext(), R.color.baseBlack)
    private val boldTypeface = Typeface.createFromAsset(WespoApplication.getAppContext().assets, "fonts/NotoSansCJKjp-Bold.otf")

    /**
     * Holds the animated value; animateTo writes the start offset here before starting the spring.
     */
    private val springState = FloatValueHolder()
    private val springAnimation = SpringAnimation(springState).apply {
        // A damping ratio of 1 settles toward 0 without overshooting, and the stiffness sets how
        // fast it gets there.
        setSpring(SpringForce().apply {
            setFinalPosition(0f)
            setDampingRatio(1f)
            setStiffness(1500f)
        })
        // moves every attached item vertically by the animated value
        addUpdateListener { _, value, _ ->
            recyclerView?.let { recyclerView ->
                recyclerView.children.forEach { itemView ->
                    recyclerView.getChildViewHolder(itemView).itemView.translationY = value
                }
            }
            // Redraws the list after the translations change, then passes the same value on to the
            // listener.
            recyclerView?.invalidate()
            springListener?.onUpdate(value)
        }
        // Runs both when the spring settles and when cancelSpring stops it.
        addEndListener { _, _, _, _ ->
            springListener?.onEnd()
        }
    }
    /**
     * The spring listeners read these fields only when they fire, so the fields can be set after
     * the animation is built.
     */
    private var itemClickListener: OnItemClickListener? = null
    private var springListener: SpringListener? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Example: animateTo(300f) puts every attached row 300 px lower at once, then springs them
     * back up to 0.
     */
    fun animateTo(position: Float) {
        springState.value = position
        springAnimation.start()
    }

    fun cancelSpring() {
        springAnimation.cancel()
    }

    fun setSpringListener(listener: SpringListener?) {
        this.springListener = listener
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.itemClickListener = listener
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    fun updateItems(newItems: List<NoticeHeaderList.Notice>) {
        items = newItems
        notifyDataSetChanged()
    }

    // updates the visible row, if any, and the stored read flag
    fun markRead(noticeId: Int, isRead: Boolean) {
        // Gives -1 when no notice has this id; the stored flag is then left alone.
        val position = items.indexOfFirst {
            it.noticeId == noticeId
        }
        recyclerView?.findViewHolderForAdapterPosition(position)?.let { holder ->
            holder.itemView.findViewById<TextView>(ViewIds.dateText).setTextColor(
                if (isRead){
                    readColor
                } else {
                    unreadColor
                }
            )
            holder.itemView.findViewById<TextView>(ViewIds.dateText).typeface = if (isRead){
                regularTypeface
            } else {
                boldTypeface
            }
            holder.itemView.findViewById<EmojiTextView>(ViewIds.titleText).setTextColor(
                if (isRead){
                    readColor
                } else {
                    unreadColor
                }
            )
            holder.itemView.findViewById<EmojiTextView>(ViewIds.titleText).typeface = if (isRead){
                regularTypeface
            } else {
                boldTypeface
            }
            holder.itemView.findViewById<BadgeView>(ViewIds.unreadBadge).visibility = if (isRead){
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
        }
        if (position != -1){
            // Changes the notice object in the current list, so a later bind draws it in the new
            // state.
            items[position].isRead = isRead
        }
    }

    override fun getItemCount() = items.size

    /**
     * Each position is its own view type, so a holder is only reused for the same position.
     */
    override fun getItemViewType(position: Int) = position

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * The click handler reads items[position] at click time, using the position captured when the
     * row was bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NoticeViewHolder) {
            holder.bind(items[position])
            holder.itemView.setOnClickListener {
                itemClickListener?.onItemClick(items[position])
            }
        }
    }

    /**
     * viewType is ignored; every row inflates the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return NoticeViewHolder(
            LayoutInflater.from(WespoApplication.getAppContext())
                .inflate(R.layout.item_service_info_list, parent, false)
        )
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    fun interface OnItemClickListener {
        fun onItemClick(notice: NoticeHeaderList.Notice)
    }

    interface SpringListener {
        fun onUpdate(value: Float)
        fun onEnd()
    }
}
