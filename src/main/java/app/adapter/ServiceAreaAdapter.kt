/*
 * Fills a grid of service tiles. When there are more services than singleRowLimit, it collapses
 * them behind a trailing "more" tile; that tile expands the grid, and a "close" tile then appears
 * at the end. setServices stores the list, picks the starting display mode and computes rowCount.
 * The display mode then drives getItemCount and getItemViewType, which map positions to open,
 * close or service tiles. Clicking the open or close tile flips the mode, tells the Listener and
 * rebinds the whole list.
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
import app.util.ViewUtils
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.ServiceList
import app.analytics.ImageLoader

/**
 * columns is the number of tiles per row and the divisor for rowCount. singleRowLimit is the most
 * services shown without collapsing; in collapsed mode, index singleRowLimit - 1 becomes the open
 * tile.
 */
class ServiceAreaAdapter(private val columns: Int, private val singleRowLimit: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface Listener {
        fun onOpenClick()

        fun onCloseClick()

        fun onServiceClick(service: ServiceList.Service)
    }

    companion object {}

    private enum class ItemType(val code: Int) {
        Open(0),
        Close(1),
        Service(2)
        ;

        companion object {
            /**
             * Decodes what getItemViewType returned; an unknown code falls back to Service.
             */
            fun fromCode(code: Int): ItemType {
                return values().firstOrNull { it.code == code } ?: Service
            }
        }
    }

    private enum class DisplayMode {
        SingleRow,
        MultiRowOpen,
        MultiRowClose,
    }

    /**
     * Loaded once per adapter from the app assets and applied to every service comment label in
     * bind.
     */
    private val typeface: Typeface =
        Typeface.createFromAsset(
            WespoApplication.appContext.assets,
            "fonts/NotoSansCJKjp-Bold.otf"
        )

    private var displayMode: DisplayMode = DisplayMode.SingleRow
    private var services: List<ServiceList.Service> = listOf()
    var listener: ServiceAreaAdapter.Listener? = null

    /**
     * DensityCheck runs on first access, which happens in the first onCreateViewHolder, and its
     * result is reused for all later tiles.
     */
    private val isNonStandardDensity: Boolean by lazy(DensityCheck)

    /**
     * openImageUrl, closeImageUrl and textColor are read when a holder is created, so a value set
     * later reaches only holders created afterwards.
     */
    var openImageUrl: String? = null

    var closeImageUrl: String? = null

    var textColor: Int? = null

    /**
     * Counts rows for the expanded layout, including the extra open/close tile. It is set only in
     * setServices and is not recomputed when the grid is opened or closed.
     */
    var rowCount: Int = 0
        private set

    @SuppressLint("NotifyDataSetChanged")
    fun setServices(services: List<ServiceList.Service>) {
        this.services = services
        // Example: with 10 services, columns 4 and singleRowLimit 4, the mode is MultiRowClose.
        // items is 11, and 11 / 4 = 2, plus 1 for the remainder, gives rowCount 3.
        displayMode =
            if (services.size <= singleRowLimit) DisplayMode.SingleRow
            else DisplayMode.MultiRowClose
        rowCount =
            if (services.isEmpty()) {
                0
            } else {
                val items = services.size + if (displayMode == DisplayMode.SingleRow) 0 else 1
                items / columns + if (items % columns != 0) 1 else 0
            }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return when (displayMode) {
            DisplayMode.SingleRow -> services.size
            DisplayMode.MultiRowOpen -> services.size + 1
            // While collapsed, a fixed number of tiles is shown: columns when there are at most
            // four services, otherwise singleRowLimit.
            DisplayMode.MultiRowClose -> if (services.size <= 4) columns else singleRowLimit
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (displayMode) {
            DisplayMode.SingleRow -> ItemType.Service.code
            // When expanded, positions below services.size are services, and the one extra
            // position after them is the close tile.
            DisplayMode.MultiRowOpen ->
                if (position < services.size) ItemType.Service.code else ItemType.Close.code
            DisplayMode.MultiRowClose ->
                if (position == singleRowLimit - 1) ItemType.Open.code else ItemType.Service.code
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is OpenViewHolder -> Unit
            is CloseViewHolder -> Unit
            is ServiceViewHolder -> {
                // A position with no matching service leaves the tile unbound instead of throwing.
                val service: ServiceList.Service? = services.getOrNull(position)
                service?.let { holder.bind(it) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(WespoApplication.appContext)
                .inflate(R.layout.item_service_area, parent, false)
        // On a non-standard density, the text sizes and tile width are reset from dp dimension
        // resources. This applies to every tile type, before the holder is chosen.
        if (isNonStandardDensity) {
            ViewUtils.setTextSizeDp(
                view.findViewById(ViewIds.comment_text),
                R.dimen.font_size_10dp,
            )
            ViewUtils.setTextSizeDp(
                view.findViewById(ViewIds.service_name),
                R.dimen.font_size_12dp,
            )
            ViewUtils.setWidthDp(view, R.dimen.width_service_item)
        }
        return when (ItemType.fromCode(viewType)) {
            ItemType.Open -> OpenViewHolder(view)
            ItemType.Close -> CloseViewHolder(view)
            ItemType.Service -> ServiceViewHolder(view)
        }
    }

    private inner class OpenViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // The comment bubble is made INVISIBLE rather than GONE, so it still takes up its
            // layout space in this tile.
            view.findViewById<ConstraintLayout>(ViewIds.comment_constraint).visibility = View.INVISIBLE
            // A null or blank URL uses the bundled plus icon. Otherwise the URL is handed to
            // ImageLoader together with the plus drawable.
            if (openImageUrl.isNullOrBlank()) {
                view.findViewById<ImageView>(ViewIds.service_image).setImageResource(R.drawable.plus)
            } else {
                ImageLoader.display(
                    openImageUrl,
                    view.findViewById(ViewIds.service_image),
                    R.drawable.plus,
                )
            }
            view.findViewById<TextView>(ViewIds.service_name).text =
                WespoApplication.appContext.getString(R.string.service_area_more)
            textColor?.let { view.findViewById<TextView>(ViewIds.service_name).setTextColor(it) }
            // The mode changes before notifyDataSetChanged, so the rebind sees the expanded count
            // and the close tile.
            view.setOnClickListener {
                displayMode = DisplayMode.MultiRowOpen
                listener?.onOpenClick()
                notifyDataSetChanged()
            }
        }
    }

    private inner class CloseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.findViewById<ConstraintLayout>(ViewIds.comment_constraint).visibility =
                View.INVISIBLE
            if (closeImageUrl.isNullOrBlank()) {
                view.findViewById<ImageView>(ViewIds.service_image).setImageResource(R.drawable.minus)
            } else {
                ImageLoader.display(closeImageUrl, view.findViewById(ViewIds.service_image), R.drawable.minus)
            }
            view.findViewById<TextView>(ViewIds.service_name).text =
                WespoApplication.appContext.getText(R.string.service_area_close)
            textColor?.let { view.findViewById<TextView>(ViewIds.service_name).setTextColor(it) }
            view.setOnClickListener {
                // Going back to MultiRowClose restores the collapsed count and puts the open tile
                // back at singleRowLimit - 1.
                displayMode = DisplayMode.MultiRowClose
                listener?.onCloseClick()
                notifyDataSetChanged()
            }
        }
    }

    private inner class ServiceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            textColor?.let { view.findViewById<TextView>(ViewIds.service_name).setTextColor(it) }
        }

        fun bind(service: ServiceList.Service) {
            itemView.findViewById<TextView>(ViewIds.comment_text).typeface = typeface
            // Null or empty comments hide the bubble. Because holders are recycled, the other
            // branch has to set VISIBLE again.
            if (service.comment.isNullOrEmpty()) {
                itemView.findViewById<ConstraintLayout>(ViewIds.comment_constraint).visibility =
                    View.INVISIBLE
            } else {
                itemView.findViewById<TextView>(ViewIds.comment_text).text = service.comment
                itemView.findViewById<ConstraintLayout>(ViewIds.comment_constraint).visibility =
                    View.VISIBLE
            }
            ImageLoader.display(service.imagePath, itemView.findViewById(ViewIds.service_image))
            itemView.findViewById<TextView>(ViewIds.service_name).text = service.serviceName
            // Any isEnabled value other than true, including null, dims the tile to 0.32 alpha,
            // and the click handler below ignores it.
            setItemAlpha(itemView,
                if (true == service.isEnabled) 1f else 0.32f)
            itemView.setOnClickListener {
                if (true == service.isEnabled) {
                    listener?.onServiceClick(service)
                }
            }
        }

        private fun setItemAlpha(view: View, alpha: Float) {
            view.findViewById<ConstraintLayout>(ViewIds.comment_constraint).alpha = alpha
            view.findViewById<TextView>(ViewIds.service_name).alpha = alpha
            view.findViewById<ImageView>(ViewIds.service_image).alpha = alpha
        }
    }
}
