/*
 * Shows a dialog that displays a store number and a coupon number and lets the user use or close
 * the coupon. newInstance packs the store number, trigger type, optional coupon id with its
 * CouponInfo, and optional push coupon id into the arguments, under keys that match the delegated
 * property names. onViewCreated runs setupViewModel before setupContent, so couponViewModel is set
 * before the use button's handler can run. The coupon number comes either straight from the
 * arguments or later from a LiveData pair, and that pair also replaces couponId. Views are looked
 * up through findCachedView, whose cache is emptied in onDestroyView.
 */
package app.dialog

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.AnalyticsLogger
import app.analytics.FragmentArgumentDelegate
import app.util.ViewUtils
import app.viewmodel.CouponListViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.CouponInfo
import jp.co.selvibex.wespo.model.data.ReadTriggerType
import jp.co.selvibex.wespo.view.CouponNumberView
import jp.co.selvibex.wespo.view.StoreNumberView

/**
 * クーポン利用ダイアログクラス
 * クーポン利用ダイアログを表示する。
 */
class CouponUseDialog : BaseDialogFragment() {

    /** 店舗番号 */
    private val storeNumber: String? by FragmentArgumentDelegate()

    /** データリード種類 */
    private val triggerType: ReadTriggerType by FragmentArgumentDelegate()

    /** クーポンID */
    private var couponId: Int? by FragmentArgumentDelegate()

    /** クーポン情報 */
    private val sharedCouponInfo: CouponInfo? by FragmentArgumentDelegate()

    /** プッシュクーポンID */
    private val pushCouponId: Int? by FragmentArgumentDelegate()

    /**
     * Set at the end of setupViewModel; only the use button's click handler reads it, and that
     * handler exists only after onViewCreated has run.
     */
    private lateinit var couponViewModel: CouponListViewModel

    /**
     * View cache keyed by view id. findCachedView fills it lazily, and its entries belong to the
     * current view hierarchy only.
     */
    val cachedViews = mutableMapOf<Int, View>()

