/*
 * Shows a tag filter screen with recommended hashtag groups sorted by sortNo, in which earlier
 * selections are pre-marked, above a HashTagInputView that offers suggestions. Typed text is
 * debounced by 300 ms before the view model fetches suggestions, and each result is cached by
 * query so a repeated query shows its suggestions at once. On confirm, the typed tag goes to the
 * front of the recently-used list (kept to ten), and the typed text and all selected tags go to
 * the target fragment's onActivityResult before the screen is popped. While the input has focus,
 * the recommendations are hidden and Back restores the pending text instead of closing.
 */
package serviceinfo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import app.analytics.AnalyticsLogger
import app.analytics.FragmentArgumentDelegate
import app.decoration.RecommendHashTagView
import app.prefs.AppPrefs
import app.viewmodel.TopicsViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.HashTagInfo
import jp.co.selvibex.wespo.model.data.SuggestTagList
import jp.co.selvibex.wespo.view.HashTagInputView
import java.io.Serializable

class TopicsFilterFragment : BaseFragment() {

    companion object {

        fun newInstance(targetFragment: BaseFragment?, targetRequestCode: Int?, hashTagList: List<HashTagInfo.HashTag>, inputHashTag: String?, selectedTags: List<String>): TopicsFilterFragment {
            return TopicsFilterFragment().apply {
                // The target is set only when both the fragment and the request code are given.
                // Without one, sendResult delivers nothing.
                if (targetFragment != null && targetRequestCode != null) {
                    setTargetFragment(targetFragment, targetRequestCode)
                }

                val args = Bundle().also {
                    // The cast to Serializable throws ClassCastException if the caller passes a
                    // List implementation that isn't Serializable.
                    it.putSerializable("hashTagInfo", hashTagList as Serializable)
                    it.putString("inputHashTag", inputHashTag)
                    it.putSerializable("selectedTags", selectedTags as Serializable)
                }

                arguments = args
            }
        }

    }

    // region Argument
    private val inputHashTagDelegate = FragmentArgumentDelegate<String?>()
    private val hashTagInfoDelegate = FragmentArgumentDelegate<List<HashTagInfo.HashTag>>()
    private val selectedTagsDelegate = FragmentArgumentDelegate<List<String>>()
    private val inputHashTag: String? by inputHashTagDelegate
    private val hashTagInfo: List<HashTagInfo.HashTag> by hashTagInfoDelegate
    private val selectedTags: List<String> by selectedTagsDelegate
    // endregion

    private lateinit var topicsViewModel: TopicsViewModel
    /**
     * Filled by the suggestion observer in onViewCreated and keyed by the exact query string. It
     * lives as long as the fragment and is never cleared.
     */
    private val suggestTagCache: MutableMap<String, List<SuggestTagList.SuggestTag>> = mutableMapOf()
    /**
     * The no-argument Handler binds to the current thread's looper, which is the main thread here,
     * so the search runs on the UI thread.
     */
    private val handler: Handler = Handler()
    /**
     * A single reused instance lets removeCallbacks cancel whatever search is still pending.
     */
    private val searchRunnable = SearchRunnable()

    // region SearchRunnable
    private inner class SearchRunnable : Runnable {

        // The runnable uses whatever query was set last before it ran.
        private var query = ""

        fun setQuery(query: String) {
            this.query = query
        }

        override fun run() {
            topicsViewModel.fetchSuggestTag(query)
        }
    }
    // endregion SearchRunnable

    // region private fun
    private fun popBackStack() {
        fragmentManager?.popBackStack()
    }

    private fun setupViews() {
        inputHashTag?.let {
            requireView().findViewById<HashTagInputView>(ViewIds.hashTagInputView).setText(it)
        }

        if (hashTagInfo.isNotEmpty()) {
            requireView().findViewById<TextView>(ViewIds.emptyRecommendText).visibility = View.GONE
            // Groups are sorted ascending by sortNo. compareBy is stable, so equal sortNo values
            // keep their incoming order.
            val list = hashTagInfo.sortedWith(compareBy { it.sortNo })
            list.forEach {
                val hashTagView = RecommendHashTagView(requireContext())
                hashTagView.setRecommendTitle(it.tagTypeTitle)
                // selectedTags is passed so that tags chosen earlier show as selected again.
                hashTagView.showTags(it.tags, selectedTags)
                requireView().findViewById<LinearLayout>(ViewIds.container).addView(hashTagView)
            }

        } else {
            requireView().findViewById<TextView>(ViewIds.emptyRecommendText).visibility = View.VISIBLE
        }

        requireView().findViewById<HashTagInputView>(ViewIds.hashTagInputView).setInputChangeListener(object : HashTagInputView.OnInputChangeListener {
            override fun onTagSelected(deleteTag: String) {
                // Removes the tag from the stored recent list. A null preference stays null.
                AppPrefs.settings.recentlyUsedTags = AppPrefs.settings.recentlyUsedTags?.toMutableList()?.apply { remove(deleteTag) }
            }

            override fun onInputTextChanged(query: String?) {
                // Each change cancels the pending fetch, so only a pause of 300 ms triggers one.
                // For example, typing "a" and then "b" 100 ms later cancels "a" and fetches "ab"
                // at 400 ms. An empty or null query only cancels.
                handler.removeCallbacks(searchRunnable)
                if (query?.isNotEmpty() == true) {
                    val suggestTags = suggestTagCache[query]
                    if (suggestTags != null) {
                        requireView().findViewById<HashTagInputView>(ViewIds.hashTagInputView).setSuggestTags(suggestTags)
                    } else {
                        searchRunnable.setQuery(query)
                        handler.postDelayed(searchRunnable, 300)
                    }
                }
            }

            override fun onFocusChanged(hasFocus: Boolean) {
                val lp = requireView().findViewById<HashTagInputView>(ViewIds.hashTagInputView).layoutParams as ConstraintLayout.LayoutParams
                if (hasFocus) {
                    // A height of 0 with bottomToBottom set to PARENT_ID (0) stretches the input
                    // to the parent's bottom, and UNSET (-1) removes that constraint when focus
                    // leaves.
                    lp.height = 0
                    lp.bottomToBottom = 0
                } else {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    lp.bottomToBottom = -1
                }
                requireView().findViewById<HashTagInputView>(ViewIds.hashTagInputView).layoutParams = lp
                // shouldInterceptBack treats this hidden scroll view as the sign that the input
                // has focus.
                requireView().findViewById<ScrollView>(ViewIds.recommendScrollView).visibility = if (hasFocus) View.GONE else View.VISIBLE
                requireView().findViewById<ConstraintLayout>(ViewIds.footerLayout).visibility = if (hasFocus) View.GONE else View.VISIBLE
            }
        })
        requireView().findViewById<HashTagInputView>(ViewIds.hashTagInputView).setRecentlyUsedTags(AppPrefs.settings.recentlyUsedTags)

        requireView().findViewById<TextView>(ViewIds.confirmButton).setOnClickListener {
            onConfirmClick(it)
        }
        requireView().findViewById<ImageView>(ViewIds.closeButton).setOnClickListener {
            onCancelClick(it)
        }
    }

