/*
 * Shows campaign cards in a RecyclerView. setCampaigns stores the list and redraws every row.
 * onCreateViewHolder inflates each card and gives its wrapper the shared rounded outline.
 * CampaignHolder.bind fills in the image, NEW badge, title and period from one campaign. A tap
 * goes through onCampaignClick to the listener set by setListener, passing the campaign's
 * transition type, link, page title and id.
 */
package app.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.GoGoodDealCampaigns
import kotlinx.android.synthetic.main.item_go_good_deal_campaign.view.*

class CampaignAdapter : RecyclerView.Adapter<CampaignAdapter.CampaignHolder>() {
    // Held as passed in, and changed only through setCampaigns; getItemCount and onBindViewHolder
    // read it directly.
    private var campaigns: List<GoGoodDealCampaigns.Campaign> = listOf()
    // One provider is shared by every card; it keeps no state and sizes the outline from whichever
    // view it is given.
    private val outlineProvider = CampaignOutlineProvider()
    private var listener: OnCampaignClickListener? = null

    override fun getItemCount(): Int = campaigns.size

    override fun onBindViewHolder(holder: CampaignHolder, position: Int) {
        // A position outside the list leaves the holder as it was instead of throwing.
        holder.bind(campaigns.getOrNull(position) ?: return)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CampaignHolder {
        val inflater = LayoutInflater.from(WespoApplication.appContext)
        val view = inflater.inflate(R.layout.item_go_good_deal_campaign, parent, false)
        view.findViewById<ConstraintLayout>(R.id.cl_campaign_wrapper).apply {
            // Set once when the view is created, not on each bind, because the outline does not
            // depend on the campaign.
            this.outlineProvider = this@CampaignAdapter.outlineProvider
        }
        return CampaignHolder(view)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setCampaigns(campaigns: List<GoGoodDealCampaigns.Campaign>) {
        this.campaigns = campaigns
        // Every row is redrawn because no per-item change is computed.
        notifyDataSetChanged()
    }

    fun setListener(listener: OnCampaignClickListener?) {
        this.listener = listener
    }

    interface OnCampaignClickListener {
        fun onTransition(
            transitionType: Int,
            linkUrl: String,
            webViewPageTitle: String?,
            campaignId: Int
        )
    }

    inner class CampaignHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(campaign: GoGoodDealCampaigns.Campaign) {
            // 画像表示
            Picasso.get()
                .load(campaign.imageUrl)
                .into(view.campaign_image_view)

            // NEWフラグ表示
            view.tv_new.visibility = if (campaign.isNew) View.VISIBLE else View.GONE

            // タイトル表示
            view.tv_campaign_title.text = campaign.campaignName

            // 適用期間表示
            val startDate = parseDateRange(campaign.startDateString)
            val endDate = parseDateRange(campaign.endDateString)
            // Both dates must parse; otherwise the text is set to empty so a recycled card does
            // not keep the previous campaign's period.
            view.tv_period.text = if (startDate != null && endDate != null) {
                view.resources.getString(
                    R.string.go_good_deal_charge_campaign_period_date_format,
                    startDate.first,
                    startDate.second,
                    startDate.third,
                    endDate.first,
                    endDate.second,
                    endDate.third
                )
            } else {
                ""
            }

            // クリックイベントを登録
            view.setOnClickListener {
                // Replaced on each bind, so a recycled card reports only the campaign it now
                // shows.
                onCampaignClick(campaign, this@CampaignAdapter, it)
            }
        }

        @Suppress("unused_parameter")
        private fun onCampaignClick(
            campaign: GoGoodDealCampaigns.Campaign,
            adapter: CampaignAdapter,
            view: View
        ) {
            // A campaign without a link produces no callback at all.
            val linkUrl = campaign.linkUrl ?: return
            adapter.listener?.onTransition(
                campaign.transitionType,
                linkUrl,
                campaign.webViewPageTitle,
                campaign.id
            )
        }

        /***
         * 先頭8文字が年(4桁)・月(2桁)・日(2桁)の適用期間文字列をパースする。
         *
         * @param dateStr 適用期間文字列 (13文字以上)
         * @return パースした結果。
         *   パースに失敗した場合は null が返る
         */
        private fun parseDateRange(dateStr: String?): Triple<Int, Int, Int>? {
            if (dateStr == null) return null
            // Any string shorter than 13 characters returns null, even though only the first 8 are
            // read; a 12-character string returns null even if its first eight characters are all
            // digits.
            if (dateStr.length < 13) return null
            val year: Int = dateStr.slice(0..3).toIntOrNull() ?: return null
            val month: Int = dateStr.slice(4..5).toIntOrNull() ?: return null
            // If any slice is not a number, the whole result is null, so a partly readable date
            // yields no period.
            val day: Int = dateStr.slice(6..7).toIntOrNull() ?: return null
            return Triple(year, month, day)
        }
    }
}