    companion object {

        /**
         * CouponUseDialog のインスタンスを作成
         * @param storeNumber 店舗番号
         * @param triggerType データリード種類
         * @param couponId クーポンIDのペア
         * @param pushCouponId プッシュクーポンID
         * @return CouponUseDialog の新しいインスタンス
         */
        fun newInstance(
            storeNumber: String?,
            triggerType: ReadTriggerType,
            couponId: Pair<Int, CouponInfo>?,
            pushCouponId: Int?
        ): CouponUseDialog {
            val fragment = CouponUseDialog()
            // The coupon id and its CouponInfo are stored together or not at all, so
            // sharedCouponInfo is present only when couponId is. A null pushCouponId leaves its
            // key out of the bundle entirely.
            val args = Bundle().apply {
                putString("storeNumber", storeNumber)
                putSerializable("triggerType", triggerType)
                couponId?.let {
                    putInt("couponId", it.first)
                    putSerializable("sharedCouponInfo", it.second)
                }
                pushCouponId?.let {
                    putInt("pushCouponId", it)
                }
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * ダイアログの UI 要素のサイズを構成します。
     */
    private fun applyDimensions() {
        // 表示密度が端末標準と同じ場合は何もしない
        val displayMetrics = resources.displayMetrics
        // Example: after the user enlarges the display size, densityDpi no longer equals the
        // stable device density, and the dimension resources below replace the layout's own sizes.
        // Every id used here must exist in dialog_coupon_use, because a null lookup makes its cast
        // throw.
        if (displayMetrics.densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {

            // 根要素のレイアウトのパディングを設定
            ViewUtils.setPadding(
                view = findCachedView(ViewIds.contentLayout) as ConstraintLayout,
                start = R.dimen.margin_32dp,
                top = R.dimen.margin_32dp,
                end = R.dimen.margin_32dp,
                bottom = R.dimen.margin_32dp
            )

            // タイトルテキストのマージンとフォントサイズを設定
            ViewUtils.setMargins(
                view = findCachedView(ViewIds.titleText) as TextView,
                start = R.dimen.margin_16dp,
                top = R.dimen.margin_16dp,
                end = R.dimen.margin_16dp
            )
            ViewUtils.setTextSize(
                view = findCachedView(ViewIds.titleText) as TextView,
                textSize = R.dimen.font_size_17dp
            )

            // 番号なし時のテキストと説明テキストのマージンとフォントサイズを設定
            ViewUtils.setMargins(
                view = findCachedView(ViewIds.emptyNumberText) as TextView,
                start = R.dimen.margin_16dp,
                top = R.dimen.margin_16dp,
                end = R.dimen.margin_16dp
            )
            ViewUtils.setTextSize(
                view = findCachedView(ViewIds.emptyNumberText) as TextView,
                textSize = R.dimen.font_size_14dp
            )
            ViewUtils.setMargins(
                view = findCachedView(ViewIds.descriptionText) as TextView,
                top = R.dimen.margin_28dp
            )
            ViewUtils.setTextSize(
                view = findCachedView(ViewIds.descriptionText) as TextView,
                textSize = R.dimen.font_size_14dp
            )

            // クーポン番号ビューのマージンを設定
            ViewUtils.setMargins(
                view = findCachedView(ViewIds.couponNumberView) as CouponNumberView,
                start = R.dimen.margin_16dp,
                top = R.dimen.margin_12dp,
                end = R.dimen.margin_16dp
            )

            // 店舗番号ビューのマージンを設定
            ViewUtils.setMargins(
                view = findCachedView(ViewIds.storeNumberView) as StoreNumberView,
                start = R.dimen.margin_16dp,
                top = R.dimen.margin_12dp,
                end = R.dimen.margin_16dp
            )

            // ボタンレイアウトのマージンを設定
            ViewUtils.setMargins(
                view = findCachedView(ViewIds.buttonLayout) as LinearLayout,
                top = R.dimen.margin_30dp,
                end = R.dimen.margin_16dp,
                bottom = R.dimen.margin_18dp
            )

            // 使用ボタン設定
            ViewUtils.setMargins(
                view = findCachedView(ViewIds.useButton) as TextView,
                start = R.dimen.margin_8dp
            )

            // The use and close buttons get the same minimum width, horizontal padding, text size
            // and height resources, so both buttons end up the same size.
            ViewUtils.setMinWidth(
                view = findCachedView(ViewIds.useButton) as TextView,
                minWidth = R.dimen.min_width_small_button
            )

            ViewUtils.setOptionalPadding(
                view = findCachedView(ViewIds.useButton) as TextView,
                start = R.dimen.min_horizontal_padding_button,
                end = R.dimen.min_horizontal_padding_button
            )

            ViewUtils.setTextSize(
                view = findCachedView(ViewIds.useButton) as TextView,
                textSize = R.dimen.font_size_14dp
            )

            ViewUtils.setLayoutSize(
                view = findCachedView(ViewIds.useButton) as TextView,
                height = R.dimen.height_small_button
            )

            // 閉じるボタン設定
            ViewUtils.setMinWidth(
                view = findCachedView(ViewIds.closeButton) as TextView,
                minWidth = R.dimen.min_width_small_button
            )
            ViewUtils.setOptionalPadding(
                view = findCachedView(ViewIds.closeButton) as TextView,
                start = R.dimen.min_horizontal_padding_button,
                end = R.dimen.min_horizontal_padding_button
            )
            ViewUtils.setTextSize(
                view = findCachedView(ViewIds.closeButton) as TextView,
                textSize = R.dimen.font_size_14dp
            )
            ViewUtils.setLayoutSize(
                view = findCachedView(ViewIds.closeButton) as TextView,
                height = R.dimen.height_small_button
            )
        }
    }

    /**
     * 表示を設定します。
     */
    private fun setupContent() {

        // 各要素のサイズを設定する
        applyDimensions()

        // 店舗番号の表示
        storeNumber?.let {
            // 店舗番号を設定
            (findCachedView(ViewIds.storeNumberView) as StoreNumberView).setStoreNumber(it)
            (findCachedView(ViewIds.emptyNumberText) as TextView).visibility = View.GONE
        }

        // Together with the let block above, this leaves exactly one of storeNumberView and
        // emptyNumberText visible. updateCouponNumber relies on that state when the coupon number
        // is empty.
        if (storeNumber == null) {
            // 店舗番号がない場合は非表示にする
            (findCachedView(ViewIds.storeNumberView) as StoreNumberView).visibility = View.GONE
            (findCachedView(ViewIds.emptyNumberText) as TextView).visibility = View.VISIBLE
        }

        // 閉じるボタン
        (findCachedView(ViewIds.closeButton) as TextView).setOnClickListener {
            // couponId is still null if no coupon pair has been received. In that case the dialog
            // closes without logging anything.
            couponId?.let {
                AnalyticsLogger.updateRewardUseAsync(it, AnalyticsLogger.RewardUseAction.Close)
            }
            dismiss()
        }

        // 使用ボタン
        (findCachedView(ViewIds.useButton) as TextView).setOnClickListener {
            // Without a coupon id the tap does nothing. Because the dialog is not cancelable, it
            // then stays open until the close button is tapped. With an id, the use request
            // receives triggerType and storeNumber, the use is logged, and the dialog closes.
            couponId?.let {
                couponViewModel.requestUseCoupon(it, triggerType, storeNumber)
                AnalyticsLogger.updateRewardUseAsync(it, AnalyticsLogger.RewardUseAction.Use)
                dismiss()
            }
        }
    }

    /**
     * ViewModelの設定と各種LiveDataのオブザーバー設定
     */
    private fun setupViewModel() {
        // ViewModelのインスタンスを取得
        val viewModel = CouponListViewModel.getInstance(requireActivity())

        // This observer is registered only when the arguments carried no complete coupon pair and
        // no push coupon id. LiveData delivers values only once the owner is at least started, so
        // these callbacks run after setupContent has set the store number visibility.
        if ((couponId == null || sharedCouponInfo == null) && pushCouponId == null) {
            viewModel.couponInfoPair.observe(this) { info ->
                info?.let { (id, couponInfo) ->
                    couponId = id
                    updateCouponNumber(couponInfo.couponNo)
                }
            }
        }

        // At most one of the two observers is registered, because the first one requires
        // pushCouponId to be null and this one requires it to be set. In either case the delivered
        // id replaces couponId, which the button handlers read at click time.
        if (pushCouponId != null) {
            viewModel.pushCouponInfoPair.observe(this) { info ->
                info?.let { (id, couponInfo) ->
                    couponId = id
                    updateCouponNumber(couponInfo.couponNo)
                }
            }
        }

        couponViewModel = viewModel
    }

    /**
     * クーポン番号の表示を更新
     */
    private fun updateCouponNumber(couponNo: String?) {
        // A null or empty number hides the coupon view. If no store number is shown either, the
        // whole info layout is hidden and emptyNumberText is shown instead. Example: a null
        // storeNumber with couponNo "" leaves only the empty text; a set storeNumber with a null
        // couponNo leaves just the store number.
        if (couponNo.isNullOrEmpty()) {
            (findCachedView(ViewIds.couponNumberView) as CouponNumberView).visibility = View.GONE
            if((findCachedView(ViewIds.storeNumberView) as StoreNumberView).visibility != View.VISIBLE) {
                (findCachedView(ViewIds.couponInfoLayout) as ConstraintLayout).visibility = View.GONE
                (findCachedView(ViewIds.emptyNumberText) as TextView).visibility = View.VISIBLE
            }
        } else {
            (findCachedView(ViewIds.couponNumberView) as CouponNumberView).setCouponNumber(couponNo)
            (findCachedView(ViewIds.emptyNumberText) as TextView).visibility = View.GONE
        }
    }

    /**
     * CouponUseDialog のカスタム レイアウト ビューを作成します。
     * @param inflater レイアウトをインフレートするための LayoutInflater オブジェクト
     * @param container レイアウトがアタッチされる親ビュー
     * @param savedInstanceState 保存されたインスタンスの状態のバンドル
     * @return CouponUseDialog のカスタム レイアウト ビュー
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_coupon_use, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 勝手に消えないように設定
        isCancelable = false

        // viewModelの設定
        setupViewModel()

        // 表示の設定
        setupContent()

        // 受け取ったクーポン番号を設定
        val info = sharedCouponInfo
        // Shows a coupon that arrived through newInstance. The observers can only change couponId
        // after the fragment starts, so at this point it still holds the argument value.
        if ( couponId != null && info != null) {
            updateCouponNumber(info.couponNo)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // ビューのキャッシュをクリア
        clearViews()
    }

    /**
     * Called from onDestroyView so views from a destroyed hierarchy are never handed out after a
     * new view is created.
     */
    override fun clearViews() {
        cachedViews.clear()
    }

    fun findCachedView(id: Int): View? {
        // The non-local return leaves findCachedView before getOrPut stores anything. A missing
        // hierarchy or id therefore yields null and is looked up again on the next call, instead
        // of being cached as absent. Fragment.view is null before onCreateView returns and after
        // onDestroyView.
        return cachedViews.getOrPut(id) { view?.findViewById(id) ?: return null }
    }
}
