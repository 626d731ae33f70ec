/*
 * Shows a list of originators, each with a thumbnail, a name, a favorite icon and a setting
 * button, and forwards taps on the icon and the button to an OriginatorListener. The adapter's
 * configured flag is handed to every view holder it creates and decides the button label for all
 * non-top rows alike. Rows never change their own item: a favorite tap only reports the toggled
 * value, so the icon changes only once the caller updates the data and the row is bound again.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.OriginatorList

class OriginatorAdapter(private val items: List<OriginatorList.Originator>, private val configured: Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The listener is read at tap time rather than at bind time, so a listener set after binding
     * still receives clicks. While it is null, taps do nothing.
     */
    var listener: OriginatorListener? = null
    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is OriginatorViewHolder -> holder.bind(items[position])
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(WespoApplication.appContext)
            .inflate(R.layout.home_screen_setting_list_item, parent, false)
        return OriginatorViewHolder(view, configured)
    }

    fun getItems() = items

    inner class OriginatorViewHolder(private val view: View, private val configured: Boolean) :
        RecyclerView.ViewHolder(view) {

        fun bind(item: OriginatorList.Originator) {
            Picasso.get()
                .load(item.imagePath)
                .into(view.findViewById<ImageView>(ViewIds.thumbnailImage))
            view.findViewById<TextView>(ViewIds.originatorNameText).text = item.originatorName
            // The top originator gets a gray button that cannot be clicked. Clearing the click
            // listener matters because a recycled view may still hold one from a non-top row.
            if (item.isTopOriginator) {
                view.findViewById<TextView>(ViewIds.settingButton).setOnClickListener(null)
                view.findViewById<TextView>(ViewIds.settingButton).setTextColor(
                    ContextCompat.getColor(
                        WespoApplication.appContext,
                        R.color.black300
                    )
                )
                view.findViewById<TextView>(ViewIds.settingButton).text =
                    view.context.getText(R.string.home_change_setting)
                view.findViewById<TextView>(ViewIds.settingButton)
                    .setBackgroundResource(R.drawable.bg_gray_round)
            } else {
                view.findViewById<TextView>(ViewIds.settingButton)
                    .setOnClickListener { listener?.onSettingClick(item) }
                view.findViewById<TextView>(ViewIds.settingButton)
                    .setTextColor(
                        ContextCompat.getColor(
                            WespoApplication.appContext,
                            R.color.main
                        )
                    )
                // Uses home_change_change when the adapter was built with configured true,
                // otherwise home_change_select.
                view.findViewById<TextView>(ViewIds.settingButton).text = getButtonText(isConfigured)
                view.findViewById<TextView>(ViewIds.settingButton)
                    .setBackgroundResource(R.drawable.bg_secondary_red_button)
            }
            // Reports the opposite of the current flag; for example, an item with isFavorite false
            // sends true. The icon set below keeps showing the old state until the row is rebound.
            view.findViewById<ImageView>(ViewIds.favoriteIcon).setOnClickListener {
                listener?.onFavoriteChanged(
                    item.id, !item.isFavorite
                )
            }
            if (item.isFavorite) {
                view.findViewById<ImageView>(ViewIds.favoriteIcon)
                    .setImageResource(R.drawable.ic_favorite_on)
            } else {
                view.findViewById<ImageView>(ViewIds.favoriteIcon)
                    .setImageResource(R.drawable.ic_favorite_off)
            }
        }

        private fun getButtonText(configured: Boolean): String {
            return when (configured) {
                true ->
                    view.context.getString(R.string.home_change_change)
                else ->
                    view.context.getString(R.string.home_change_select)
            }
        }

        /**
         * Exposes the configured value given to this holder, which always equals the adapter's
         * flag.
         */
        val isConfigured get() = configured
    }

    interface OriginatorListener {
        fun onFavoriteChanged(originatorId: Int, isFavorite: Boolean)
        fun onSettingClick(item: OriginatorList.Originator)
    }
}
