/*
 * Shows the store-code step of card registration: it fills the header and step labels and sends
 * the typed code to the settings view model on submit. onAttach stores the activity's content
 * view. onViewCreated puts a global layout listener on that view, which compares each pass's
 * keyboard height with the first one seen and sets the footer's visibility. onDetach removes the
 * listener and hides the soft keyboard. Looked-up views are cached by id until the view is
 * destroyed.
 */
package serviceinfo

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.FragmentArgumentDelegate
import app.viewmodel.CardRegisteredSettingsViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.view.ValidationEditText
import kotlin.jvm.internal.Ref

// Card registration step in which the user enters a store code.
class CardRegisteredInputStoreCodeFragment : CardRegisteredBaseFragment() {
    private lateinit var cardRegisteredSettingsViewModel: CardRegisteredSettingsViewModel
    /**
     * Filled from the arguments, where newInstance stores it under "stepCount", the same name as
     * this property.
     */
    private val stepCount: Int by FragmentArgumentDelegate()
    /**
     * Kept so the same instance can be removed from the content view again, both before a new one
     * is added and in onDetach.
     */
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var rootView: View? = null
    var viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun getStepNumber(): Int {
        return readStepCount()
    }

    private fun readStepCount(): Int {
        return stepCount
    }

    /**
     * A failed lookup returns null and is not cached, so a later call tries again.
     */
    fun getCachedView(id: Int): View? {
        viewCache[id]?.let { return it }
        val view = getView()?.findViewById<View>(id) ?: return null
        viewCache[id] = view
        return view
    }

    override fun getScreenName(): String = "CardRegisteredInputStoreCodeFragment"

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun isStepFragment(): Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_card_registered_input_store_code,
            container,
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy. A recreated view would otherwise be
        // bound to the old widgets.
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Holds the keyboard height from the first layout pass, with -1 meaning not measured yet.
        // The Ref lets the listener lambda update it.
        val minKeyboardHeight = Ref.IntRef()
        minKeyboardHeight.element = -1
        // Removes the listener left by an earlier view of this fragment, so two listeners never
        // act on the content view. The new listener starts with a fresh baseline.
        rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(keyboardListener)
        keyboardListener = ViewTreeObserver.OnGlobalLayoutListener {
            onKeyboardLayoutChanged(minKeyboardHeight)
        }
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(keyboardListener)
        // Must run before bindViews wires the submit button, since onSubmitClick reads this
        // lateinit field.
        initViewModel()
        bindViews()
    }

    private fun initViewModel() {
        cardRegisteredSettingsViewModel = CardRegisteredSettingsViewModel.getInstance(requireActivity())
    }

    /**
     * Each cast throws if the layout lacks that id, because getCachedView then returns null.
     */
    private fun bindViews() {
        (getCachedView(ViewIds.input_store_code_layout) as ConstraintLayout).setOnClickListener { onRootClick(it) }
        (getCachedView(ViewIds.header_title_text) as TextView).setText(R.string.card_registered_input_store_code_title)
        (getCachedView(ViewIds.step_text) as TextView).text =
            getString(R.string.card_registered_step_format, getStepNumber())
        (getCachedView(ViewIds.back_button) as TextView).setOnClickListener { onBackClick(it) }
        (getCachedView(ViewIds.submit_button) as TextView).setOnClickListener { onSubmitClick(it) }
    }

    // The click is consumed without any action.
    private fun onRootClick(view: View) {
    }

    /**
     * Example: a root height of 2000 and a visible bottom of 1900 give 100, which the first pass
     * stores as the baseline. A later bottom of 1100 gives 900, which is above 100, so the footer
     * gets 8. Going back to 100 gives 0 again. The baseline is never replaced after the first
     * pass.
     */
    private fun onKeyboardLayoutChanged(minKeyboardHeight: Ref.IntRef) {
        val rootView = this.rootView ?: return
        val visibleFrame = Rect()
        rootView.getWindowVisibleDisplayFrame(visibleFrame)
        val screenHeight = rootView.rootView.height
        val keyboardHeight = screenHeight - visibleFrame.bottom
        val previousMinKeyboardHeight = minKeyboardHeight.element
        if (previousMinKeyboardHeight == -1) {
            minKeyboardHeight.element = keyboardHeight
        } else {
            val footer = getCachedView(ViewIds.bottom_button_layout) as LinearLayout?
            footer?.visibility = if (keyboardHeight > previousMinKeyboardHeight) {
                8
            } else {
                0
            }
        }
    }

    private fun onBackClick(view: View) {
        val fragmentManager = getFragmentManager()
        fragmentManager?.popBackStack()
    }

    private fun onSubmitClick(view: View) {
        val editText = getCachedView(ViewIds.store_code_edit_text) as ValidationEditText
        // A null Editable gives a null code, which is passed on as is.
        val storeCode = editText.text?.toString()
        cardRegisteredSettingsViewModel.registerCardInvitationStoreCode(storeCode)
    }

    override fun onDetach() {
        rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(keyboardListener)
        rootView?.let { view ->
            val inputMethodManager =
                requireActivity().getSystemService("input_method") as InputMethodManager
            // The keyboard is hidden through the content view's window token, which still exists
            // after this fragment's own view is gone.
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 2)
        }
        super.onDetach()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onViewCreated expects this to be set, because it registers its layout listener here.
        rootView = requireActivity().findViewById(android.R.id.content)
    }

    companion object {
        fun newInstance(stepCount: Int): CardRegisteredInputStoreCodeFragment {
            return CardRegisteredInputStoreCodeFragment().apply {
                arguments = Bundle().apply {
                    putInt("stepCount", stepCount)
                }
            }
        }
    }
}
