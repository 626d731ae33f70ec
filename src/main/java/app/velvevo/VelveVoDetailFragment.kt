/*
 * Shows the detail page of one exchangeable reward: images, name, label, coin cost, dates,
 * exchange limit, shop info, an external link and an exchange button. In onViewCreated it reads
 * the current exchangeRewardDetail and exchangeRewardList values from RewardViewModel once and
 * binds them. Nothing is observed, so changes made later in the view model do not reach this
 * screen. The exchange button is enabled only when the reward is exchangeable and affordable, and
 * its label gives the reason when it is not.
 */
package app.velvevo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.squareup.picasso.Picasso
import app.analytics.AnalyticsLogger
import app.analytics.GachaMethod
import java.util.Date
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.ExchangeRewardDetail
import jp.co.selvibex.wespo.view.RewardPointView
import util.DateUtils
import app.viewmodel.RewardViewModel

class VelveVoDetailFragment : RewardBaseFragment() {
    companion object {
        fun newInstance(): VelveVoDetailFragment = VelveVoDetailFragment()
    }

    /**
     * Assigned in initViewModel, which onViewCreated calls before any read.
     */
    private lateinit var rewardViewModel: RewardViewModel

    private fun initViewModel() {
        val rewardViewModelFactory = RewardViewModel.FACTORY
        rewardViewModel = rewardViewModelFactory.create(requireRewardRootActivity())
    }

    /**
     * Runs inside the fragment's root view, so every findViewById searches that layout; it needs
     * the view to exist already.
     */
    private fun bindDetail(info: ExchangeRewardDetail, availableCoinAmount: Int) = with(requireView()) {
        Picasso.get().load(info.imagePath).into(findViewById<ImageView>(ViewIds.reward_exchange_detail_image))
        findViewById<TextView>(ViewIds.reward_exchange_detail_name).text = info.rewardName
        findViewById<TextView>(ViewIds.reward_exchange_detail_label).text = info.labelText
        findViewById<RewardPointView>(ViewIds.reward_exchange_detail_coin_amount).setPoint(info.coinAmount)

        // When exchangeToAt cannot be parsed into a date, the fixed no-expiration text is shown
        // instead.
        DateUtils.parseYmd(info.exchangeToAt)?.let {
            findViewById<TextView>(ViewIds.reward_exchange_detail_expiration_at).text = getString(R.string.yyyymd, it.year, it.month, it.day)
        } ?: getString(R.string.reward_exchange_detail_expiration_at_none).let {
            findViewById<TextView>(ViewIds.reward_exchange_detail_expiration_at).text = it
        }

        // A limit of zero or below counts as no limit; for example, 3 exchanged of a limit of 5
        // passes 3 and 5 to the format string.
        findViewById<TextView>(ViewIds.reward_exchange_detail_limit).text = if(info.exchangeLimit > 0) {
            getString(R.string.reward_exchange_detail_limit_format, info.exchangeTotalCount, info.exchangeLimit)
        } else{
            getString(R.string.reward_exchange_detail_limit_none)
        }

        // An unparseable date falls back to a fixed resource string.
        findViewById<TextView>(ViewIds.reward_exchange_detail_after_exchange_expiration_at).text = DateUtils.parseYmd(info.afterExchangeExpirationAt)?.let {
            getString(R.string.yyyymd, it.year, it.month, it.day)
        } ?: getString(R.string.reward_exchange_detail_limit_none)

        // The shop block is shown if any of the four fields is non-empty; within it, the logo and
        // the URL are hidden on their own when empty. If all four are empty, the divider and the
        // whole block are hidden.
        if (info.logoImagePath.isNotEmpty() || info.shopName.isNotEmpty() || info.floorInfo.isNotEmpty() || info.shopUrl.isNotEmpty()) {
            when (info.logoImagePath.isNotEmpty()) {
                true -> Picasso.get().load(info.logoImagePath).into(findViewById<ImageView>(ViewIds.reward_exchange_detail_shop_logo))
                else -> findViewById<ConstraintLayout>(ViewIds.reward_exchange_detail_shop_logo_layout).visibility = View.GONE
            }
            findViewById<TextView>(ViewIds.reward_exchange_detail_shop_name).text = info.shopName
            findViewById<TextView>(ViewIds.reward_exchange_detail_floor_info).text = info.floorInfo

            when (info.shopUrl.isEmpty()) {
                true -> findViewById<TextView>(ViewIds.reward_exchange_detail_shop_url).visibility = View.GONE
                else -> findViewById<TextView>(ViewIds.reward_exchange_detail_shop_url).setOnClickListener {
                    val uri = Uri.parse(info.shopUrl)
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
            }
        } else {
            findViewById<View>(ViewIds.shop_info_divider).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.shop_info_layout).visibility = View.GONE
        }

        findViewById<TextView>(ViewIds.reward_exchange_detail_comments).text = info.comments
        findViewById<TextView>(ViewIds.reward_exchange_detail_external_link_button).apply{
            // An empty rewardUrlText falls back to the default label, and the button is hidden
            // entirely when rewardUrl is empty.
            text = info.rewardUrlText.ifEmpty { getString(R.string.reward_exchange_detail_external_link_button_default) }
            visibility = if (info.rewardUrl.isEmpty()) View.GONE else View.VISIBLE
            setOnClickListener { openUrl(info.rewardUrl) }
        }

        // The apply note appears only when rewardType maps to GachaMethod.Apply.
        findViewById<TextView>(ViewIds.reward_exchange_detail_apply_note).visibility = when (GachaMethod.fromCode(info.rewardType)) {
            GachaMethod.Apply -> View.VISIBLE
            else -> View.GONE
        }

        findViewById<TextView>(ViewIds.reward_exchange_detail_exchange_button).apply {
            // For example, 80 coins available against a cost of 100 disables the button, and it
            // shows the coin-shortage label.
            isEnabled = info.isExchangeable && availableCoinAmount >= info.coinAmount
            text = when {
                // Unavailability is checked before coin shortage. Before exchangeFromAt the label
                // says exchange has not started, and after exchangeToAt it says exchange has
                // ended. Otherwise it shows the limit-over text; a date that cannot be parsed
                // skips its own branch.
                info.isExchangeable.not() -> {
                    val nowDate = Date()
                    val exchangeFrom = DateUtils.parse(info.exchangeFromAt)
                    val exchangeTo = DateUtils.parse(info.exchangeToAt)
                    when {
                        exchangeFrom != null && nowDate.before(exchangeFrom) -> getString(R.string.reward_exchange_detail_wait_for_exchange_start)
                        exchangeTo != null && nowDate.after(exchangeTo) -> getString(R.string.reward_exchange_detail_end_exchange)
                        else -> getString(R.string.reward_exchange_detail_exchange_limit_over)
                    }
                }
                availableCoinAmount < info.coinAmount -> getString(R.string.reward_exchange_detail_coin_shortage)
                else -> getString(R.string.reward_exchange_detail_do_exchange)
            }
            // A tap logs the reward id and then asks the view model to update the exchange state.
            setOnClickListener {
                AnalyticsLogger.syncCouponCountAsync(info.rewardId)
                rewardViewModel.updateExchangeEnabled()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reward_exchange_detail, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViewModel()

        // With no exchange list loaded, the available coins default to 0, which disables the
        // button for any positive cost.
        val availableCoinAmount = rewardViewModel.exchangeRewardList.value?.availableCoinAmount ?: 0
        // When no detail value is present, nothing is bound and the layout keeps its default
        // contents.
        rewardViewModel.exchangeRewardDetail.value?.let { info ->
            bindDetail(info, availableCoinAmount)
        }
    }
}
