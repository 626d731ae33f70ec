/*
 * Drives one numbered step of the card registration flow, where the user picks how to receive the
 * mail magazine and direct mail. State is read from and written to the
 * CardRegisteredSettingsViewModel obtained with the host activity. onViewCreated must fetch that
 * view model before updateView fills the radios, builds the magazine list and attaches listeners.
 * Radio changes write the chosen send type back to the view model, and updateSendLayout then shows
 * or hides the list and enables the next button. On next, the values of the ticked list items go
 * to updateMailMagazine.
 */
package serviceinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.MagazineReceiveAdapter as MailMagazineScReceiveAdapter
import app.analytics.AnalyticsLogger
import app.analytics.FragmentArgumentDelegate
import app.analytics.MembershipType
import app.viewmodel.CardRegisteredSettingsViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.MailMagazineInfo

class CardRegisteredMagazineSettingFragment : CardRegisteredBaseFragment() {
    /**
     * newInstance stores this value under "stepCount", the same name as this property.
     */
    private val stepCount: Int by FragmentArgumentDelegate<Int>()

    /**
     * Assigned only in setupViewModel, so every method that reads it, updateView included, must
     * run after that call.
     */
    private lateinit var cardRegisteredSettingsViewModel: CardRegisteredSettingsViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_card_registered_magazine_setting, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: updateView reads cardRegisteredSettingsViewModel, which would be
        // uninitialised if setupViewModel ran second.
        setupViewModel()
        updateView()
    }

    private fun setupViewModel() {
        cardRegisteredSettingsViewModel = CardRegisteredSettingsViewModel.getInstance(requireActivity()).apply {
            // If userStatus already holds a value, LiveData delivers it once the view lifecycle
            // starts, so updateView runs a second time then.
            userStatus.observe(viewLifecycleOwner) { memberType ->
                onCardMemberTypeChanged(memberType)
            }
        }
    }

    /**
     * The received value is ignored; updateView reads userStatus.value itself.
     */
    private fun onCardMemberTypeChanged(memberType: MembershipType?) {
        updateView()
    }

    /**
     * Called by the list adapter whenever an item's receive flag changes, using the info captured
     * in setupMagazineList.
     */
    private fun onMagazineInfoChanged(mailMagazineInfo: MailMagazineInfo) {
        updateSendLayout(mailMagazineInfo)
    }

    /**
     * With no info or no list settings, the list is hidden and next is enabled. With HTML or text
     * mail checked, the list shows and next needs at least one ticked item. With "not received" or
     * no radio checked, the list hides and next is enabled. Example: text checked with zero ticked
     * items leaves next disabled.
     */
    private fun updateSendLayout(mailMagazineInfo: MailMagazineInfo?) {
        if (mailMagazineInfo == null || mailMagazineInfo.scMagazineReceiveSettings.isNullOrEmpty()) {
            requireView().findViewById<ConstraintLayout>(ViewIds.scMagazineReceiveLayout).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.nextButton).isEnabled = true
            return
        }
        // Computed before the branch; it casts the list adapter, so setupMagazineList must already
        // have run.
        val selectedItemValues = getSelectedItemValues()
        when {
            requireView().findViewById<RadioButton>(ViewIds.htmlAndTextMailReceived).isChecked -> {
                // html mail
                requireView().findViewById<ConstraintLayout>(ViewIds.scMagazineReceiveLayout).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.nextButton).isEnabled = selectedItemValues.isNotEmpty()
            }
            requireView().findViewById<RadioButton>(ViewIds.textMailReceived).isChecked -> {
                // text mail
                requireView().findViewById<ConstraintLayout>(ViewIds.scMagazineReceiveLayout).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.nextButton).isEnabled = selectedItemValues.isNotEmpty()
            }
            requireView().findViewById<RadioButton>(ViewIds.notMailReceived).isChecked -> {
                // not send
                requireView().findViewById<ConstraintLayout>(ViewIds.scMagazineReceiveLayout).visibility = View.GONE
                requireView().findViewById<TextView>(ViewIds.nextButton).isEnabled = true
            }
            else -> {
                // fallback
                requireView().findViewById<ConstraintLayout>(ViewIds.scMagazineReceiveLayout).visibility = View.GONE
                requireView().findViewById<TextView>(ViewIds.nextButton).isEnabled = true
            }
        }
    }

    /**
     * Keeps adapter order and returns each item's selectItemValue whose isMagazineReceive equals
     * the Send code. Example: items 1, 2, 3 with only 1 and 3 set to Send give [1, 3]. It returns
     * an empty list while "not received" is checked, whatever the items hold.
     */
    private fun getSelectedItemValues(): List<Int> {
        val items = (requireView().findViewById<RecyclerView>(ViewIds.scMagazineReceiveList).adapter as MailMagazineScReceiveAdapter).items
        val selectedValues = mutableListOf<Int>()
        if (!requireView().findViewById<RadioButton>(ViewIds.notMailReceived).isChecked) {
            items.forEach { item ->
                if (item.isMagazineReceive == MailMagazineInfo.MagazineReceiveType.Send.code) {
                    selectedValues.add(item.selectItemValue)
                }
            }
        }
        return selectedValues
    }

    private fun onNextClicked(view: View) {
        // The list is read from the adapter, whose items reflect the user's ticks.
        val selectedItemValues = getSelectedItemValues()
        val mailMagazineInfo = cardRegisteredSettingsViewModel.mailMagazineInfo.value
        val mailMagazineSendType = MailMagazineInfo.MailMagazineSendType.fromCode(mailMagazineInfo?.mailMagazineSendType)
        // A send type code that fromCode cannot map gives null, which is not NotSend, so that case
        // is still logged.
        if (mailMagazineSendType != MailMagazineInfo.MailMagazineSendType.NotSend) {
            AnalyticsLogger.trackMailMagazineCountFromAddCard(selectedItemValues.size)
        }
        cardRegisteredSettingsViewModel.updateMailMagazine(selectedItemValues)
    }

    /**
     * Comes from the fragment argument, so it is fixed for this instance.
     */
    override fun getStepNumber(): Int {
        return stepCount
    }

    override fun getScreenName(): String {
        return "CardRegisteredMagazineSettingFragment"
    }

    companion object {
        /**
         * The fragment is created through here so the stepCount argument exists when the delegate
         * reads it.
         */
        fun newInstance(stepCount: Int) =
            CardRegisteredMagazineSettingFragment().apply {
                arguments = Bundle().apply {
                    putInt("stepCount", stepCount)
                }
            }
    }



    /**
     * Each call builds a new adapter from scMagazineReceiveSettings, so any ticks held by a
     * previous adapter are dropped.
     */
    private fun setupMagazineList(mailMagazineInfo: MailMagazineInfo) {
        val rv = requireView().findViewById<RecyclerView>(ViewIds.scMagazineReceiveList)
        val adapter = MailMagazineScReceiveAdapter(mailMagazineInfo.scMagazineReceiveSettings)
        adapter.listener = object : MailMagazineScReceiveAdapter.OnReceiveChangedListener {
            override fun onReceiveChanged() {
                onMagazineInfoChanged(mailMagazineInfo)
            }
        }
        rv.adapter = adapter
        val lm = LinearLayoutManager(requireContext())
        rv.layoutManager = lm
    }

    private fun updateView() {
        requireView().findViewById<Group>(ViewIds.headerGroup).visibility = View.GONE
        // onEmptyClick does nothing, but attaching it makes the root clickable, so taps on empty
        // space are consumed there.
        requireView().findViewById<ConstraintLayout>(ViewIds.rootLayout).setOnClickListener(this::onEmptyClick)

        requireView().findViewById<TextView>(ViewIds.titleText).setText(R.string.card_registered_magazine_setting_title)
        requireView().findViewById<TextView>(ViewIds.stepText).text = getString(R.string.card_registered_step_format, getStepNumber())
        // A null userStatus falls to else and shows the notice.
        requireView().findViewById<TextView>(ViewIds.memberNoticeText).visibility = when (cardRegisteredSettingsViewModel.userStatus.value) {
            MembershipType.Wester, MembershipType.WesterUnregisteredBirthday -> View.GONE
            else -> View.VISIBLE
        }

        val mailMagazineInfo = cardRegisteredSettingsViewModel.mailMagazineInfo.value

        // With no info yet, nothing is pre-selected; only the listeners below are attached.
        if (mailMagazineInfo != null) {
            // メールマガジン.送信方法
            var mailMagazineSendType = MailMagazineInfo.MailMagazineSendType.fromCode(mailMagazineInfo.mailMagazineSendType)
            // An unmappable or missing code defaults to NotSend and is written back, so the view
            // model always holds a concrete type after this.
            if (mailMagazineSendType == null) { // Default
                mailMagazineSendType = MailMagazineInfo.MailMagazineSendType.NotSend
                cardRegisteredSettingsViewModel.updateMailMagazineSendType(mailMagazineSendType)
            }

            // ダイレクトメール.送信方法
            var directMailType = MailMagazineInfo.DirectMailSendType.fromCode(mailMagazineInfo.directMailSendType)
            // Same defaulting as above, for the direct mail type.
            when (directMailType) {
                null -> { // Default
                    directMailType = MailMagazineInfo.DirectMailSendType.NotSend
                    cardRegisteredSettingsViewModel.updateDirectMailSendType(directMailType)
                }

                else -> null
            }

            // Must precede updateSendLayout below, which casts this adapter.
            setupMagazineList(mailMagazineInfo)

            val formType = MailMagazineInfo.DeliveryMailFormType.of(mailMagazineInfo.formType)
            when (formType) {
                // html（text）
                MailMagazineInfo.DeliveryMailFormType.EitherOr -> {
                    requireView().findViewById<RadioButton>(ViewIds.textMailReceived).visibility = View.GONE
                    requireView().findViewById<RadioButton>(ViewIds.htmlAndTextMailReceived).setText(R.string.mail_receive)

                    when (mailMagazineSendType) {
                        // メール受信可（HTMLまたはTEXT）
                        MailMagazineInfo.MailMagazineSendType.TextMail -> {
                            mailMagazineSendType = MailMagazineInfo.MailMagazineSendType.HtmlAndTextMail
                        }

                        else -> null
                    }
                }

                else -> null
            }

            // On the first run these checks happen before the listeners are attached, so nothing
            // is written back. On a later run, started by the userStatus observer, the earlier
            // listeners are still attached and forward the checked type to the view model.
            when (mailMagazineSendType) {
                MailMagazineInfo.MailMagazineSendType.HtmlAndTextMail -> {
                    requireView().findViewById<RadioButton>(ViewIds.htmlAndTextMailReceived).isChecked = true
                }
                MailMagazineInfo.MailMagazineSendType.TextMail -> {
                    requireView().findViewById<RadioButton>(ViewIds.textMailReceived).isChecked = true
                }
                MailMagazineInfo.MailMagazineSendType.NotSend -> {
                    requireView().findViewById<RadioButton>(ViewIds.notMailReceived).isChecked = true
                }
                else -> null
            }
            // Reads the radio just checked to set list visibility and next-button state.
            updateSendLayout(mailMagazineInfo)

            when (directMailType) {
                MailMagazineInfo.DirectMailSendType.Send -> {
                    requireView().findViewById<RadioButton>(ViewIds.directMailReceived).isChecked = true
                }
                MailMagazineInfo.DirectMailSendType.NotSend -> {
                    requireView().findViewById<RadioButton>(ViewIds.notDirectMailReceived).isChecked = true
                }
                else -> null
            }
        }

        // Attached after the initial radio state is set.
        requireView().findViewById<RadioGroup>(ViewIds.mailMagazineRadioGroup).setOnCheckedChangeListener { group, checkedId ->
            onMagazineRadioChanged(group, checkedId)
        }
        requireView().findViewById<RadioGroup>(ViewIds.directMailRadioGroup).setOnCheckedChangeListener { group, checkedId ->
            onDirectMailRadioChanged(group, checkedId)
        }
        requireView().findViewById<TextView>(ViewIds.nextButton).setOnClickListener(this::onNextClicked)
    }

    private fun onEmptyClick(v: View?) {}

    /**
     * A checkedId outside the three magazine radios returns early, leaving the layout as it was.
     */
    private fun onMagazineRadioChanged(
        @Suppress("UNUSED_PARAMETER") group: RadioGroup?,
        checkedId: Int
    ) {
        when (checkedId) {
            ViewIds.htmlAndTextMailReceived -> {
                cardRegisteredSettingsViewModel.updateMailMagazineSendType(
                    MailMagazineInfo.MailMagazineSendType.HtmlAndTextMail)
            }
            ViewIds.textMailReceived -> {
                cardRegisteredSettingsViewModel.updateMailMagazineSendType(
                    MailMagazineInfo.MailMagazineSendType.TextMail)
            }
            ViewIds.notMailReceived -> {
                cardRegisteredSettingsViewModel.updateMailMagazineSendType(
                    MailMagazineInfo.MailMagazineSendType.NotSend)
            }
            else -> return
        }
        // Reads the info again after the update, so the layout reflects the view model's current
        // state.
        updateSendLayout(cardRegisteredSettingsViewModel.mailMagazineInfo.value)
    }

    /**
     * Changes here only update the view model; direct mail never affects the list or the next
     * button.
     */
    private fun onDirectMailRadioChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            ViewIds.directMailReceived -> {
                cardRegisteredSettingsViewModel.updateDirectMailSendType(
                    MailMagazineInfo.DirectMailSendType.Send)
            }
            ViewIds.notDirectMailReceived -> {
                cardRegisteredSettingsViewModel.updateDirectMailSendType(
                    MailMagazineInfo.DirectMailSendType.NotSend)
            }
            else -> {}
        }
    }

    /**
     * Always false for this step.
     */
    override fun canGoBack(): Boolean {
        return false
    }
}
