/*
 * Runs a hashtag filter screen for coupon search. Hashtag groups from the shared view model are
 * drawn as selectable views, and the text input gets suggestions after a short typing pause. The
 * search button hands the typed text and every selected tag back to the view model, then pops the
 * screen. Each view creation starts a HandlerThread whose handler runs SuggestRunnable, and
 * suggestions that come back through the view model are shown and cached by query. While the input
 * has focus, the recommendation list and bottom bar are hidden, and back only ends editing instead
 * of closing.
 */
package serviceinfo

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.CouponListSearchCondition
import jp.co.selvibex.wespo.model.data.HashTagInfo
import jp.co.selvibex.wespo.model.data.SuggestTagList
import jp.co.selvibex.wespo.view.HashTagInputView
import app.prefs.AppPrefs
import app.analytics.AnalyticsLogger
import app.analytics.FragmentArgumentDelegate
import app.decoration.RecommendHashTagView
import app.viewmodel.CouponListViewModel
import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashMap

class CouponFilterFragment : BaseFragment() {

    /**
     * Filled lazily by getCachedView and cleared in onDestroyView, so a recreated view never gets
     * views from the old hierarchy.
     */
    val cachedViews = LinkedHashMap<Int, View?>()
    private val inputHashTagString: String? by FragmentArgumentDelegate()
    private val selectedHashTags: List<String> by FragmentArgumentDelegate()
    private lateinit var couponViewModel: CouponListViewModel
    private var suggestThread: HandlerThread? = null
    private lateinit var suggestHandler: Handler
    /**
     * One runnable instance is reused for every request, so removeCallbacks with it cancels
     * whichever request is still pending.
     */
    private val suggestRunnable = SuggestRunnable()
    /**
     * Keyed by the query each result was returned for. It is filled only in onSuggestionChanged
     * and never trimmed, so it lives as long as the fragment.
     */
    private val suggestionCache = LinkedHashMap<String, List<SuggestTagList.SuggestTag>>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_coupon_filter, container, false)
    }

    override fun clearCachedViews() {
        cachedViews.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new thread is started for every view. It is quit in closeScreen or onDestroyView.
        val suggestThread = HandlerThread("CouponHashTagSuggestThread")
        suggestThread.start()
        // The handler must exist before setupViews registers the input listener that posts to it.
        suggestHandler = Handler(suggestThread.getLooper())
        this.suggestThread = suggestThread
        setupViews()
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // quitSafely lets messages that are already due finish but drops a delayed suggestion
        // request that has not run yet.
        suggestThread?.quitSafely()
        suggestThread = null
        clearCachedViews()
    }

    override fun isBackCallbackEnabled(): Boolean {
        return true
    }

    override fun shouldInterceptBack(): Boolean {
        // The list is GONE only while the input has focus (see onFocusChanged). In that state,
        // back ends editing through restorePendingText and keeps the screen open. Both branches
        // return true, so the back press is always consumed here.
        if ((getCachedView(ViewIds.recommendScrollView) as ScrollView).visibility == View.GONE) {
            (getCachedView(ViewIds.hashTagInputView) as HashTagInputView).restorePendingText()
            return true
        }
        closeScreen()
        return true
    }

    /**
     * 通过 viewId 获取缓存View
     *
     * @param viewId View的ID
     * @return 缓存的View对象
     */
    fun getCachedView(viewId: Int): View? {
            // Only non-null lookups are stored. The method returns null before the view exists or
            // when the id is absent, and a later call looks again.
            val cachedView: View? = cachedViews[viewId]
            if (cachedView != null) {
                return cachedView
            }
            val rootView = view
            if (rootView != null) {
                val v = rootView.findViewById<View?>(viewId)
                if (v != null) {
                    cachedViews[viewId] = v
                    return v
                }
            }
            return null
        }

    private fun setupViews() {
        // Prefills the input with the text passed to newInstance and does nothing when it is null.
        inputHashTagString?.let { initialInput ->
            (getCachedView(ViewIds.hashTagInputView) as HashTagInputView?)!!.setText(initialInput)
        }
        (getCachedView(ViewIds.hashTagInputView) as HashTagInputView?)!!.setInputChangeListener(
            object : HashTagInputView.OnInputChangeListener {
                override fun onTagSelected(deleteTag: String) {
                    val appSettings = AppPrefs
                    // Removes the tag from the stored recent list. When nothing is stored, the
                    // value stays null.
                    val recentlyUsedTags = appSettings.recentlyUsedTags?.toMutableList()
                    recentlyUsedTags?.remove(deleteTag)
                    appSettings.recentlyUsedTags = recentlyUsedTags
                }

                override fun onInputTextChanged(query: String?) {
                    // Cancels the earlier pending request first, so only the last query of a burst
                    // is sent. Typing "c", "ca", "cat" less than 300 ms apart requests only "cat".
                    // An empty or null query only cancels.
                    suggestHandler.removeCallbacks(suggestRunnable)
                    if (!query.isNullOrEmpty()) {
                        val cachedSuggestions = suggestionCache[query]
                        // A query answered before is shown from the cache without posting a
                        // request.
                        if (cachedSuggestions != null) {
                            (getCachedView(ViewIds.hashTagInputView) as HashTagInputView?)!!.setSuggestTags(
                                cachedSuggestions
                            )
                        } else {
                            // 输入停止300ms后再请求候选标签
                            suggestRunnable.query = query
                            suggestHandler.postDelayed(suggestRunnable, 300)
                        }
                    }
                }

                override fun onFocusChanged(hasFocus: Boolean) {
                    val layoutParams: ViewGroup.LayoutParams =
                        (getCachedView(ViewIds.hashTagInputView) as HashTagInputView?)!!.getLayoutParams()
                            ?: throw NullPointerException(
                                "null cannot be cast to non-null type androidx.constraintlayout.widget.ConstraintLayout.LayoutParams"
                            )
                    // On focus, height 0 with bottomToBottom 0 (ConstraintLayout's PARENT_ID)
                    // stretches the input to the parent bottom. On blur, -2 (WRAP_CONTENT) and -1
                    // (UNSET) restore its natural height.
                    val params: ConstraintLayout.LayoutParams = layoutParams as ConstraintLayout.LayoutParams
                    val visibility: Int
                    if (hasFocus) {
                        visibility = View.GONE
                        params.height = 0
                        params.bottomToBottom = 0
                    } else {
                        visibility = View.VISIBLE
                        params.height = -2
                        params.bottomToBottom = -1
                    }
                    (getCachedView(ViewIds.hashTagInputView) as HashTagInputView?)!!.setLayoutParams(params)
                    (getCachedView(ViewIds.recommendScrollView) as ScrollView?)!!.setVisibility(visibility)
                    (getCachedView(ViewIds.bottomLayout) as ConstraintLayout?)!!.setVisibility(visibility)
                }
            }
        )
        (getCachedView(ViewIds.searchButton) as TextView?)!!.setOnClickListener { onSearchClick(it) }
        (getCachedView(ViewIds.backButton) as ImageView?)!!.setOnClickListener { onBackClick(it) }
    }

    private fun observeViewModel() {
        val viewModel = CouponListViewModel.getInstance(requireActivity())
        viewModel.hashTag
            .observe(viewLifecycleOwner) { info: HashTagInfo? -> onHashTagInfoChanged(info) }
        viewModel.suggestTagPair
            .observe(viewLifecycleOwner) { p: Pair<String, List<SuggestTagList.SuggestTag>> ->
            onSuggestionChanged(p) }
        // SuggestRunnable and onSearchClick read this field; both only run after onViewCreated has
        // called this method.
        this.couponViewModel = viewModel
    }

    // 最新的输入放在最前，最多保留10条
    private fun addSearchHistory(tag: String) {
        val appSettings = AppPrefs
        // Newest tag first, duplicates moved rather than repeated, at most ten entries. With
        // [a..j] stored, adding "c" removes it at index 2 and reinserts it at 0, keeping ten.
        // Adding a new "k" makes eleven, and "j" is dropped.
        val history = appSettings.recentlyUsedTags?.toMutableList() ?: ArrayList()
        val index = history.indexOf(tag)
        if (index >= 0) {
            history.removeAt(index)
        }
        history.add(0, tag)
        if (history.size > 10) {
            history.removeAt(history.lastIndex)
        }
        appSettings.recentlyUsedTags = history
    }

    private fun onSearchClick(view: View) {
        val queryText = (getCachedView(ViewIds.hashTagInputView) as HashTagInputView?)!!.getText()
        // Only non-empty text enters the history.
        if (!queryText.isNullOrEmpty()) {
            addSearchHistory(queryText)
        }
        val selectedTagList = ArrayList<String>()
        val tagContainer = getCachedView(ViewIds.container) as LinearLayout?
        tagContainer!!.children.forEach { childView: View ->
            if (childView is RecommendHashTagView) {
                selectedTagList.addAll(childView.getSelectedTags())
            }
        }
        couponViewModel.searchWithHashTags(queryText, selectedTagList)
        val searchCondition =
            (couponViewModel.searchCondition.getValue() as CouponListSearchCondition?)
        // scId is null when the view model holds no search condition.
        val scId: Int? = searchCondition?.scId
        if (!queryText.isNullOrEmpty()) {
            AnalyticsLogger.trackCouponTagInput(scId, queryText)
        }
        // Tag selection is logged on every search, even with an empty list.
        AnalyticsLogger.trackCouponTagSelect(
            scId,
            selectedTagList
        )
        closeScreen()
    }

    private fun onBackClick(view: View) {
        closeScreen()
    }

    private fun onHashTagInfoChanged(hashTags: HashTagInfo?) {
        // A null value renders the empty-tag state.
        hashTags?.let { renderHashTags(it.tagInfoList) }
            ?: run { renderHashTags(null) }
    }

    private fun onSuggestionChanged(p: Pair<String, List<SuggestTagList.SuggestTag>>) {
        (getCachedView(ViewIds.hashTagInputView) as HashTagInputView?)!!.setSuggestTags(p.second)
        // Stored under the query carried in the pair, which may differ from the text now in the
        // input; the display always shows the latest result.
        suggestionCache[p.first] = p.second
    }

    private fun renderHashTags(hashTags: List<HashTagInfo.HashTag>?) {
        if (hashTags.isNullOrEmpty()) {
            (getCachedView(ViewIds.emptyTagText) as TextView?)!!.setVisibility(View.VISIBLE)
        } else {
            (getCachedView(ViewIds.emptyTagText) as TextView?)!!.setVisibility(View.GONE)
            // Groups are added in ascending sortNo order.
            val sortedHashTags = hashTags.sortedBy { it.sortNo }
            for (hashTagInfo in sortedHashTags) {
                (getCachedView(ViewIds.container) as LinearLayout?)!!.addView(
                    RecommendHashTagView(requireContext()).apply {
                        setRecommendTitle(hashTagInfo.tagTypeTitle)
                        // Tags passed to newInstance are shown as already selected.
                        showTags(hashTagInfo.tags, selectedHashTags)
                    }
                )
            }
        }
    }

    private fun closeScreen() {
        // Stops the suggestion thread before popping, so no delayed request runs while the screen
        // is leaving.
        suggestThread?.quitSafely()
        fragmentManager?.popBackStack()
    }

    companion object {
        fun newInstance(
            inputHashTagString: String?,
            selectedHashTags: List<String>
        ): CouponFilterFragment {
            val fragment = CouponFilterFragment()
            val bundle = Bundle()
            // The keys match the names of the delegated properties read at the top of the class.
            bundle.putString("inputHashTagString", inputHashTagString)
            // The cast throws ClassCastException if the given list type is not Serializable.
            bundle.putSerializable("selectedHashTags", selectedHashTags as Serializable)
            fragment.arguments = bundle
            return fragment
        }
    }

    private inner class SuggestRunnable : Runnable {
        /**
         * Overwritten before each post; run reads it on the suggestion thread.
         */
        var query: String = ""

        override fun run() {
            // Runs on the HandlerThread, not the main thread.
            couponViewModel.requestSuggestTag(query)
        }
    }
}
