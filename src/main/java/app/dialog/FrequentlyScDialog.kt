/*
 * Shows a dialog that cannot be cancelled, listing the ScInfo items of one originator. newInstance
 * packs the originator id, a copied item list and the close-button flag into the arguments, which
 * the delegated properties read back. setupViews gives the list an adapter whose selection count
 * enables or disables the confirm button, shows scroll indicators, and shrinks the list once after
 * its first real layout so it clears the title and footer. Confirm passes the id and the list to
 * the SelectionListener and dismisses. The close button and the analytics calls are active only
 * when showCloseButton is true.
 */
package app.dialog

import app.adapter.FrequentlyScAdapter
import app.analytics.AnalyticsLogger
import app.analytics.FragmentArgumentDelegate
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.OriginatorInfo

class FrequentlyScDialog : BaseDialogFragment() {

    /**
     * Receives the originator id together with the same list object that was handed to the
     * adapter, once confirm is pressed.
     */
    interface SelectionListener {

        fun onSelected(originatorId: Int, scList: List<OriginatorInfo.ScInfo>)
    }

    private val originatorId: Int by FragmentArgumentDelegate()
    private val scList: List<OriginatorInfo.ScInfo> by FragmentArgumentDelegate()
    private val showCloseButton: Boolean by FragmentArgumentDelegate()

    /**
     * Set from outside through setSelectionListener; while it is null, confirm only dismisses the
     * dialog.
     */
    private var selectionListener: SelectionListener? = null

    private fun setupViews() {
        requireView().findViewById<ConstraintLayout>(ViewIds.frequentlyScContent).setOnClickListener { /* consume clicks on the content */ }
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.frequentlyScList)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = FrequentlyScAdapter(scList).apply {
            setListener(object : FrequentlyScAdapter.OnSelectionCountListener {
                override fun onCountChanged(count: Int) {
                    requireView().findViewById<TextView>(ViewIds.frequentlyScConfirmButton).isEnabled = count > 0
                }
            })
        }
        // The up indicator is visible whenever the list is not scrolled to its top, and it is
        // checked again after every scroll.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                requireView().findViewById<View>(ViewIds.frequentlyScScrollUpIndicator).visibility =
                    if (recyclerView.canScrollVertically(-1)) View.VISIBLE else View.GONE
            }
        })
        // The check waits for a layout with a non-zero size and then removes the listener, so the
        // down indicator and the height adjustment run only once. Content that reaches below the
        // visible area turns the down indicator on; nothing here turns it off again.
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (recyclerView.measuredWidth <= 0 || recyclerView.measuredHeight <= 0) return
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (recyclerView.canScrollVertically(1)) {
                    requireView().findViewById<View>(ViewIds.frequentlyScScrollDownIndicator).visibility = View.VISIBLE
                }

                // shrink the list if it overlaps the title or the footer
                adjustListHeight()
            }
        })
        requireView().findViewById<TextView>(ViewIds.frequentlyScConfirmButton).also {
            // Sets the starting enabled state from the items already marked frequent, before the
            // adapter reports any count change.
            it.isEnabled = scList.any { info -> info.isFrequently }
            it.setOnClickListener {
                // The confirm event is logged only in the mode that also shows a close button.
                if (showCloseButton) {
                    AnalyticsLogger.trackScSelectConfirm(originatorId)
                }
                selectionListener?.onSelected(originatorId, scList)
                dismiss()
            }
        }
        if (showCloseButton) {
            requireView().findViewById<TextView>(ViewIds.frequentlyScCloseButton).setOnClickListener {
                AnalyticsLogger.trackScSelectClose(originatorId)
                dismiss()
            }
        } else {
            requireView().findViewById<TextView>(ViewIds.frequentlyScCloseButton).visibility = View.GONE
        }
    }

    /**
     * Compares screen positions to measure how far the list overlaps the title above it and the
     * footer below it, then lowers the list's layout height by the sum. For example, with the
     * title top at 100, title height 50 and list top at 130, the top overlap is 20. With a list
     * height of 600 and the footer top at 700, the bottom overlap is 30, so the height goes down
     * by 50. Negative overlaps count as 0, and the layout params are changed only when the total
     * is positive.
     */
    private fun adjustListHeight() {
        val loc = IntArray(2)
        val title = requireView().findViewById<TextView>(ViewIds.frequentlyScTitle)
        title.getLocationOnScreen(loc)
        val titleTop = loc[1]
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.frequentlyScList)
        recyclerView.getLocationOnScreen(loc)
        val recyclerViewTop = loc[1]
        val footer = requireView().findViewById<ConstraintLayout>(ViewIds.frequentlyScFooter)
        footer.getLocationOnScreen(loc)
        val footerTop = loc[1]
        var heightOutTop = titleTop + title.measuredHeight - recyclerViewTop
        if (heightOutTop < 0) heightOutTop = 0
        var heightOutBottom = recyclerViewTop + recyclerView.measuredHeight - footerTop
        if (heightOutBottom > 0) heightOutTop += heightOutBottom
        if (heightOutTop > 0) {
            val params = recyclerView.layoutParams
            params.height -= heightOutTop
            recyclerView.layoutParams = params
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_frequently_sc, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With cancelling turned off, back presses and touches outside do not close the dialog, so
        // only confirm or close can dismiss it.
        isCancelable = false
        setupViews()
    }

    fun setSelectionListener(selectionListener: SelectionListener?) {
        this.selectionListener = selectionListener
    }

    companion object {

        fun newInstance(
            originatorId: Int,
            scList: List<OriginatorInfo.ScInfo>,
            showCloseButton: Boolean
        ): FrequentlyScDialog {
            // Each item is passed through ScInfo.copy and stored as an ArrayList, which is
            // Serializable as putSerializable requires. The bundle keys are the names of the three
            // delegated properties.
            val cloneList = scList.map { OriginatorInfo.ScInfo.copy(it) }
            val dialog = FrequentlyScDialog()
            dialog.arguments = Bundle().apply {
                putInt("originatorId", originatorId)
                putSerializable("scList", ArrayList(cloneList))
                putBoolean("showCloseButton", showCloseButton)
            }
            return dialog
        }
    }

}
