/*
 * Lets the user choose which originator is the top one and toggle favorites. The optional kgCd
 * narrows the list and can pick the top one without showing anything. The dialog observes two
 * streams from a HomeScreenSettingViewModel obtained for the host activity. Each
 * originatorListData value either auto-selects and dismisses, or fills the top panel and the list.
 * Choosing a list item calls updateTopOriginator, and the dialog clears that value and dismisses
 * when topOriginatorData next emits.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.OriginatorAdapter
import app.analytics.AnalyticsLogger
import app.analytics.FragmentArgumentDelegate
import app.viewmodel.HomeScreenSettingViewModel
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.OriginatorList
import jp.co.selvibex.wespo.view.AspectDesignationImageView

class HomeScreenSettingDialog : BaseDialogFragment() {

    companion object Factory {
        /**
         * kgCd is optional. When it is null, the dialog never auto-selects and the full list is
         * shown.
         */
        fun newInstance(kgCd: String? = null): HomeScreenSettingDialog {
            return HomeScreenSettingDialog().apply {
                arguments = Bundle().apply {
                    putString("kgCd", kgCd)
                }
            }
        }
    }

    private val kgCd: String? by FragmentArgumentDelegate<String>()

    /**
     * Assigned in observeViewModel. The adapter listener reads it when a row is tapped.
     */
    private lateinit var viewModel: HomeScreenSettingViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_home_screen_setting, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses and outside taps cannot close the dialog. It closes only through the close
        // button, a selection, or auto-selection.
        isCancelable = false

        setupListeners()
        observeViewModel()
    }

    private fun setupListeners() {
        // クローズボタン
        requireView().findViewById<TextView>(ViewIds.actionButton).setOnClickListener { view: View ->
            onCloseClicked(view)
        }

        // スクロール
        requireView().findViewById<NestedScrollView>(ViewIds.scrollView).setOnScrollChangeListener(View.OnScrollChangeListener { _, _, scrollY, _, _ ->
            onScrollChanged(scrollY)
        })

        // The top image keeps a 100:28 width-to-height ratio.
        requireView().findViewById<AspectDesignationImageView>(ViewIds.topOriginatorImage).setAspectRatio(100, 28)
    }

    private fun onCloseClicked(view: View) {
        AnalyticsLogger.trackHomeSettingDialogClose()
        dismiss()
    }

    private fun onScrollChanged(scrollY: Int) {
        // The divider is hidden only at scroll position 0. Any offset, even 1px, shows it.
        requireView().findViewById<View>(ViewIds.scrollDivider).visibility = if (scrollY == 0) View.GONE else View.VISIBLE
    }

    private fun observeViewModel() {
        // The view model comes from the activity, so the topOriginatorData that triggers the
        // dismiss is read from the same instance that updateTopOriginator is called on.
        HomeScreenSettingViewModel.obtain(requireActivity()).also { viewModel ->
            viewModel.originatorListData.observe(viewLifecycleOwner) { originatorList: OriginatorList? ->
                originatorList ?: return@observe
                // 設定済みのトップを検索
                var topOriginator = originatorList.originatorList.find {
                    // The first entry flagged as top wins when several are flagged.
                    it.isTopOriginator
                }

                // kgCdで渡された発車標が一つのみの場合はそれをトップに設定
                if (topOriginator == null && kgCd != null) {
                    // With exactly one match, that originator becomes the top one and the dialog
                    // closes. With zero matches, it just closes. With two or more, for example
                    // three, it falls through and shows those three to choose from.
                    originatorList.originatorList.filter {
                        it.kgCd == kgCd
                    }.also { filteredList ->
                        if (filteredList.size <= 1) {
                            filteredList.getOrNull(0)?.let {
                                viewModel.updateTopOriginator(it)
                            }
                            // The return skips filling the views, since the dialog is already
                            // being dismissed.
                            dismiss()
                            return@observe
                        }
                    }
                }

                showTopOriginator(originatorList.originatorList)

                populateOriginators(originatorList.originatorList)
            }

            viewModel.topOriginatorData.observe(viewLifecycleOwner) { originator: OriginatorList.Originator? ->
                originator ?: return@observe

                // The emitted value is cleared before dismissing, and null values are ignored
                // above.
                viewModel.clearTopOriginator()

                dismiss()
            }

            this.viewModel = viewModel
        }
    }

    private fun showTopOriginator(originatorList: List<OriginatorList.Originator>) {
        // Nothing happens when no entry is flagged. The panel then keeps its layout defaults and
        // the button label is not switched to the change label.
        originatorList.firstOrNull { it.isTopOriginator }?.also { originator ->
            // イメージ
            Picasso.get().load(originator.selectedImagePath)
                .into(requireView().findViewById<AspectDesignationImageView>(ViewIds.topOriginatorImage))

            // タイトル
            requireView().findViewById<TextView>(ViewIds.topOriginatorNameText).text = originator.originatorName

            // 表示
            requireView().findViewById<LinearLayout>(ViewIds.topOriginatorLayout).visibility = View.VISIBLE

            // ボタン
            requireView().findViewById<TextView>(ViewIds.settingLabelText).text = getString(R.string.home_screen_setting_change_label)
        }
    }

    private fun populateOriginators(originatorList: List<OriginatorList.Originator>) {
        // This decides both the close button and the adapter's configured mode. The two stay in
        // step because both use the same list that was passed in.
        val hasTopOriginator = originatorList.firstOrNull { it.isTopOriginator } != null

        if (hasTopOriginator) {
            // The close button is only made visible here when a top already exists, and nothing
            // here shows it otherwise.
            requireView().findViewById<TextView>(ViewIds.actionButton).visibility = View.VISIBLE
        }

        // The rows are filtered by kgCd, matching the auto-select check above. A null kgCd lists
        // every originator.
        requireView().findViewById<RecyclerView>(ViewIds.originatorRecyclerView).also { recyclerView ->
            val adapter = OriginatorAdapter(
                items = kgCd?.let { kgCd ->
                    originatorList.filter { it.kgCd == kgCd }
                } ?: originatorList,
                configured = hasTopOriginator
            ).apply {
                listener = object : OriginatorAdapter.OriginatorListener {
                    override fun onSettingClick(item: OriginatorList.Originator) {
                        // Logs true when this choice is the first top setting and false when it
                        // replaces an existing one.
                        AnalyticsLogger.trackHomeSettingDialogHomeUpdate(!hasTopOriginator)

                        viewModel.updateTopOriginator(item)

                    }

                    override fun onFavoriteChanged(originatorId: Int, isFavorite: Boolean) {
                        // お気に入り切り替えイベント
                        AnalyticsLogger.trackHomeSettingDialogFavoriteUpdate(isFavorite)

                        // Favorite changes go straight to the view model. The dialog stays open
                        // and is not redrawn here.
                        viewModel.updateFavoriteOriginator(originatorId, isFavorite)
                    }
                }
            }

            recyclerView.isFocusable = false

            // 再描画
            adapter.notifyDataSetChanged()

            recyclerView.adapter = adapter
        }
    }

}
