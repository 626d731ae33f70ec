/*
 * Shows a card setup step where the user marks frequently used facilities, with the list read once
 * from CardRegisteredSettingsViewModel when the view is created. The adapter reports each toggle
 * through onFrequentStateChanged, which decides whether the next button is enabled. Save passes
 * the adapter's whole list back to the view model. No observer is registered, so later changes to
 * the view model's value are not shown until the view is built again.
 */
package serviceinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ScFacilityAdapter
import app.analytics.AnalyticsLogger
import app.analytics.FragmentArgumentDelegate
import app.viewmodel.CardRegisteredSettingsViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

class UsedFacilitySettingFragment : CardRegisteredBaseFragment() {
    private val stepCountArgument = FragmentArgumentDelegate<Int>()
    private val stepCount by stepCountArgument

    private var settingChanged = false

    private lateinit var viewModel: CardRegisteredSettingsViewModel

    companion object {
        fun newInstance(stepCount: Int): UsedFacilitySettingFragment {
            val fragment = UsedFacilitySettingFragment()
            val args = Bundle()
            args.putInt("stepCount", stepCount)
            fragment.arguments = args
            return fragment
        }
    }

    private fun setupFacilityList() {
        val listView = requireView().findViewById<RecyclerView>(ViewIds.recyclerView)

        // Only the second element of the Pair is used; a null value gives an empty list, which
        // leaves the next button disabled.
        val (_, list) = viewModel.scFrequentlyFacility.value ?: Pair(0, listOf())

        // Enabled only when at least one facility is already marked frequent; e.g. flags false,
        // true, false enable it, and all false disable it.
        requireView().findViewById<TextView>(ViewIds.nextButton).isEnabled = list.any { it.isFrequently }

        val adapter = ScFacilityAdapter(list).apply {
            setListener(::onFrequentStateChanged)
        }
        listView.adapter = adapter
        listView.layoutManager = LinearLayoutManager(
            requireContext(), RecyclerView.VERTICAL, false
        )
    }

    private fun onFrequentStateChanged(isSelected: Boolean) {
        settingChanged = true
        // The button follows the last value the adapter reports rather than recounting the list.
        requireView().findViewById<TextView>(ViewIds.nextButton).isEnabled = isSelected
    }

    private fun setupViews() {
        requireView().findViewById<ConstraintLayout>(ViewIds.rootLayout).setOnClickListener(::ignoreClick)

        requireView().findViewById<TextView>(ViewIds.titleText).setText(R.string.card_registered_used_facility_title)
        requireView().findViewById<TextView>(ViewIds.stepText).text = getString(R.string.card_registered_step_format, getStepNumber())

        setupFacilityList()

        requireView().findViewById<TextView>(ViewIds.backButton).setOnClickListener(::onBackClick)  // 前のフラグメントへ
        requireView().findViewById<TextView>(ViewIds.nextButton).setOnClickListener(::onSaveClick)
    }

    private fun ignoreClick(v: View) {}

    private fun onBackClick(v: View) {
        // Pops the back stack of the manager that holds this fragment, returning to the previous
        // step.
        fragmentManager?.popBackStack()
    }

    private fun onSaveClick(v: View) {
        // Logs the change on every save, whether or not anything was toggled, then sends the
        // adapter's current scList to the view model.
        AnalyticsLogger.trackCardRegisterPriorityScChange()

        (requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter as ScFacilityAdapter).scList.let { items ->
            viewModel.updateScFrequentlyFacilitySettings(items)
        }
    }

    private fun initViewModel() {
        viewModel = CardRegisteredSettingsViewModel.getInstance(requireActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_card_registered_used_facility_setting, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: setupViews reads scFrequentlyFacility through the lateinit viewModel that
        // is set here.
        initViewModel()
        setupViews()
    }

    // 以下、ステップ表示で必要

    override fun getScreenName(): String {
        return "CardRegisteredUsedFacilitySettingFragment"
    }

    override fun getStepNumber(): Int {
        return stepCount
    }

    override fun isStepFragment(): Boolean {
        return true
    }
}
