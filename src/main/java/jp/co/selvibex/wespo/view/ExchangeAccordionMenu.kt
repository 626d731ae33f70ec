/*
 * Implements an expandable point-exchange panel. Its header toggles a content area holding a
 * three-part ID input, a point amount field with plus and minus buttons, a note and an exchange
 * button. An XML attribute picks one of three exchange types, which sets the background and, for
 * ScToWespo, hides the ID fields and the step buttons. The panel listens to all four inputs:
 * onTextChanged regroups the point field with commas and caps its length, while onAfterTextChanged
 * re-enables buttons from the amount, pointBalance and ID validity and moves focus when an ID part
 * is filled. setActive greys the panel with a foreground and blocks expanding.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.StyleableAttrs
import jp.co.selvibex.wespo.ViewIds
import app.validation.FieldCoordinator
import app.validation.ValidateManager
import app.decoration.ViewTextWatcher

class ExchangeAccordionMenu @JvmOverloads constructor(
        context: Context, set: AttributeSet?, @AttrRes defStyleAttr: Int = 0
) : ConstraintLayout(context, set, defStyleAttr), ViewTextWatcher.TextChangeListener {

    //<editor-fold desc="FindViewByIdCache">
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Found views are cached by id; a missing id is looked up again on every call and yields null.
     */
    fun findCachedViewById(@IdRes id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) viewCache[id] = view
        }
        return view
    }
    //</editor-fold>

    private val pendingState = ValidateManager()
    /**
     * Holds the text of the last watched field before its change. All four inputs share it, but
     * only the point field ever restores it.
     */
    private var previousText: String = ""
    private var active = true

    private val exchangeType: ExchangeType

    private val pointFormatter: FieldCoordinator

    init {
        // Inflation must come first, because every lookup below, including those in the background
        // helpers, reads children of this layout.
        View.inflate(context, R.layout.menu_exchange_point, this)

        // Reads attribute 0 as an integer, defaulting to the WespoToJwest value.
        exchangeType = context.theme.obtainStyledAttributes(set, StyleableAttrs.ExchangeAccordionMenu, defStyleAttr, 0).run {
            val type = fromValue(getInt(0, ExchangeType.WespoToJwest.value))
            
            recycle()
            
            type
        }

        when (exchangeType) {
            ExchangeType.WespoToJwest -> applyWespoToJwestBackground()
            ExchangeType.ScToWespo -> applyScToWespoBackground()
            ExchangeType.ScToJwest -> applyScToJwestBackground()
        }

        (findCachedViewById(ViewIds.exchangeMenuHeader) as CheckableConstraintLayout).run {
            setOnClickListener {
                this@ExchangeAccordionMenu.toggle()
            }
        }

        (findCachedViewById(ViewIds.jwestIdInput1) as ValidationEditText).run {

            // Each part reports its edits to this panel, which then updates the buttons and
            // advances focus after four characters.
            addTextWatcher(ViewTextWatcher(this, this@ExchangeAccordionMenu))

            (findCachedView(ViewIds.inputData) as EditText).run {
                // Chains focus from part 1 to part 2, part 3 and then the point field.
                // onAfterTextChanged follows this id once a part is complete.
                setNextFocusDownId((findCachedViewById(ViewIds.jwestIdInput2) as ValidationEditText).id)
                setImeOptions(EditorInfo.IME_ACTION_NEXT)
                // += appends the four-character limit and keeps any filter the field already had.
                filters += InputFilter.LengthFilter(4)
                // With long-click and text selection off, a long press opens no selection menu on
                // the part.
                isLongClickable = false
                setTextIsSelectable(false)
            }
        }

        (findCachedViewById(ViewIds.jwestIdInput2) as ValidationEditText).run {

            addTextWatcher(ViewTextWatcher(this, this@ExchangeAccordionMenu))

            (findCachedView(ViewIds.inputData) as EditText).run {

                setNextFocusDownId((findCachedViewById(ViewIds.jwestIdInput3) as ValidationEditText).id)
                setImeOptions(EditorInfo.IME_ACTION_NEXT)
                filters += InputFilter.LengthFilter(4)
                isLongClickable = false
                setTextIsSelectable(false)
            }
        }

        (findCachedViewById(ViewIds.jwestIdInput3) as ValidationEditText).run {

            addTextWatcher(ViewTextWatcher(this, this@ExchangeAccordionMenu))

            (findCachedView(ViewIds.inputData) as EditText).run {

                // Part 3 points at the point field, but focus only moves on its own from parts 1
                // and 2.
                setNextFocusDownId((findCachedViewById(ViewIds.exchangePointInput) as ValidationEditText).id)
                setImeOptions(EditorInfo.IME_ACTION_NEXT)
                filters += InputFilter.LengthFilter(4)
                isLongClickable = false
                setTextIsSelectable(false)
            }
        }

        (findCachedViewById(ViewIds.exchangePointInput) as ValidationEditText).run {
            addTextWatcher(ViewTextWatcher(this, this@ExchangeAccordionMenu))
        }
        pointFormatter = FieldCoordinator(findCachedViewById(ViewIds.exchangePointInput) as ValidationEditText)

        (findCachedViewById(ViewIds.exchangePointPlusButton) as ImageButton).run {
            setOnClickListener {
                val point = (findCachedViewById(ViewIds.exchangePointInput) as ValidationEditText).run {
                    // Commas are stripped before parsing. An empty or unparsable field counts as
                    // 0, so the first tap gives 100.
                    val parsed = this.text.toString()
                            .replace(",", "")
                            .toLongOrNull()
                            ?: 0L

                    parsed
                }

                (findCachedViewById(ViewIds.exchangePointInput) as ValidationEditText).run {
                    // The result goes back through onTextChanged and is regrouped, e.g. "1,200"
                    // becomes 1300 and then "1,300".
                    setTextKeepState("${point + 100}")
                }
            }
        }

        (findCachedViewById(ViewIds.exchangePointMinusButton) as ImageButton).run {
            setOnClickListener {
                val point = (findCachedViewById(ViewIds.exchangePointInput) as ValidationEditText).run {
                    val parsed = this.text.toString()
                            .replace(",", "")
                            .toLongOrNull()
                            ?: 0L

                    parsed
                }

                (findCachedViewById(ViewIds.exchangePointInput) as ValidationEditText).run {
                    // Steps down by 100 but never below 500, e.g. 550 gives 500 and 300 gives 500.
                    // An empty field also becomes 500.
                    setTextKeepState("${Math.max(point - 100, 500L)}")
                }
            }
        }
    }

    private fun updateForeground() {
        // An inactive panel gets the disable drawable drawn over all its children; an active one
        // clears it.
        foreground = if (active) null else context.getDrawable(R.drawable.fg_exchange_menu_disable)
    }

    /**
     * Only WespoToJwest needs a typed ID, and only while setJwestId has supplied none; every other
     * case counts as valid.
     */
    private val isJwestIdValid: Boolean
        get() = if (exchangeType != ExchangeType.WespoToJwest) true
        else if (jwestId.isNullOrEmpty()) {
            val part1 = findCachedViewById(ViewIds.jwestIdInput1) as ValidationEditText
            val part1valid = isValidJwestIdPart(part1)

            val part2 = findCachedViewById(ViewIds.jwestIdInput2) as ValidationEditText
            val part2valid = isValidJwestIdPart(part2)

            val part3 = findCachedViewById(ViewIds.jwestIdInput3) as ValidationEditText
            val part3valid = isValidJwestIdPart(part3)

            part1valid && part2valid && part3valid
        } else true

    /**
     * A part is valid when it holds exactly four characters that parse as Int, e.g. "0123" passes
     * and "12a4" fails.
     */
    private fun isValidJwestIdPart(text: ValidationEditText) = text.text?.length == 4
            && text.text.toString().toIntOrNull() != null

    interface ExchangeListener


    private fun updateNoteVisibility() {
        // GONE removes the content from layout, so a collapsed panel shrinks to its header.
        if (this.isChecked) {
            (findCachedViewById(ViewIds.exchangeMenuContent) as ConstraintLayout).apply {visibility = View.VISIBLE}
        } else {
            (findCachedViewById(ViewIds.exchangeMenuContent) as ConstraintLayout).apply {visibility = View.GONE}
        }
    }

    private fun applyWespoToJwestBackground() {
        setBackgroundResource(R.drawable.bg_exchange_menu_jwest)
    }

    private fun applyScToWespoBackground() {
        // Besides restyling, ScToWespo hides both ID sections and the step buttons, leaving the
        // amount field and the note for input.
        setBackgroundResource(R.drawable.bg_exchange_menu_wespo)
        (findCachedViewById(ViewIds.exchangeMenuIcon) as ImageView).setImageResource(R.drawable.ic_exchange_menu_wespo)
        (findCachedViewById(ViewIds.exchangeMenuLabel) as TextView).run {
            setText(R.string.label_exchange_wespo_menu)
            setTextColor(ContextCompat.getColor(context, R.color.baseBlack))
        }
        (findCachedViewById(ViewIds.jwestIdLayout) as ConstraintLayout).run {
            visibility = View.GONE
        }
        (findCachedViewById(ViewIds.jwestIdInputLayout) as ConstraintLayout).run {
            visibility = View.GONE
        }
        (findCachedViewById(ViewIds.exchangeNote) as TextView).run {
            setText(R.string.note_exchange_sc_to_wespo)
        }
        (findCachedViewById(ViewIds.exchangePointMinusButton) as ImageButton).run {
            visibility = View.GONE
        }
        (findCachedViewById(ViewIds.exchangePointPlusButton) as ImageButton).run {
            visibility = View.GONE
        }
        (findCachedViewById(ViewIds.exchangeButton) as TextView).run {
            setBackgroundResource(R.drawable.bg_primary_button)
        }
    }

    private fun applyScToJwestBackground() {
        setBackgroundResource(R.drawable.bg_exchange_menu_jwest)
    }

    private fun setChecked(checked: Boolean) {
        // Does nothing while inactive. setActive relies on this and collapses the panel before it
        // clears active.
        if (!active) return

        (findCachedViewById(ViewIds.exchangeMenuHeader) as CheckableConstraintLayout).run {
            isChecked = checked
        }

        (findCachedViewById(ViewIds.exchangeMenuArrow) as CheckableImageView).run {
            isChecked = checked
        }

        updateNoteVisibility()
    }

    /**
     * Header and arrow flip on their own, so they stay in step only while setChecked and toggle
     * are the only code that changes them.
     */
    private fun toggle() {
        if (!active) return

        (findCachedViewById(ViewIds.exchangeMenuHeader) as CheckableConstraintLayout).run {
            toggle()
        }

        (findCachedViewById(ViewIds.exchangeMenuArrow) as CheckableImageView).run {
            toggle()
        }

        updateNoteVisibility()
    }

    /**
     * The expansion state is read from the header alone.
     */
    val isChecked: Boolean
        get() = (findCachedViewById(ViewIds.exchangeMenuHeader) as CheckableConstraintLayout).isChecked

    /**
     * The plus button is checked against this balance, but only on the next text change, not when
     * the balance is set.
     */
    var pointBalance = 0
    private var jwestId: String? = null

    /**
     * Called before every edit of any of the four watched fields.
     */
    override fun onBeforeTextChanged(view: View, sequence: CharSequence?, start: Int, count: Int, after: Int) {
        previousText = sequence.toString()
    }

    override fun onTextChanged(view: View, sequence: CharSequence?, start: Int, before: Int, count: Int) {
        // For TextChangeListener

        if (view.id != (findCachedViewById(ViewIds.exchangePointInput) as ValidationEditText).id) return

        // A null sequence ends the call without any change.
        val text = sequence?.toString() ?: return

        // A set that leaves the text as it was needs no work.
        if (previousText == text) return

        // 9 digits + 2 commas (Max 999,999,999)
        if (text.length > 11) {
            (findCachedViewById(ViewIds.exchangePointInput) as ValidationEditText).run {
                // Restores the text from before the edit and puts the cursor at the edit start, so
                // over-long input is dropped.
                setTextKeepState(previousText)
                setSelection(start)
            }

            return
        }

        // Commas are removed and the digits parsed as Int. Non-numeric or empty text is left as
        // typed.
        val point = text.replace(",", "").toIntOrNull() ?: return
        val formatted = String.format(context.getString(R.string.number_divided_comma), point)

        // Ends the recursion: setTextKeepState below calls this method again with the formatted
        // text, which then matches its own formatting.
        if (formatted == text) return

        (findCachedViewById(ViewIds.exchangePointInput) as ValidationEditText).run {
            // Keeps the cursor's distance from the end, since grouping inserts commas before it.
            // For example, "12345" with the cursor at 5 has offset 0, so as "12,345" the cursor
            // goes to 6; the result is clamped at 0.
            val offset = text.length - selectionEnd
            setTextKeepState(formatted)
            setSelection((formatted.length - offset).coerceAtLeast(0))
        }
    }

    /**
     * Runs after every watched field changes, so the button states follow both the amount and the
     * ID parts.
     */
    override fun onAfterTextChanged(view: View, editable: Editable?) {
        // For TextChangeListener

        val pt = (findCachedViewById(ViewIds.exchangePointInput) as ValidationEditText).run {
            this.text.toString()
                    .replace(",", "")
                    .toIntOrNull()
                    ?: 0
        }

        (findCachedViewById(ViewIds.exchangeButton) as TextView).run {
            // Exchange needs a positive amount and, for WespoToJwest without a stored ID, three
            // valid parts.
            isEnabled = pt > 0 && isJwestIdValid
        }

        (findCachedViewById(ViewIds.exchangePointPlusButton) as ImageButton).run {
            // Plus stays enabled while at least 100 points of balance remain. With balance 1000,
            // amount 900 leaves 100 and enables it, while 950 leaves 50 and disables it.
            val point = pointBalance - pt

            isEnabled = point >= 100
        }

        (findCachedViewById(ViewIds.exchangePointMinusButton) as ImageButton).run {
            // Minus is enabled only above 500, the floor its click handler enforces.
            isEnabled = pt > 500
        }

        // Only parts 1 and 2 move focus; part 3 and the point field stop here.
        if (view.id != (findCachedViewById(ViewIds.jwestIdInput1) as ValidationEditText).id
                && view.id != (findCachedViewById(ViewIds.jwestIdInput2) as ValidationEditText).id) return

        // A completed four-digit part moves the focus to the next part
        val input = editable != null && editable.length == 4

        if (!input) return

        val editText = view as ValidationEditText
        // The target is the next-focus id that init set on the part's inner EditText.
        val next = (editText.findCachedView(ViewIds.inputData) as EditText).nextFocusDownId

        findViewById<View>(next).run { requestFocus() }
    }

    /**
     * Returns the raw texts of the three parts in order; a part may be empty or shorter than four
     * characters.
     */
    val jwestIdInput: Array<String>
        get() {
            val part1 = (findCachedViewById(ViewIds.jwestIdInput1) as ValidationEditText).text.toString()
            val part2 = (findCachedViewById(ViewIds.jwestIdInput2) as ValidationEditText).text.toString()
            val part3 = (findCachedViewById(ViewIds.jwestIdInput3) as ValidationEditText).text.toString()

            return arrayOf(part1, part2, part3)
        }

    /**
     * Returns the amount without commas as an Int, or 0 when the field is empty or unparsable.
     */
    val point: Int
        get() {
            val pt = (findCachedViewById(ViewIds.exchangePointInput) as ValidationEditText).run {
                text.toString()
                        .replace(",", "")
                        .toIntOrNull()
                        ?: 0
            }

            return pt
        }

    fun setExpanded(expanded: Boolean) = setChecked(expanded)

    // The listener is not retained
    fun setListener(listener: ExchangeListener) { }

    fun setWespoToJwestNote(url: String?) {
        (findCachedViewById(ViewIds.exchangeNote) as TextView).run {
            text = resources.getString(R.string.note_exchange_wespo_to_jwest, url ?: "")
        }
    }

    fun setScToJwestNote(url: String?) {
        (findCachedViewById(ViewIds.exchangeNote) as TextView).run {
            text = resources.getString(R.string.note_exchange_sc_to_jwest, url ?: "")
        }
    }

    fun setActive(active: Boolean) {
        // The panel collapses before active turns false, because setChecked does nothing once
        // inactive.
        if (!active && isChecked) setChecked(false)

        this.active = active
        updateForeground()
    }

    /**
     * A null or empty ID shows the input fields and clears all three parts, so isJwestIdValid then
     * checks what is typed. A non-empty ID is shown as plain text and makes isJwestIdValid true.
     */
    fun setJwestId(jwestId: String?) {

        this.jwestId = jwestId

        if (jwestId.isNullOrEmpty()) {
            (findCachedViewById(ViewIds.jwestIdLayout) as ConstraintLayout).run {
                visibility = View.GONE
            }
            (findCachedViewById(ViewIds.jwestIdInputLayout) as ConstraintLayout).run {
                visibility = View.VISIBLE
            }

            (findCachedViewById(ViewIds.jwestIdInput1) as ValidationEditText).run {
                setText("")
            }
            (findCachedViewById(ViewIds.jwestIdInput2) as ValidationEditText).run {
                setText("")
            }
            (findCachedViewById(ViewIds.jwestIdInput3) as ValidationEditText).run {
                setText("")
            }
        } else {
            (findCachedViewById(ViewIds.jwestIdLayout) as ConstraintLayout).run {
                visibility = View.VISIBLE
            }
            (findCachedViewById(ViewIds.jwestIdInputLayout) as ConstraintLayout).run {
                visibility = View.GONE
            }
            (findCachedViewById(ViewIds.jwestIdText) as TextView).run {
                text = jwestId
            }
        }
    }

    companion object {
        /**
         * Returns the first type whose value matches; first throws NoSuchElementException when
         * none does.
         */
        fun fromValue(value: Int) = ExchangeType.values().first { it.value == value }

        enum class ExchangeType(val value: Int) {
            WespoToJwest(0),
            ScToWespo(1),
            ScToJwest(2),
            ;
        }
    }
}