    private fun onConfirmClick(view: View) {
        // アナリティクス：タグ（検索単語）検索
        val inputHashTagValue = requireView().findViewById<HashTagInputView>(ViewIds.hashTagInputView).getText()
        // Only non-empty text is logged. The result and the pop below happen regardless.
        if (inputHashTagValue.isNotEmpty()) {
            AnalyticsLogger.trackSearchTagName(inputHashTagValue)
        }

        sendResult()
        popBackStack()
    }

    private fun onCancelClick(view: View) {
        popBackStack()
    }

    private fun saveRecentlyUsedTag(tag: String) {
        // 登録件数は10件に絞る
        val recentlyUsedTags = AppPrefs.settings.recentlyUsedTags?.toMutableList() ?: mutableListOf()

        // The tag moves to the front without a duplicate. Adding a new tag to a full list of ten
        // makes eleven, and the last one is dropped.
        val index = recentlyUsedTags.indexOf(tag)
        if (index != -1) {
            recentlyUsedTags.removeAt(index)
        }
        recentlyUsedTags.add(0, tag)

        // Only one element is removed here, so the cap holds only if the stored list had at most
        // ten.
        if (recentlyUsedTags.size > 10) {
            recentlyUsedTags.removeAt(recentlyUsedTags.lastIndex)
        }

        AppPrefs.settings.recentlyUsedTags = recentlyUsedTags
    }

    private fun sendResult() {
        val inputHashTag = requireView().findViewById<HashTagInputView>(ViewIds.hashTagInputView).getText()
        // Selected tags are gathered from every recommendation group in display order, so the same
        // tag can appear more than once.
        val hashTagList = mutableListOf<String>().apply {
            (requireView().findViewById<LinearLayout>(ViewIds.container)).children.forEach { child ->
                if (child is RecommendHashTagView) {
                    addAll(child.getSelectedTags())
                }
            }
        }

        // 入力していないかつ、選択したタグがない場合は結果を返さない
        if (this.inputHashTag.isNullOrEmpty() && selectedTags.isEmpty() && inputHashTag.isEmpty() && hashTagList.isEmpty()) {
            return
        }

        if (inputHashTag.isNotEmpty()) {
            // 最近使ったタグに登録
            hashTagList.remove(inputHashTag)
            saveRecentlyUsedTag(inputHashTag)
        }

        // The result goes to the target by a direct call to onActivityResult, not through the
        // framework. Without a target, nothing is delivered.
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent().apply {
            putExtra("inputHashTag", inputHashTag)
            putExtra("hashTagList", ArrayList(hashTagList) as Serializable)
        })
    }
    // endregion

    // region Override Method
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_topics_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view can be recreated while this instance and its view model survive, so the
        // observer is registered only once. The pair it receives holds the query first and the
        // suggestions second.
        if (!::topicsViewModel.isInitialized) {
            val viewModel = TopicsViewModel.fromFragment(this)
            viewModel.observeSuggestTags(this) {
                requireView().findViewById<HashTagInputView>(ViewIds.hashTagInputView).setSuggestTags(it.second)

                suggestTagCache[it.first] = it.second
            }
            topicsViewModel = viewModel
        }

        setupViews()
    }


    override fun isBackCallbackEnabled(): Boolean {
        return true
    }

    override fun shouldInterceptBack(): Boolean {
        // サジェストタグが表示されていたら戻るキーを押したらサジェストタグを消すようにする
        return if (requireView().findViewById<ScrollView>(ViewIds.recommendScrollView).visibility == View.GONE) {
            requireView().findViewById<HashTagInputView>(ViewIds.hashTagInputView).restorePendingText()
            true
        } else {
            popBackStack();
            true
        }
    }
    // endregion
}
