/*
 * Shows a dialog with a warning about registration. It has a notice text with a link and three
 * actions, and each action calls a view model before dismissing. onCreateView inflates the layout
 * and schedules a one-time height correction of the background once three views have been
 * measured. onViewCreated obtains the TopViewModel and HomeViewModel from the activity and then
 * binds the views. Binding first applies alternative dimensions when the display density differs
 * from the device's stable density. It then sets up a rounded clip, the HTML texts and the click
 * handlers.
 */
package app.dialog

import android.graphics.Outline
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.decoration.LinkClickMovementMethod
import app.util.setAllMargins
import app.util.setAllPaddings
import app.util.setFontSize
import app.util.setLayoutSize
import app.util.setMargins
import app.util.setPaddings
import app.util.setSize
import app.viewmodel.HomeViewModel
import app.viewmodel.TopViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

class RegisterWarningDetailDialog : BaseDialogFragment() {

    companion object {
        fun create() = RegisterWarningDetailDialog()
    }

    private lateinit var topViewModel: TopViewModel
    private lateinit var homeViewModel: HomeViewModel

    /**
     * Insertion-ordered map from view id to view, filled lazily by findCachedView and emptied in
     * clearViews.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = this.view?.findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    private fun bindViews() {
        // The dimension overrides are applied before any listeners or texts are set.
        applyDimens()

        // 画面タップ用
        (findCachedView(ViewIds.root_container) as ConstraintLayout).setOnClickListener { onNoopClick(it) }

        // 角丸でクリップする
        (findCachedView(ViewIds.scroll_container) as ScrollView).outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                if (view == null)
                    return
                // 4dp is converted to pixels for the current density; at a density of 2.0 the
                // corner radius is 8px.
                val radius =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics)
                outline?.setRoundRect(0, 0, view.width, view.height, radius)
                view.clipToOutline = true
            }
        }

        // 注意事項詳細
        val serviceNoticeDetailTextView = findCachedView(ViewIds.service_notice_detail_text_view) as TextView
        serviceNoticeDetailTextView.text = Html.fromHtml(
            getString(R.string.dialog_register_waring_detail_service_notice_detail, "https://www.app.example/"),
            Html.FROM_HTML_MODE_LEGACY
        )
        // Link taps are routed to onLinkClicked, which ignores the tapped URI.
        val linkClickMovementMethod =
            LinkClickMovementMethod().also { it.setOnLinkClickListener { view, uri -> onLinkClicked(view, uri) } }
        serviceNoticeDetailTextView.movementMethod = linkClickMovementMethod

        val toTopContainer = findCachedView(ViewIds.to_top_container) as LinearLayout
        toTopContainer.setOnClickListener { onTopClick(it) }
        val toHomeTextView = findCachedView(ViewIds.to_home_text_view) as TextView
        toHomeTextView.setOnClickListener { onHomeClick(it) }

        // 閉じる
        val closeTextView = findCachedView(ViewIds.close_text_view) as TextView
        closeTextView.text = Html.fromHtml(getString(R.string.dialog_register_waring_detail_close), Html.FROM_HTML_MODE_LEGACY)
        closeTextView.setOnClickListener { onCloseClick(it) }
    }

    // 表示サイズが変更されている場合のみ寸法を調整する
    private fun applyDimens() {
        val displayMetrics = resources.displayMetrics
        // The stable density is the one the device reports by default, so a match means the
        // display size setting is unchanged and the layout's own dimensions are kept.
        if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_DEVICE_STABLE)
            return

        (findCachedView(ViewIds.root_layout) as LinearLayout).setPaddings(top = R.dimen.padding_8dp, bottom = R.dimen.padding_8dp)

        (findCachedView(ViewIds.warning_icon_image_view) as ImageView).setSize(R.dimen.width_register_waring_header_icon, R.dimen.height_register_waring_header_icon)

        val warningTextView = findCachedView(ViewIds.warning_text_view) as TextView
        warningTextView.setMargins(marginStart = R.dimen.margin_4dp)
        warningTextView.setFontSize(R.dimen.font_size_14dp)

        (findCachedView(ViewIds.image_view) as ImageView).setMargins(R.dimen.margin_20dp, R.dimen.margin_20dp, R.dimen.margin_20dp)
        val descTextView = findCachedView(ViewIds.desc_text_view) as TextView
        descTextView.setMargins(R.dimen.margin_20dp, R.dimen.margin_12dp, R.dimen.margin_20dp)
        descTextView.setFontSize(R.dimen.font_size_12dp)
        val serviceNoticeDetailTextView = findCachedView(ViewIds.service_notice_detail_text_view) as TextView
        serviceNoticeDetailTextView.setAllMargins(R.dimen.margin_20dp, R.dimen.margin_12dp, R.dimen.margin_20dp, R.dimen.margin_20dp)
        serviceNoticeDetailTextView.setAllPaddings(R.dimen.padding_12dp, R.dimen.padding_8dp, R.dimen.padding_12dp, R.dimen.padding_8dp)
        serviceNoticeDetailTextView.setFontSize(R.dimen.font_size_12dp)

        val toTopContainer = findCachedView(ViewIds.to_top_container) as LinearLayout
        toTopContainer.setMargins(R.dimen.margin_16dp, R.dimen.margin_16dp, R.dimen.margin_16dp)
        toTopContainer.setPaddings(start = R.dimen.min_horizontal_padding_button, end = R.dimen.min_horizontal_padding_button)
        toTopContainer.setLayoutSize(height = R.dimen.height_large_button)
        (findCachedView(ViewIds.to_top_text_view) as TextView).setFontSize(R.dimen.font_size_14dp)
        (findCachedView(ViewIds.to_top_desc_text_view) as TextView).setFontSize(R.dimen.font_size_12dp)

        val toHomeTextView = findCachedView(ViewIds.to_home_text_view) as TextView
        toHomeTextView.setAllMargins(R.dimen.margin_16dp, R.dimen.margin_20dp, R.dimen.margin_16dp, R.dimen.margin_20dp)
        toHomeTextView.setPaddings(start = R.dimen.min_horizontal_padding_button, end = R.dimen.min_horizontal_padding_button)
        toHomeTextView.setFontSize(R.dimen.font_size_16dp)
        toHomeTextView.setLayoutSize(height = R.dimen.height_large_button)

        val closeTextView = findCachedView(ViewIds.close_text_view) as TextView
        closeTextView.setMargins(marginTop = R.dimen.margin_20dp)
        closeTextView.setFontSize(R.dimen.font_size_14dp)
    }

    private fun onNoopClick(v: View) {
    }

    private fun onCloseClick(v: View) {
        // Every action handler ends by dismissing the dialog after its view model call.
        dismiss()
    }

    private fun onLinkClicked(v: TextView, uri: Uri) {
        homeViewModel.getWhatWesterIdPage()
        dismiss()
    }

    private fun onTopClick(v: View) {
        topViewModel.westerLoginPage()
        dismiss()
    }

    private fun onHomeClick(v: View) {
        homeViewModel.getOfflineCardRankInfo()
        dismiss()
    }

    // すべてのビューのレイアウトが完了した後に action を実行する
    private fun waitForLayout(views: Array<View>, action: () -> Unit) {
        // All the listeners share this counter, so the action waits until every view has reported
        // a layout with a positive size.
        var completeCount = 0
        for (view in views) {
            val viewTreeObserver = view.viewTreeObserver

            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Layout passes that still give a zero width or height are ignored, and the
                    // listener stays registered for the next pass.
                    if (view.measuredWidth <= 0 || view.measuredHeight <= 0)
                        return

                    // Each listener removes itself after its first sized layout, so each view adds
                    // to the counter only once. For three views, the action runs on the third such
                    // callback. If any view never gets a non-zero size, the action never runs.
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    completeCount++

                    if (completeCount < views.size)
                        return

                    action.invoke()
                }
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The views are found on the freshly inflated view rather than through findCachedView. The
        // fragment's own view is not set until this method returns.
        return inflater.inflate(R.layout.dialog_register_waring_detail, container, false).also { view ->
            val dialogBackground = view.findViewById<View>(R.id.dialog_background)
            val scrollContainer = view.findViewById<View>(R.id.scroll_container)
            val closeContainer = view.findViewById<View>(R.id.close_container)

            // 背景がコンテンツより高い場合はコンテンツの高さに合わせる
            waitForLayout(arrayOf(dialogBackground, scrollContainer, closeContainer)) {
                // The background is shrunk to the combined content height but never enlarged. For
                // example, a background of 900px with a 600px scroll area and a 120px close area
                // becomes 720px.
                if (dialogBackground.measuredHeight > scrollContainer.measuredHeight + closeContainer.measuredHeight) {
                    dialogBackground.layoutParams = dialogBackground.layoutParams.apply {
                        height = scrollContainer.measuredHeight + closeContainer.measuredHeight
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true

        // Both view models come from the activity, and they must be set before bindViews so that
        // the click handlers can use them.
        topViewModel = TopViewModel.obtain(requireActivity())
        homeViewModel = HomeViewModel.getInstanceFromActivity(requireActivity())

        bindViews()
    }

    override fun clearViews() {
        // Called from onDestroyView, so that after a recreated view the lookups find the new
        // views.
        viewCache.clear()
    }
}
