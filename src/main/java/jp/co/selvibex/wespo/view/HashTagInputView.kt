/*
 * Provides a hash tag text field whose focus and contents change its styling and a tag list below
 * it. An empty field lists recently used tags through recentlyAdapter, and a non-empty one lists
 * suggestions through suggestAdapter. onTextChanged swaps the two only when the field turns empty
 * or non-empty, which wasEmptyText tracks. Gaining focus saves the current text in
 * pendingInputText and shows the list; losing focus hides the list and the keyboard. Text changes,
 * focus changes and removed tags are passed on to an OnInputChangeListener set by the host.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.emoji.widget.EmojiEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.FilterTagAdapter
import app.adapter.SuggestTagAdapter
import app.decoration.SectionDividerDecoration
import app.prefs.AppPrefs
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.SuggestTagList

class HashTagInputView : ConstraintLayout, TextWatcher, FilterTagAdapter.OnTagActionListener,
    SuggestTagAdapter.OnTagClickListener {

    private lateinit var recentlyAdapter: FilterTagAdapter
    private lateinit var suggestAdapter: SuggestTagAdapter

    var viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Text the field held when it last gained focus; the cancel button and restorePendingText put
     * it back.
     */
    private var pendingInputText = ""
    private var inputChangeListener: OnInputChangeListener? = null
    /**
     * Starts true to match the empty field after inflation; onTextChanged flips it each time the
     * field turns empty or non-empty.
     */
    private var wasEmptyText: Boolean = true
    private var recentlyUsedTags: List<String>? = null
    private val focusTextColor = ContextCompat.getColor(context, R.color.black600)
    private val notFocusTextColor = ContextCompat.getColor(context, R.color.black700)
    /**
     * The Regular face is used while the field is focused or empty; the Bold face only for
     * unfocused text that is not empty.
     */
    private val focusTypeface = Typeface.createFromAsset(this.context.assets, "fonts/NotoSansCJKjp-Regular.otf")
    private val notFocusTypeface = Typeface.createFromAsset(this.context.assets, "fonts/NotoSansCJKjp-Bold.otf")

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.view_hash_tag_input, this)

        // setupListeners runs first, but refreshAdapter reads both lateinit adapters, so no text
        // or focus event may reach it before setupRecyclerViews has run.
        setupListeners()

        setupRecyclerViews()
    }

    private fun setupRecyclerViews() {
        findCachedView<RecyclerView>(ViewIds.tagRecyclerView)?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            // Keeps a second divider from stacking up if setup runs again on the same
            // RecyclerView.
            if (it.itemDecorationCount == 0) {
                val separator = SectionDividerDecoration(R.dimen.stroke_width_1dp)
                it.addItemDecoration(separator)
            }
        }
        // Starts from the tags stored in AppPrefs; setRecentlyUsedTags can replace this adapter
        // later.
        recentlyAdapter = FilterTagAdapter(AppPrefs.recentlyUsedTags)
        recentlyAdapter.setListener(this)
        suggestAdapter = SuggestTagAdapter(emptyList())
        suggestAdapter.setListener(this)
    }

    private fun setupListeners() {
        val editText = findCachedView<EmojiEditText>(ViewIds.inputHashTag) as EmojiEditText
        editText.addTextChangedListener(this)
        editText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onInputFocusChanged(editText, v, hasFocus)
        }

        // Applies the unfocused look at creation, before any focus event arrives.
        setInputLayout(false)

        findCachedView<ImageView>(ViewIds.clearButton)?.setOnClickListener { v: View? ->
            onClearClick(v)
        }

        findCachedView<TextView>(ViewIds.cancelButton)?.setOnClickListener {
            onPendingTextClick(it)
        }
    }

    private fun onInputFocusChanged(
        editText: EmojiEditText,
        v: View?,
        hasFocus: Boolean
    ) {
        // The label and styling are updated first, so they match the new focus state before the
        // list and keyboard change.
        setHash(hasFocus)
        setInputLayout(hasFocus)
        // onFocus
        if (hasFocus) {
            // Saved so that cancel can undo whatever is typed during this focus.
            pendingInputText = editText.text.toString()
            findCachedView<TextView>(ViewIds.cancelButton)?.visibility = View.VISIBLE
            findCachedView<RecyclerView>(ViewIds.tagRecyclerView)?.visibility = View.VISIBLE
            findCachedView<TextView>(ViewIds.tagListTitle)?.visibility = View.VISIBLE
        }
        // onNotFocus
        else {
            findCachedView<TextView>(ViewIds.cancelButton)?.visibility = View.GONE
            findCachedView<RecyclerView>(ViewIds.tagRecyclerView)?.visibility = View.GONE
            findCachedView<TextView>(ViewIds.tagListTitle)?.visibility = View.GONE
            val imm = WespoApplication.appContext.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            // The keyboard is hidden with the window token of the view that lost focus, through
            // the application context's input method service.
            imm.hideSoftInputFromWindow(v?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        inputChangeListener?.onFocusChanged(hasFocus)
        // Picks the adapter again for the current text, since focus can change without any text
        // change.
        refreshAdapter()
    }

    private fun onClearClick(v: View?) {
        // Clearing the text triggers onTextChanged, which switches back to recent tags; the label
        // is hidden and the unfocused empty look is applied here directly.
        findCachedView<EmojiEditText>(ViewIds.inputHashTag)?.setText("")
        findCachedView<TextView>(ViewIds.hashTagLabel)?.visibility = View.GONE
        setInputLayout(false)
    }

    private fun onPendingTextClick(v: View?) {
        findCachedView<EmojiEditText>(ViewIds.inputHashTag)?.setText(pendingInputText)
        // Focus is requested for focusHolder so that, once it takes focus, the field's blur
        // handling hides the list and the keyboard.
        findCachedView<ConstraintLayout>(ViewIds.focusHolder)?.requestFocus()
    }

    private fun refreshAdapter() {
        val inputEmpty =
            findCachedView<EmojiEditText>(ViewIds.inputHashTag)
                ?.text.toString().isEmpty()
        findCachedView<TextView>(ViewIds.tagListTitle)
            ?.setText(
                if (inputEmpty) {
                    resources.getText(R.string.topics_filter_recently_used_tag)
                } else {
                    resources.getText(R.string.topics_filter_suggest_tag)
                }
            )
        if (inputEmpty) {
            findCachedView<RecyclerView>(ViewIds.tagRecyclerView)?.adapter = recentlyAdapter
            val emptyList: List<SuggestTagList.SuggestTag> = listOf()
            // Suggestions are emptied when the field is cleared, so old ones do not come back when
            // typing resumes, until setSuggestTags supplies new ones.
            suggestAdapter.setTags(emptyList)
        } else {
            findCachedView<RecyclerView>(ViewIds.tagRecyclerView)?.adapter = suggestAdapter
        }
    }

    private fun setHash(imHashFocus: Boolean) {
        val editText = findCachedView<EmojiEditText>(ViewIds.inputHashTag)
        val text: String = editText?.text.toString()
        // With empty text the label is left unchanged; onClearClick is what hides it.
        if (imHashFocus) {
            if (text.isNotEmpty()) {
                editText?.setSelection(text.length)
                findCachedView<TextView>(ViewIds.hashTagLabel)?.visibility = View.GONE
            }
        } else {
            if (text.isNotEmpty()) {
                findCachedView<TextView>(ViewIds.hashTagLabel)?.visibility = View.VISIBLE
            }
        }
    }

    private fun setInputLayout(imHashFocus: Boolean) {
        if (imHashFocus) {
            // Focused fields always get the empty-style background, whatever their text; only the
            // unfocused branch picks the background by whether there is text.
            findCachedView<ConstraintLayout>(ViewIds.inputHashTagLayout)?.background =
                resources.getDrawable(R.drawable.bg_hash_tag_input_empty, null)
            val editText = findCachedView<EmojiEditText>(ViewIds.inputHashTag)
            editText?.setTextColor(focusTextColor)
            editText?.typeface = focusTypeface

            findCachedView<Space>(ViewIds.inputSpace)?.let {
                it.layoutParams = it.layoutParams.apply {
                    this.width = context.resources
                        .getDimensionPixelSize(R.dimen.margin_16dp)
                }
            }
        } else {
            val editText = findCachedView<EmojiEditText>(ViewIds.inputHashTag)
            val text: String = editText?.text.toString()
            if (text.isNotEmpty()) {
                findCachedView<ConstraintLayout>(ViewIds.inputHashTagLayout)?.background =
                    resources.getDrawable(R.drawable.bg_hash_tag_input, null)
                editText?.typeface = notFocusTypeface
            } else {
                findCachedView<ConstraintLayout>(ViewIds.inputHashTagLayout)?.background =
                    resources.getDrawable(R.drawable.bg_hash_tag_input_empty, null)
                editText?.typeface = focusTypeface
            }
            findCachedView<Space>(ViewIds.inputSpace)?.let {
                it.layoutParams = it.layoutParams.apply {
                    this.width = context.resources
                        .getDimensionPixelSize(R.dimen.margin_12dp)
                }
            }
            editText?.setTextColor(notFocusTextColor)
        }
    }


    interface OnInputChangeListener {
        fun onInputTextChanged(input: String?)

        fun onFocusChanged(hasFocus: Boolean)

        fun onTagSelected(tag: String)
    }

    fun getText(): String {
        // The !! throws NullPointerException if the inflated layout has no inputHashTag view.
        return findCachedView<EmojiEditText>(ViewIds.inputHashTag)!!
            .text.toString()
    }

    fun setText(text: String) {
        val emojiEditText = findCachedView<EmojiEditText>(ViewIds.inputHashTag)
        emojiEditText!!.setText(text)
        val hasFocus: Boolean = emojiEditText!!.isFocused
        // setText alone only runs onTextChanged, which does not touch the label or styling, so
        // both are applied again for the current focus state.
        setHash(hasFocus)
        setInputLayout(hasFocus)
    }

    fun restorePendingText() {
        // Same steps as the cancel button, for callers outside this view.
        findCachedView<EmojiEditText>(ViewIds.inputHashTag)?.setText(pendingInputText)
        findCachedView<ConstraintLayout>(ViewIds.focusHolder)?.requestFocus()
    }

    fun setSuggestTags(tags: List<SuggestTagList.SuggestTag>) {
        // Shows on screen only while the field has text, since refreshAdapter attaches
        // suggestAdapter only then.
        suggestAdapter.setTags(tags)
    }

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Example: typing a into an empty field gives isEmpty false against wasEmptyText true, so
        // the list switches to suggestions and the flag becomes false. Typing b then causes no
        // switch, and deleting both characters switches back. A null sequence always refreshes and
        // flips the flag.
        if (s == null || (s.isEmpty() != wasEmptyText)) {
            refreshAdapter()
            wasEmptyText = !wasEmptyText
        }
        val hasText = s != null && s.length > 0
        findCachedView<TextView>(ViewIds.inputHint)?.visibility =
            if (hasText) View.GONE else View.VISIBLE
        findCachedView<ImageView>(ViewIds.clearButton)?.visibility =
            if (hasText) View.VISIBLE else View.GONE
        inputChangeListener?.onInputTextChanged(s?.toString())
    }

    override fun afterTextChanged(s: Editable?) {
    }

    fun setInputChangeListener(inputChangeListener: OnInputChangeListener?) {
        this.inputChangeListener = inputChangeListener
    }

    fun setRecentlyUsedTags(recentlyUsedTags: List<String>?) {
        this.recentlyUsedTags = recentlyUsedTags
        // A null list keeps the current adapter; a non-null one replaces it, and refreshAdapter
        // attaches the new one if the field is empty.
        recentlyUsedTags?.let {
            recentlyAdapter = FilterTagAdapter(it)
            recentlyAdapter.setListener(this)
            refreshAdapter()
        }
    }

    override fun onTagSelected(tag: String) {
        val emojiEditText = findCachedView<EmojiEditText>(ViewIds.inputHashTag)
        // The picked tag fills the field, and focus then moves to focusHolder; once the field
        // loses focus it gets the unfocused look and shows the label for its non-empty text.
        emojiEditText?.setText(tag)
        findCachedView<ConstraintLayout>(ViewIds.focusHolder)?.requestFocus()
    }

    override fun onTagRemoved(tag: String) {
        // A tag removed from a list is reported to the host through onTagSelected.
        inputChangeListener?.onTagSelected(tag)
    }

    /**
     * Views that are found are cached by id; misses are looked up again on the next call.
     */
    fun <T : View> findCachedView(id: Int): T? {
        var view = viewCache.get(id)
        if (view == null) {
            view = findViewById<T>(id)
            if (view != null) {
                viewCache.put(id, view)
            }
        }
        return view as T
    }
}
