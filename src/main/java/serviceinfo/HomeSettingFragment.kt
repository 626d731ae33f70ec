/*
 * Shows a card setup step where the user picks one originator as the top one and saves that choice
 * to CardRegisteredSettingsViewModel. onViewCreated first enables the next button only if an
 * originator is already marked top, and then builds the list. That order matters, because the list
 * setup checks the button to decide whether to watch for a first pick. A top originator id
 * observer rewrites the item flags and refreshes the adapter. Save sends the adapter's selected id
 * to the view model.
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
import app.adapter.HomeOriginatorSelectAdapter
import app.analytics.AnalyticsLogger
import app.analytics.FragmentArgumentDelegate
import app.viewmodel.CardRegisteredSettingsViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.OriginatorList

class HomeSettingFragment : CardRegisteredBaseFragment() {
    private val stepCountArgument = FragmentArgumentDelegate<Int>()
    private val stepCount by stepCountArgument

    /**
     * Set only by the one-shot selection listener, so it stays false when the screen opened with a
     * top originator already chosen; onSaveClick logs analytics only when it is true.
     */
    private var settingChanged = false

    private lateinit var viewModel: CardRegisteredSettingsViewModel

    companion object {
        fun newInstance(stepCount: Int): HomeSettingFragment {
            val fragment = HomeSettingFragment()
            val args = Bundle()
            args.putInt("stepCount", stepCount)
            fragment.arguments = args
            return fragment
        }
    }

    private fun setupOriginatorList() {
        val listView = requireView().findViewById<RecyclerView>(ViewIds.recyclerView)

        // May be null when the view model holds no list yet; the adapter is then built from null.
        val list = viewModel.originatorList.value as OriginatorList?

        val adapter = HomeOriginatorSelectAdapter(list)

        // A disabled button means initViewModel found no top originator; the listener enables it
        // on the first pick and then removes itself, so later picks do not touch the flag or the
        // button.
        if (!requireView().findViewById<TextView>(ViewIds.nextButton).isEnabled) {
            adapter.setListener(object : HomeOriginatorSelectAdapter.OnOriginatorSelectedListener {
                override fun onOriginatorSelected(originatorId: Int) {
                    settingChanged = true
                    requireView().findViewById<TextView>(ViewIds.nextButton).isEnabled = true
                    adapter.setListener(null)
                }
            })
        }

        listView.adapter = adapter
        listView.layoutManager = LinearLayoutManager(
            requireContext(), RecyclerView.VERTICAL, false
        )
    }

    private fun setupViews() {
        // Giving the root a click listener makes it clickable, so taps on empty space are consumed
        // here instead of reaching views behind this fragment.
        requireView().findViewById<ConstraintLayout>(ViewIds.rootLayout).setOnClickListener(::ignoreClick)

        requireView().findViewById<TextView>(ViewIds.titleText).setText(R.string.card_registered_home_setting_title)
        requireView().findViewById<TextView>(ViewIds.stepText).text = getString(R.string.card_registered_step_format, getStepNumber())

        setupOriginatorList()

        requireView().findViewById<TextView>(ViewIds.backButton).setOnClickListener(::onBackClick)  // 前のフラグメントへ
        requireView().findViewById<TextView>(ViewIds.nextButton).setOnClickListener(::onSaveClick)
    }

    private fun ignoreClick(v: View) {}

    private fun onBackClick(v: View) {
        fragmentManager?.popBackStack()
    }

    private fun onSaveClick(v: View) {
        if (settingChanged) {
            AnalyticsLogger.trackCardRegisterHomeSettingChange()
        }

        (requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter as? HomeOriginatorSelectAdapter)?.let { adapter ->
            adapter.selectedId?.let { id ->
                viewModel.updateTopOriginator(id)
            }
        }
    }

    private fun initViewModel() {
        viewModel = CardRegisteredSettingsViewModel.getInstance(requireActivity())

        requireView().findViewById<TextView>(ViewIds.nextButton).apply {
            // True only if the current list has an item marked top; a null list, or a list with
            // none marked, leaves the button disabled.
            isEnabled = (viewModel.originatorList.value as OriginatorList?)?.originatorList
                ?.firstOrNull { it.isTopOriginator } != null
        }

        viewModel.topOriginatorId.observe(viewLifecycleOwner) { topOriginatorId ->
            onTopOriginatorChanged(viewModel, topOriginatorId)
        }
    }

    /**
     * Marks exactly the items whose id equals topOriginatorId and clears all others; e.g. ids 1,
     * 2, 3 with topOriginatorId 2 leave only item 2 marked, and a null id clears every item. The
     * adapter refresh is skipped if the RecyclerView holds no HomeOriginatorSelectAdapter.
     */
    private fun onTopOriginatorChanged(vm: CardRegisteredSettingsViewModel, topOriginatorId: Int?) {
        (vm.originatorList.value as OriginatorList?)?.let { list ->
            list.originatorList.forEach { item ->
                item.isTopOriginator = item.id == topOriginatorId
            }
            (requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter as? HomeOriginatorSelectAdapter)?.updateOriginatorList(list)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_card_registered_home_setting, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViewModel must run first, because setupViews reads the lateinit viewModel and checks
        // the button state that initViewModel set.
        initViewModel()
        setupViews()
    }

    // 以下、ステップ表示で必要

    override fun getScreenName(): String {
        return "CardRegisteredHomeSettingFragment"
    }

    override fun getStepNumber(): Int {
        return stepCount
    }

    override fun isStepFragment(): Boolean {
        return true
    }
}
