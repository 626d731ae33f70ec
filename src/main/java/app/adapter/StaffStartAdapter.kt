/*
 * Shows staff cards, each with a photo, tenant and staff names, height, a publish date and a label
 * view whose colors come from the adapter. The setters only store color strings, which are read
 * when a row is bound, so they should be set before setItems; setItems replaces the list and
 * redraws every row. A shared outline provider rounds every card. A bold font, loaded once from
 * assets, is applied to the tenant name and also passed to the label view. Clicking a card hands
 * its item to OnStaffClickListener.
 */
package app.adapter

import android.annotation.SuppressLint
import android.graphics.Outline
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.StaffStartInfo
import jp.co.selvibex.wespo.view.StaffStartScView
import androidx.core.graphics.toColorInt as parseColor

class StaffStartAdapter : RecyclerView.Adapter<StaffStartAdapter.StaffViewHolder>() {

    /**
     * These fields hold color strings or null; only dateColor is parsed in this class, and the
     * others are passed unchanged to StaffStartScView.
     */
    private var nameColor: String? = null
    private var locationColor: String? = null
    private var dateColor: String? = null
    private var frameColor: String? = null
    private var shadowColor: String? = null
    private var strokeColor: String? = null
    private var heightColor: String? = null

    private var items: List<StaffStartInfo.StaffStartItem> = emptyList()

    /**
     * Read-only view of the list last given to setItems.
     */
    val currentItems: List<StaffStartInfo.StaffStartItem>
        get() = items

    /**
     * Loaded once per adapter and shared by every holder, rather than once per row.
     */
    private val boldFont = Typeface.createFromAsset(WespoApplication.appContext.assets, "fonts/NotoSansCJKjp-Bold.otf")
    private var listener: OnStaffClickListener? = null
    private val outlineProvider = StaffOutlineProvider()


    fun setNameColors(name: String?, location: String?) {
        this.nameColor = name
        this.locationColor = location
    }

    fun setStaffHeightColor(color: String?) {
        this.heightColor = color
    }

    fun setStrokeColor(color: String?) {
        this.strokeColor = color
    }

    fun setFrameAndShadowColors(frame: String?, shadow: String?) {
        this.frameColor = frame
        this.shadowColor = shadow
    }

    fun setDateColor(color: String?) {
        this.dateColor = color
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<StaffStartInfo.StaffStartItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setListener(listener: OnStaffClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: StaffViewHolder, position: Int) {
        holder.bind(items.getOrNull(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StaffViewHolder = StaffViewHolder(
        LayoutInflater.from(WespoApplication.appContext).inflate(R.layout.item_staff_start, parent, false)
    )

    inner class StaffViewHolder(
        private val rootView: View
    ) : RecyclerView.ViewHolder(rootView) {

        // The outline and font are set once when the holder is created, because neither depends on
        // the item.
        init {
            rootView.findViewById<ConstraintLayout>(ViewIds.staffStartContainer).outlineProvider = outlineProvider
            rootView.findViewById<TextView>(ViewIds.tenantNameText).typeface = boldFont
        }

        fun bind(staffItem: StaffStartInfo.StaffStartItem?) {
            // A null item, which comes from a position outside the list, leaves the row unchanged.
            staffItem?.let { item ->
                Picasso.get().load(item.imagePath).into(rootView.findViewById<ImageView>(ViewIds.staffImage))
                rootView.findViewById<TextView>(ViewIds.tenantNameText).text = item.tenantName
                rootView.findViewById<TextView>(ViewIds.staffNameText).text = item.staffName
                rootView.findViewById<TextView>(ViewIds.staffHeightText).text = item.staffHeight
                rootView.findViewById<StaffStartScView>(ViewIds.staffStartScView).apply {
                    setLabelColors(
                        boldFont,
                        nameColor,
                        locationColor,
                        heightColor,
                        frameColor,
                        shadowColor,
                        strokeColor
                    )
                    showLabel(item.isNew, item.cmsOriginatorName)
                }
                // The datetime is expected to start with year, month and day digits; e.g.
                // "12340506" gives 1234, 5 and 6, which are passed as integers to the yyyymd
                // format, so leading zeros are dropped. Strings shorter than eight characters
                // clear the text.
                item.publishStartDatetime.let { date ->
                    if (date.length < 8) {
                        rootView.findViewById<TextView>(ViewIds.publishDateText).text = ""
                    } else {
                        val year = date.slice(0..3).toIntOrNull()
                        val month = date.slice(4..5).toIntOrNull()
                        val day = date.slice(6..7).toIntOrNull()
                        rootView.findViewById<TextView>(ViewIds.publishDateText).text = String.format(rootView.resources.getString(R.string.yyyymd), year, month, day)
                    }
                    // dateColor must be a string that Color.parseColor accepts, such as "#RRGGBB";
                    // when dateColor is null, the date falls back to baseBlack.
                    rootView.findViewById<TextView>(ViewIds.publishDateText).setTextColor(dateColor?.parseColor() ?: ContextCompat.getColor(rootView.findViewById<TextView>(ViewIds.publishDateText).context, R.color.baseBlack))
                }
                // The listener is attached to the container rather than the root view, and is set
                // again on each bind so that it captures the current item.
                rootView.findViewById<ConstraintLayout>(ViewIds.staffStartContainer).setOnClickListener {
                    listener?.onStaffClick(item)
                }
            }
        }

    }

    interface OnStaffClickListener {
        fun onStaffClick(item: StaffStartInfo.StaffStartItem)
    }

    class StaffOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            view?.let {
                // A 4dp corner radius converted for the screen density, the same value
                // GoodDealAdapter uses.
                val radius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    4f,
                    it.resources.displayMetrics
                )
                outline?.setRoundRect(0, 0, it.width, it.height, radius)
                it.clipToOutline = true
            }
        }
    }

    companion object {
    }
}
