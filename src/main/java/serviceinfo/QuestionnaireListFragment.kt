/*
 * Shows the questionnaires in a recycler fed from QuestionnaireListViewModel. The sort radio group
 * and the no-answer check box each log their choice to AnalyticsLogger and then set it on the view
 * model. The list and the filter are observed separately but both redraw through
 * showQuestionnaires, which does the no-answer filtering here on the sorted list. The load state
 * drives the progress and error display, and the fetch is started only after every observer is
 * attached.
 */
package serviceinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.QuestionnaireAdapter
import app.analytics.AnalyticsLogger
import app.analytics.OpenSource
import app.viewmodel.BaseViewModel.LoadState
import app.viewmodel.QuestionnaireListViewModel
import app.viewmodel.QuestionnaireListViewModel.QuestionnaireFilter
import app.viewmodel.QuestionnaireListViewModel.QuestionnaireSort
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.activity.BannerWebSiteActivity
import jp.co.selvibex.wespo.model.data.QuestionnaireList

/**
 * The questionnaires, opened from My Page as a cover: newest or nearest deadline first, all of
 * them or only those not answered yet. A tap opens the questionnaire's page.
 */
class QuestionnaireListFragment : BaseFragment() {

    companion object {
        fun newInstance(): QuestionnaireListFragment = QuestionnaireListFragment()
    }

    private lateinit var viewModel: QuestionnaireListViewModel
    private lateinit var questionnaireAdapter: QuestionnaireAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_questionnaire_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, and must be obtained before the listeners and observers below
        // use it.
        viewModel = QuestionnaireListViewModel.obtain(this)
        questionnaireAdapter = QuestionnaireAdapter().also {
            it.setListener(object : QuestionnaireAdapter.OnQuestionnaireClickListener {
                override fun onQuestionnaireClick(questionnaire: QuestionnaireList.QuestionnaireItem) {
                    // The page is told it came from My Page, for analytics.
                    startActivity(
                        BannerWebSiteActivity.buildIntent(
                            requireContext(),
                            questionnaire.questionnaireUrl,
                            questionnaire.questionnaireName,
                            questionnaire.id,
                            OpenSource.MyPage
                        )
                    )
                }
            })
        }
        view.findViewById<RecyclerView>(R.id.questionnaireRecycler).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = questionnaireAdapter
        }
        view.findViewById<ImageView>(R.id.closeButton).setOnClickListener {
            // Closing pops this cover from the parent back stack.
            parentFragmentManager.popBackStack()
        }
        view.findViewById<RadioGroup>(R.id.sortGroup).setOnCheckedChangeListener { _, checkedId ->
            val sort = if (checkedId == R.id.sortDeadline) QuestionnaireSort.DEADLINE else QuestionnaireSort.NEW
            // The sort's ordinal is converted into the analytics sort before logging.
            AnalyticsLogger.trackQuestionnaireSortChange(AnalyticsLogger.QuestionnaireSort.convert(sort.ordinal))
            // Sorting is done by the view model; the list observer redraws with the result.
            viewModel.setSort(sort)
        }
        view.findViewById<CheckBox>(R.id.noAnswerCheck).setOnCheckedChangeListener { _, isChecked ->
            AnalyticsLogger.trackQuestionnaireCategoryChange(
                if (isChecked) AnalyticsLogger.QuestionnaireCategory.NoAnswer else AnalyticsLogger.QuestionnaireCategory.All
            )
            // The filter is only stored; showQuestionnaires applies it when the filter observer
            // fires.
            viewModel.setFilter(if (isChecked) QuestionnaireFilter.NO_ANSWER else QuestionnaireFilter.ALL)
        }

        viewModel.getQuestionnaireList().observe(viewLifecycleOwner) { showQuestionnaires() }
        // A filter change redraws from the list already held, with no new fetch.
        viewModel.getFilter().observe(viewLifecycleOwner) { showQuestionnaires() }
        viewModel.observeLoadStateInFragment(this) {
            // Loading shows the progress; a failure hides it and shows its cause; any other state
            // only hides it.
            when (it) {
                is LoadState.Loading -> showProgress()
                is LoadState.LoadFailure -> {
                    hideProgress()
                    showError(it.cause)
                }
                else -> hideProgress()
            }
        }
        // Fetched last, so the observers above are in place for the load state and the list.
        viewModel.fetchQuestionnaires()
    }

    /** The sorted list from the view model, without the answered ones while NO_ANSWER is chosen. */
    private fun showQuestionnaires() {
        // Anything but NO_ANSWER, a null value included, shows every questionnaire.
        val noAnswerOnly = viewModel.getFilter().value == QuestionnaireFilter.NO_ANSWER
        val list = viewModel.getQuestionnaireList().value.orEmpty()
            .filter { !noAnswerOnly || it.answeredAt.isEmpty() }
        questionnaireAdapter.setQuestionnaires(list)
        // The empty text shows whenever the filtered list is empty, for example when every
        // questionnaire is answered and NO_ANSWER is chosen.
        requireView().findViewById<TextView>(R.id.emptyText).visibility =
            if (list.isEmpty()) View.VISIBLE else View.GONE
    }
}
