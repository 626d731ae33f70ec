/*
 * Runs the push-notification step of the card registration flow: one switch turns push on or off
 * overall, and a list built from the view model's scList holds the per-item settings.
 * onViewCreated gets the activity-scoped view model first, then wires the views, so the list can
 * read scList. onResume brings the stored push flag in line with the system notification
 * permission and disables the switch when notifications are blocked. Apply saves the adapter items
 * through the view model and the switch state to AppPrefs, and logs one analytics event if the
 * switch or any list item was changed.
 */
package serviceinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CardRegisteredPushAdapter
import app.analytics.AnalyticsLogger
import app.analytics.FragmentArgumentDelegate
import app.prefs.AppPrefs
import app.viewmodel.CardRegisteredSettingsViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication

class CardRegisteredPushSettingFragment : CardRegisteredBaseFragment() {

    companion object {
        /**
         * The step count is stored in the arguments under "stepCount", which stepCountDelegate
         * reads back for getStepNumber.
         */
        fun newInstance(stepCount: Int): CardRegisteredPushSettingFragment {
            return CardRegisteredPushSettingFragment().apply {
                arguments = Bundle().apply {
                    putInt("stepCount", stepCount)
                }
            }
        }
    }

    // region Argument
    private val stepCountDelegate = FragmentArgumentDelegate<Int>()
    private val stepCount by stepCountDelegate
    // endregion

    private var switchChanged = false

    /**
     * Assigned in initViewModel from onViewCreated, so touching it any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cardRegisteredSettingsViewModel: CardRegisteredSettingsViewModel

    // region private fun

    private fun setupRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.scRecyclerView)
        // If scList has no value yet, the list starts empty. The adapter is built from the value
        // at this moment, and nothing here observes later changes.
        val scItems = cardRegisteredSettingsViewModel.scList.value ?: emptyList()
        recyclerView.adapter = CardRegisteredPushAdapter(scItems)
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
    }

    private fun setupViews() {
        requireView().findViewById<ConstraintLayout>(ViewIds.contentLayout).setOnClickListener { onEmptyClick(it) }
        requireView().findViewById<TextView>(ViewIds.titleText).setText(R.string.card_registered_push_setting_title)
        // The step label fills the format string with stepCount, so newInstance(3) shows step 3.
        requireView().findViewById<TextView>(ViewIds.stepText).text = getString(R.string.card_registered_step_format, getStepNumber())
        requireView().findViewById<TextView>(ViewIds.settingsButton).setOnClickListener { onSettingsClick(it) }

        // The listener is in place before onResume sets isChecked, so that programmatic change
        // also calls onSwitchChanged whenever the value actually differs.
        requireView().findViewById<Switch>(ViewIds.pushSwitch).setOnCheckedChangeListener { buttonView, isChecked -> onSwitchChanged(buttonView, isChecked) }
        setupRecyclerView()
        requireView().findViewById<TextView>(ViewIds.backButton).setOnClickListener { onCloseClick(it) }
        requireView().findViewById<TextView>(ViewIds.applyButton).setOnClickListener { onApplyClick(it) }
    }

    private fun onEmptyClick(view: View) {
    }

    private fun onSettingsClick(view: View) {
        cardRegisteredSettingsViewModel.triggerRefresh()
    }

    private fun onSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The flag only feeds the analytics choice in onApplyClick. The list and its title are
        // shown only while the switch is on.
        switchChanged = true
        val visibility = if (isChecked) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(ViewIds.scListTitleText).visibility = visibility
        requireView().findViewById<RecyclerView>(ViewIds.scRecyclerView).visibility = visibility
    }

    private fun onCloseClick(view: View) {
        fragmentManager?.popBackStack()
    }

    /**
     * The change event is logged at most once, either for a switch toggle or, failing that, for an
     * adapter that reports isChanged. The save below runs either way, and the screen stays open
     * afterwards.
     */
    private fun onApplyClick(view: View) {
        if (switchChanged) {
            AnalyticsLogger.trackCardRegisterPushChange()
        } else {
            val adapter = requireView().findViewById<RecyclerView>(ViewIds.scRecyclerView).adapter as? CardRegisteredPushAdapter
            adapter?.let {
                if (it.isChanged) {
                    AnalyticsLogger.trackCardRegisterPushChange()
                }
            }
        }

        // This hard cast depends on setupRecyclerView having installed a
        // CardRegisteredPushAdapter.
        val adapter = requireView().findViewById<RecyclerView>(ViewIds.scRecyclerView).adapter as CardRegisteredPushAdapter
        cardRegisteredSettingsViewModel.updateScPushSettings(adapter.items)
        AppPrefs.settings.isPushEnabled = requireView().findViewById<Switch>(ViewIds.pushSwitch).isChecked
    }

    private fun initViewModel() {
        cardRegisteredSettingsViewModel = CardRegisteredSettingsViewModel.getInstance(requireActivity())
    }
    // endregion

    // region Override Method / Callback
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_card_registered_push_setting, container, false)
    }

    override fun onResume() {
        super.onResume()
        AppPrefs.settings.let {
            val areNotificationsEnabled = NotificationManagerCompat.from(WespoApplication.getAppContext()).areNotificationsEnabled()
            // The stored flag is ANDed with the system permission, so turning notifications off in
            // system settings clears the saved preference too. For example, stored true with
            // system off becomes stored false, and the switch shows unchecked and disabled.
            it.isPushEnabled = it.isPushEnabled && areNotificationsEnabled
            this.requireView().findViewById<Switch>(ViewIds.pushSwitch).let { switchView ->
                val changedByUser = switchChanged
                switchView.isChecked = it.isPushEnabled
                switchChanged = changedByUser
                switchView.isEnabled = areNotificationsEnabled
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This order is needed because setupViews reads scList from the view model.
        initViewModel()
        setupViews()
    }

    override fun getScreenName(): String {
        return "CardRegisteredPushSettingFragment";
    }

    override fun isStepFragment(): Boolean {
        return true
    }

    override fun getStepNumber(): Int {
        return stepCount
    }
    // endregion
}
