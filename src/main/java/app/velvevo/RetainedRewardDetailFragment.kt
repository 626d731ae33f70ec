/*
 * Shows one retained reward from RewardViewModel and lets the user enter a store code and use the
 * reward. onViewCreated first attaches a text watcher that caps the store code at 10 characters
 * and forwards it to the view model. It then creates the view model and its observers. Each
 * non-null retainedRewardDetail is bound into the layout by bindDetail, while a null one pops this
 * fragment and the page. Tapping the use button asks the view model whether the reward is usable,
 * and a later non-null qrBitmap pushes the LootBoxQrCode page.
 */
package app.velvevo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.analytics.GachaAction
import app.analytics.UsageStatus
import util.DateUtils
import app.viewmodel.RewardViewModel
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.activity.RewardRootActivity
import jp.co.selvibex.wespo.model.data.RetainedRewardDetail
import jp.co.selvibex.wespo.view.RewardNumberView
import jp.co.selvibex.wespo.view.ValidationEditText

class RetainedRewardDetailFragment : RewardBaseFragment() {
    companion object {
        fun newInstance() = RetainedRewardDetailFragment()
    }

    private lateinit var rewardViewModel: RewardViewModel

    private fun setupStoreCodeInput() {
        requireView().findViewById<ValidationEditText>(ViewIds.storeCodeEditText).addTextWatcher(object : TextWatcher {
            // Text before the current edit, captured so that an over-long edit can be rolled back.
            var previousText: String = ""
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                previousText = text?.toString() ?: ""
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Every edit is forwarded first, then undone below if it made the code too long.
                rewardViewModel.setStoreCode(text?.toString())

                text?.let { s ->
                    if (10 < s.length) {
                        rewardViewModel.setStoreCode(previousText)
                        val textBox = requireView().findViewById<ValidationEditText>(ViewIds.storeCodeEditText)
                        textBox.setTextKeepState(previousText)
                        textBox.setSelection(start)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun observeViewModel() {
        rewardViewModel = RewardViewModel.FACTORY.create(requireActivity()).also { model ->
            model.retainedRewardDetail.observe(viewLifecycleOwner) {
                // A detail is bound each time one arrives. Null means there is nothing to show, so
                // both the back stack entry and the page are popped.
                it?.let(::bindDetail)
                if (it == null) {
                    parentFragmentManager.popBackStack()
                    model.popPage()
                }
            }
            model.storeCodeReset.observe(viewLifecycleOwner) {
                requireView().findViewById<ValidationEditText>(ViewIds.storeCodeEditText).setText(null as String?)
            }
            model.useButtonEnabled.observe(viewLifecycleOwner) {
                // The enabled state comes only from this observer; bindDetail sets the label and
                // click handler but not isEnabled.
                requireView().findViewById<TextView>(ViewIds.useButton).isEnabled = it
            }
            model.qrBitmap.observe(viewLifecycleOwner) { result ->
                result ?: return@observe
                model.pushPage(RewardRootActivity.PageType.LootBoxQrCode)
            }
        }
    }

    private fun bindDetail(detail: RetainedRewardDetail) {
        // Picasso loads the reward image asynchronously into the view.
        Picasso.get().load(detail.imagePath).into(requireView().findViewById<ImageView>(ViewIds.rewardImage))
        requireView().findViewById<TextView>(ViewIds.rewardNameText).text = detail.rewardName

        // The reward number row is shown only for a non-empty number.
        if (0 < detail.rewardNumber.length) {
            requireView().findViewById<LinearLayout>(ViewIds.rewardNumberLayout).visibility = View.VISIBLE
            requireView().findViewById<RewardNumberView>(ViewIds.rewardNumberView).setRewardNumber(detail.rewardNumber)
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.rewardNumberLayout).visibility = View.GONE
        }

        requireView().findViewById<TextView>(ViewIds.labelText).text = detail.labelText

        // parseExpiration yields a year, month and day to format. It may also yield null, which
        // shows the no-expiration text.
        val ym = DateUtils.parseExpiration(detail.expirationAt)
        requireView().findViewById<TextView>(ViewIds.expirationText).text =
            ym?.let { (y, m, d) ->
                getString(R.string.yyyymd, y, m, d)
            } ?: getString(R.string.reward_retained_detail_expiration_at_none)

        // Shows the used count against the usable limit, in the format string's order.
        requireView().findViewById<TextView>(ViewIds.usageLimitText).text = getString(
            R.string.reward_retained_detail_limit_format,
            detail.usedCount,
            detail.usableLimit
        )

        // The shop section appears when any of logo, name, floor or URL is non-empty. With all
        // four empty, the divider and the section are hidden.
        if (0 < detail.logoImagePath.length || 0 < detail.shopName.length || 0 < detail.floorInfo.length || 0 < detail.shopUrl.length) {
            if (0 < detail.logoImagePath.length) {
                Picasso.get().load(detail.logoImagePath).into(requireView().findViewById<ImageView>(ViewIds.shopLogoImage))
            } else {
                requireView().findViewById<ImageView>(ViewIds.shopLogoImage).visibility = View.GONE
            }
            requireView().findViewById<TextView>(ViewIds.shopNameText).text = detail.shopName
            requireView().findViewById<TextView>(ViewIds.floorInfoText).text = detail.floorInfo

            val shopLinkButton = requireView().findViewById<TextView>(ViewIds.shopLinkButton)
            // An empty shop URL hides the link button; otherwise a tap opens the URL with an
            // ACTION_VIEW intent.
            if (detail.shopUrl.isEmpty()) {
                shopLinkButton.visibility = View.GONE
            } else {
                shopLinkButton.setOnClickListener {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(detail.shopUrl)))
                }
            }
        } else {
            requireView().findViewById<View>(ViewIds.shopDivider).visibility = View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.shopInfoLayout).visibility = View.GONE
        }

        requireView().findViewById<TextView>(ViewIds.commentText).text = detail.comment

        requireView().findViewById<TextView>(ViewIds.externalLinkButton).apply {
            // Falls back to the default label when no link text is given; an empty rewardUrl hides
            // the button.
            val linkText = if (0 < detail.rewardUrlText.length) {
                detail.rewardUrlText
            } else {
                getString(R.string.reward_retained_detail_external_link_button_default)
            }
            text = linkText
            visibility = if (detail.rewardUrl.isEmpty()) View.GONE else View.VISIBLE
            setOnClickListener { openUrl(detail.rewardUrl) }
        }

        val status = UsageStatus.fromCode(detail.status)
        // The store code field appears only for a BeforeUse reward that requires a store code.
        requireView().findViewById<ValidationEditText>(ViewIds.storeCodeEditText).visibility = if (status == UsageStatus.BeforeUse && detail.isStoreCodeRequired) {
            View.VISIBLE
        } else {
            View.GONE
        }
        requireView().findViewById<TextView>(ViewIds.useButton).apply {
            // The label depends on status, and before or after use also on the reward type;
            // RealGacha shares the Use labels.
            text = when (status) {
                UsageStatus.BeforeUse -> when (GachaAction.fromCode(detail.rewardType)) {
                    GachaAction.Use -> getString(R.string.reward_retained_detail_button_do_use)
                    GachaAction.Apply -> getString(R.string.reward_retained_detail_button_do_apply)
                    GachaAction.RealGacha -> getString(R.string.reward_retained_detail_button_do_use)
                }
                UsageStatus.AlreadyUsed -> when(GachaAction.fromCode(detail.rewardType)) {
                    GachaAction.Use -> getString(R.string.reward_retained_detail_button_already_used)
                    GachaAction.Apply -> getString(R.string.reward_retained_detail_button_already_apply)
                    GachaAction.RealGacha -> getString(R.string.reward_retained_detail_button_already_used)
                }
                UsageStatus.Expired -> getString(R.string.reward_retained_detail_button_overdue)
                UsageStatus.Unavailable -> getString(R.string.reward_retained_detail_button_do_not_use)
            }

            // The click requests a usability check whatever the status.
            setOnClickListener {
                rewardViewModel.getIsRewardRetainedUsable()
            }
        }
        requireView().findViewById<TextView>(ViewIds.useWarningText).apply {
            // The warning shows only before use. Use and RealGacha each get their own text, while
            // Apply and every other status hide it.
            when (status) {
                UsageStatus.BeforeUse -> when (GachaAction.fromCode(detail.rewardType)) {
                    GachaAction.Use -> {
                        text = getString(R.string.reward_retained_detail_button_warning)
                        visibility = View.VISIBLE
                    }
                    GachaAction.Apply -> {
                        visibility = View.GONE
                    }
                    GachaAction.RealGacha -> {
                        text = getString(R.string.reward_retained_detail_button_warning_loot_box)
                        visibility = View.VISIBLE
                    }
                }
                UsageStatus.AlreadyUsed,
                UsageStatus.Expired,
                UsageStatus.Unavailable -> {
                    visibility = View.GONE
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reward_retained_detail, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The watcher is attached before observeViewModel assigns rewardViewModel; it reads the
        // view model only when the text changes.
        setupStoreCodeInput()
        observeViewModel()
    }
}
