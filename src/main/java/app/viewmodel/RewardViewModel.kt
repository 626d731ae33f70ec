/*
 * Holds the state shared by the reward screens: exchanging rewards for coins, using retained
 * rewards by store code or QR code, the retained and ribbon histories, and a stack of visited
 * pages. Each request method launches a coroutine that publishes Loading, then Success or
 * LoadFailure, to both the inherited loadState and requestState paired with its RequestType, and
 * only then writes its result LiveData. Exchanging needs a fixed order: load the list and detail,
 * settle the dummy user flag, call updateExchangeEnabled to obtain a temporary key, then call
 * requestExchangeReward, which uses that key once. Using a retained reward needs
 * fetchRetainedRewardDetail first, since the check, use and QR calls all read the loaded detail.
 * dispatchRequest repeats a request by repository code, taking stored ids from RequestType.value.
 */
package app.viewmodel

import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import app.analytics.CouponError
import app.analytics.GachaAction
import app.analytics.MembershipType
import app.analytics.ProductStatus
import app.analytics.UsageStatus
import app.util.Logger
import app.repository.LocalRepository
import app.repository.RewardRepository
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.journeyapps.barcodescanner.BarcodeEncoder
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.activity.RewardRootActivity.PageType
import jp.co.selvibex.wespo.model.data.ExchangeRewardDetail
import jp.co.selvibex.wespo.model.data.ExchangeRewardList
import jp.co.selvibex.wespo.model.data.QrReadResult
import jp.co.selvibex.wespo.model.data.RetainedRewardDetail
import jp.co.selvibex.wespo.model.data.RetainedRewardHistoryList.RetainedRewardHistory
import jp.co.selvibex.wespo.model.data.RetainedRewardList.RetainedRewardItem
import jp.co.selvibex.wespo.model.data.RibbonHistory
import kotlinx.coroutines.launch
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.StreamResetException
import java.util.Date
import java.util.Stack

/**
 * ご褒美Activity画面用のViewModel
 */
class RewardViewModel : BaseViewModel() {

    // region companion

    companion object FACTORY {
        /**
         * インスタンス取得
         */
        fun create(owner: FragmentActivity): RewardViewModel {
            // ViewModelProviders.of scopes the instance to the activity's ViewModelStore, so every
            // fragment that passes the same activity shares one instance and its state.
            return ViewModelProviders.of(owner).get(RewardViewModel::class.java)
        }
    }

    // endregion

    // region types

    /**
     * リクエストタイプ
     */
    enum class RequestType(var value: Any? = null) {
        /**
         * ダミーユーザー判定
         */
        IsDummyUser(),

        /**
         * 交換可能一覧
         */
        ExchangeRewardList(),

        /**
         * 交換ご褒美詳細
         */
        ExchangeRewardDetail(),

        /**
         * 交換一時利用券発行
         */
        ExchangeRewardTempKey(),

        /**
         * 交換
         */
        ExchangeReward(),

        /**
         * リボン保有一覧
         */
        RetainedRewardList(),

        /**
         * リボン保有詳細
         */
        RetainedRewardDetail(),

        /**
         * リボン保有項目利用可否
         */
        RetainedRewardCheckUsable(),

        /**
         * リボン保有項目使用
         */
        RetainedRewardUse(),

        /**
         * リボン保有履歴
         */
        RetainedHistory(),

        /**
         * リボン履歴一覧の月選択範囲
         */
        EarliestYearMonthInRibbonHistory(),

        /**
         * リボン履歴
         */
        RibbonHistory(),

        /**
         * QRコード
         */
        GetQrCode(),

        /**
         * QR読み取り結果
         */
        GetQrResult(),
    }

    /**
     * 並び替え
     */
    enum class RetainedSortOrder(val stringResId: Int) {
        /**
         * 獲得順
         */
        Acquisition(R.string.reward_retained_order_by_acquisition),

        /**
         * 期限順
         */
        Deadline(R.string.reward_retained_order_by_deadline),
    }

    // endregion

    // region repositories

    private val userRepository = LocalRepository()
    /**
     * Both repositories are created per ViewModel instance; clearRepository forwards to
     * rewardRepository.clear().
     */
    private val rewardRepository = RewardRepository()

    // endregion

    // region data sources

    /**
     * リクエスト状況
     */
    private val requestStateSource = MutableLiveData<Pair<RequestType, LoadState>>()
    /**
     * Pairing the state with its RequestType lets an observer tell which of the calls changed;
     * clearRequestState sets it to null, so observers have to accept null.
     */
    val requestState: LiveData<Pair<RequestType, LoadState>> = requestStateSource

    /**
     * 画面タイプイベント
     */
    private val pageTypeSource = MutableLiveData<PageType>()
    /**
     * Set directly by pushPage with the pushed page, separate from pageType, which follows the top
     * of the stack; clearPageType nulls only this one.
     */
    val pageTypeLive: LiveData<PageType> = pageTypeSource

    /**
     * 画面ヒストリー
     */
    private val pageStackSource = MutableLiveData<Stack<PageType>>()

    /**
     * 画面タイプ
     */
    private val pageTypeEvent = MediatorLiveData<PageType>().also {
        // Stack extends Vector, so last() is the most recently pushed page, the same element pop()
        // removes, and pageType always shows the top of the history.
        it.addSource(pageStackSource) { stack ->
            it.value = stack.last()
        }
    }
    val pageType: LiveData<PageType> = pageTypeEvent

    /**
     * リフレッシュイベント
     */
    private val refreshEventSource = MutableLiveData<Unit>()
    val refreshEvent: LiveData<Unit> = refreshEventSource

    /**
     * ダミーユーザーフラグ
     */
    private val isDummyUserSource = MutableLiveData<Boolean>()
    val isDummyUser: LiveData<Boolean> = isDummyUserSource

    /**
     * ダイアログ表示イベント（交換が不可の場合）
     */
    private val exchangeDialogSource = MutableLiveData(false)
    /**
     * Becomes true when updateExchangeEnabled finds the user is a dummy or not yet known to be
     * otherwise; resetExchangeDialog sets it back to false.
     */
    val exchangeDialog: LiveData<Boolean> = exchangeDialogSource

    /**
     * 交換前チェック用フラグ
     */
    private val exchangeCoinCheckSource = MutableLiveData(false)
    /**
     * Only markDummyUser writes this flag, and it only ever sets true; nothing in this class reads
     * or clears it.
     */
    val exchangeCoinCheck: LiveData<Boolean> = exchangeCoinCheckSource

    /**
     * 交換可能なご褒美一覧
     */
    private val exchangeRewardListSource = MutableLiveData<ExchangeRewardList>()
    val exchangeRewardList: LiveData<ExchangeRewardList> = exchangeRewardListSource

    /**
     * 交換ご褒美詳細
     */
    private val exchangeRewardDetailSource = MutableLiveData<ExchangeRewardDetail>()
    val exchangeRewardDetail: LiveData<ExchangeRewardDetail> = exchangeRewardDetailSource

    /**
     * 交換一時利用券
     */
    private val exchangeTempKey = MutableLiveData<String>()

    /**
     * 交換できるかどうか
     */
    private val exchangeEnabledSource = MutableLiveData(false)
    /**
     * Becomes true only when a temporary key has been issued; a failed key request and both
     * blocking checks in updateExchangeEnabled set it to false.
     */
    val exchangeEnabled: LiveData<Boolean> = exchangeEnabledSource

    /**
     * 最後に交換したご褒美のID
     */
    private val exchangeRewardIdSource = MutableLiveData<Int>()
    /**
     * Written after a successful exchange with the id of the exchanged reward from the current
     * detail.
     */
    val exchangeRewardId: LiveData<Int> = exchangeRewardIdSource

    /**
     * 項目の並び順
     */
    private val mRetainedSortOrderBy = MutableLiveData(RetainedSortOrder.Deadline)
    /**
     * Starts as Deadline; selectOrder takes a non-null order, so the fallback in
     * fetchRetainedRewardList never replaces it.
     */
    val order: LiveData<RetainedSortOrder> = mRetainedSortOrderBy

    // 保有ご褒美一覧
    private val retainedRewardListSource = MediatorLiveData<List<RetainedRewardItem>>().also {
        // When the order changes, the list already held is re-sorted and republished; before the
        // first fetch the mediator holds no list and the callback does nothing.
        it.addSource(order) { sortOrder ->
            if (sortOrder == null) return@addSource
            val list = it.value ?: return@addSource
            it.value = sortRetainedRewards(list, sortOrder)
        }
    }
    val retainedRewardItems: LiveData<List<RetainedRewardItem>> = retainedRewardListSource

    // 選択したリボン保有ご褒美詳細
    private val retainedRewardDetailSource = MutableLiveData<RetainedRewardDetail>()
    val retainedRewardDetail: LiveData<RetainedRewardDetail> = retainedRewardDetailSource

    // 店舗コード
    private val storeCodeSource = MutableLiveData("")
    /**
     * Starts as an empty string and is reset to one rather than to null; setStoreCode also maps
     * null to an empty string.
     */
    val storeCode: LiveData<String> = storeCodeSource

    // 店舗コードリセット
    private val storeCodeResetSource = MutableLiveData<Unit>()
    /**
     * Emits only from resetStoreCode; the success path of requestRetainedRewardUse empties
     * storeCode without emitting here.
     */
    val storeCodeReset: LiveData<Unit> = storeCodeResetSource

    // 利用ボタンを操作可能にするかどうか
    private val useButtonEnabledSource = MediatorLiveData<Boolean>().also {
        // Both sources recompute the flag, each reading the other's current value. Example: a
        // detail with status BeforeUse that requires a store code gives false while the code is
        // empty, then true once setStoreCode("1234") runs.
        it.addSource(retainedRewardDetailSource) { detail ->
            it.value = isRetainedRewardUsable(detail, storeCodeSource.value)
        }
        it.addSource(storeCodeSource) { code ->
            it.value = isRetainedRewardUsable(retainedRewardDetailSource.value, code)
        }
    }
    val useButtonEnabled: LiveData<Boolean> = useButtonEnabledSource

    // 利用イベント
    private val retainedUsableSource = MutableLiveData<Unit>()
    /**
     * Fires when the usability check says the reward can be used; otherwise dialogType receives
     * the error type.
     */
    val retainedUsableEvent: LiveData<Unit> = retainedUsableSource

    // ダイアログタイプ
    private val dialogTypeSource = MutableLiveData<CouponError>()
    val dialogType: LiveData<CouponError> = dialogTypeSource

    // 利用したご褒美の通知
    private val rewardUseSource = MutableLiveData<Pair<Int, GachaAction>>()
    /**
     * After a normal use the first element is the detail's rewardId, but after a QR read it is the
     * retainedRewardId; the second element is the reward's GachaAction.
     */
    val rewardUse: LiveData<Pair<Int, GachaAction>> = rewardUseSource

    // リボン保有履歴一覧
    private val retainedHistorySource = MutableLiveData<List<RetainedRewardHistory>>()
    val retainedHistories: LiveData<List<RetainedRewardHistory>> = retainedHistorySource

    // リボン履歴の最も古い年月
    private val ribbonMonthSource = MutableLiveData<Date>()
    /**
     * Falls back to the current date when the repository returns no earliest month.
     */
    val ribbonMonth: LiveData<Date> = ribbonMonthSource

    // リボン履歴選択日
    private val selectedMonthSource = MutableLiveData(Date())
    /**
     * Starts at the creation time of the ViewModel, so getRibbonHistory has a month before any
     * selection.
     */
    val selectedMonth: LiveData<Date> = selectedMonthSource

    // リボン履歴ページ
    private val ribbonPageSource = MutableLiveData<Int>()
    /**
     * Null until selectMonth or incrementRibbonPage runs; getRibbonHistory treats null as page 1.
     */
    val ribbonPage: LiveData<Int> = ribbonPageSource

    // リボン履歴もっとみるの状態
    private val ribbonHasMoreSource = MutableLiveData<Boolean>()
    val ribbonHasMore: LiveData<Boolean> = ribbonHasMoreSource

    // リボン履歴一覧
    private val ribbonHistorySource = MutableLiveData<List<RibbonHistory.History>>()
    val ribbonHistories: LiveData<List<RibbonHistory.History>> = ribbonHistorySource

    // QRコード
    private val qrBitmapSource = MutableLiveData<Pair<String, Bitmap?>>()
    /**
     * Carries the manual URL with the encoded image; the image is null when encoding failed but
     * the request succeeded.
     */
    val qrBitmap: LiveData<Pair<String, Bitmap?>> = qrBitmapSource

    // QRコード読み取り結果
    private val qrReadSource = MutableLiveData<QrReadResult>()
    /**
     * Can hold null, either from the repository result or after clearQrState.
     */
    val qrReadResult: LiveData<QrReadResult> = qrReadSource

    // region events

    /**
     * 交換リクエストイベント
     */
    private val exchangeRequestEventSource = MutableLiveData<Unit>()
    /**
     * These Unit events are emitted only by the trigger methods and never cleared, so LiveData
     * redelivers the last one to an observer that becomes active later.
     */
    val exchangeRequestEvent: LiveData<Unit> = exchangeRequestEventSource

    /**
     * 交換リトライイベント
     */
    private val exchangeRetryEventSource = MutableLiveData<Unit>()
    val exchangeRetryEvent: LiveData<Unit> = exchangeRetryEventSource

    /**
     * ダミーユーザー再表示イベント
     */
    private val dummyAgainEventSource = MutableLiveData<Unit>()
    val dummyAgainEvent: LiveData<Unit> = dummyAgainEventSource

    /**
     * QR読み取りイベント
     */
    private val qrReadEventSource = MutableLiveData<Unit>()
    val qrReadEvent: LiveData<Unit> = qrReadEventSource

    // endregion

    // endregion

    // region public methods

    /**
     * ダミーユーザーの判定をする
     */
    fun fetchDummyUserState() = launch {
        // A failure here is not rethrown; it marks the user as a dummy below, so the exchange flow
        // stays blocked.
        val requestType = RequestType.IsDummyUser
        requestStateSource.value = Pair(requestType, LoadState.Loading)
        try {
            val userStatus = userRepository.getUserStatus()
            // Success is published before the status is classified, so an observer reacting to it
            // still sees the previous isDummyUser value.
            requestStateSource.value = Pair(requestType, LoadState.Success)

            // ダミーユーザー判定
            val membershipType = MembershipType.fromCode(userStatus)
            // Only the two dummy membership types count; any other code from
            // MembershipType.fromCode yields false.
            val state =
                membershipType == MembershipType.DummyId || membershipType == MembershipType.DummyIdRegisteredBirthday
            isDummyUserSource.value = state
        } catch (e: Throwable) {
            requestStateSource.value = Pair(requestType, LoadState.LoadFailure(e))
            Logger.logError(e)
            // Treating a failed lookup as a dummy makes updateExchangeEnabled show the dialog
            // rather than issue a key.
            isDummyUserSource.value = true
        }
    }

    /**
     * 交換可能ご褒美取得
     */
    fun getVelveVoList() = launch {
        val requestType = RequestType.ExchangeRewardList
        loadState.value = LoadState.Loading
        requestStateSource.value = Pair(requestType, LoadState.Loading)
        try {
            val result = rewardRepository.getExchangeRewardList()

            loadState.value = LoadState.Success
            requestStateSource.value = Pair(requestType, LoadState.Success)
            // Observers of requestState receive Success before the list is replaced, so one that
            // reads exchangeRewardList at that moment still sees the previous list.
            exchangeRewardListSource.value = result
        } catch (e: Throwable) {
            Logger.logError(e)

            loadState.value = LoadState.LoadFailure(e)
            requestStateSource.value = Pair(requestType, LoadState.LoadFailure(e))
        }
    }

    /**
     * 交換可能ご褒美詳細取得
     */
    fun getVelveVoDetail(rewardId: Int) = launch {
        val requestType = RequestType.ExchangeRewardDetail
        // Storing the id on the enum constant lets dispatchRequest repeat this fetch; an enum
        // constant is a single shared object, so each call overwrites the id for every instance.
        requestType.value = rewardId
        loadState.value = LoadState.Loading
        requestStateSource.value = Pair(requestType, LoadState.Loading)
        try {
            val result = rewardRepository.getExchangeRewardDetail(rewardId)

            loadState.value = LoadState.Success
            requestStateSource.value = Pair(requestType, LoadState.Success)
            exchangeRewardDetailSource.value = result
        } catch (e: Throwable) {
            Logger.logError(e)

            loadState.value = LoadState.LoadFailure(e)
            requestStateSource.value = Pair(requestType, LoadState.LoadFailure(e))
        }
    }

    /**
     * 交換一時利用券発行
     */
    private fun getVelveVoTemporaryKey() = launch {
        // Private: reached only through updateExchangeEnabled after its checks, or directly
        // through dispatchRequest.
        val requestType = RequestType.ExchangeRewardTempKey
        loadState.value = LoadState.Loading
        requestStateSource.value = Pair(requestType, LoadState.Loading)
        try {
            val result = rewardRepository.getExchangeTempKey()

            loadState.value = LoadState.Success
            requestStateSource.value = Pair(requestType, LoadState.Success)
            exchangeTempKey.value = result
            // The key stored above is what requestExchangeReward needs; without it that call
            // returns at its guard.
            exchangeEnabledSource.value = true
        } catch (e: Throwable) {
            Logger.logError(e)

            loadState.value = LoadState.LoadFailure(e)
            requestStateSource.value = Pair(requestType, LoadState.LoadFailure(e))
            // Failure drops any earlier key, so requestExchangeReward cannot run with a key from a
            // previous attempt.
            exchangeTempKey.value = null
            exchangeEnabledSource.value = false
        }
    }

    /**
     * ご褒美交換リクエスト
     */
    fun requestExchangeReward() = launch {
        // Returns without publishing any state when no detail or no key is held, so observers see
        // no Loading for that call.
        val rewardId = exchangeRewardDetailSource.value?.rewardId ?: return@launch
        val tempKey = exchangeTempKey.value ?: return@launch

        val requestType = RequestType.ExchangeReward
        loadState.value = LoadState.Loading
        requestStateSource.value = Pair(requestType, LoadState.Loading)

        try {
            rewardRepository.exchangeReward(rewardId, tempKey)

            loadState.value = LoadState.Success
            requestStateSource.value = Pair(requestType, LoadState.Success)
            // The key is used once; another exchange has to go through updateExchangeEnabled again
            // to get a new key.
            exchangeTempKey.value = null
            exchangeRewardIdSource.value = rewardId
        } catch (e: Throwable) {
            Logger.logError(e)

            loadState.value = LoadState.LoadFailure(e)
            // A failure here is reported under the ExchangeReward type.
            requestStateSource.value = Pair(requestType, LoadState.LoadFailure(e))
        }
    }

    /**
     * リボン保有ご褒美取得
     */
    fun fetchRetainedRewardList() = launch {
        val requestType = RequestType.RetainedRewardList
        loadState.value = LoadState.Loading
        requestStateSource.value = Pair(requestType, LoadState.Loading)
        try {
            val result = rewardRepository.getRetainedRewardList()

            loadState.value = LoadState.Success
            requestStateSource.value = Pair(requestType, LoadState.Success)

            // 選択中の並び順でソート
            val list = result.retainedRewardList
            val sortOrder = mRetainedSortOrderBy.value ?: RetainedSortOrder.Acquisition
            // Sorted before publishing, so retainedRewardItems never holds the unsorted server
            // order.
            retainedRewardListSource.value = sortRetainedRewards(list, sortOrder)
        } catch (e: Throwable) {
            Logger.logError(e)

            loadState.value = LoadState.LoadFailure(e)
            requestStateSource.value = Pair(requestType, LoadState.LoadFailure(e))
        }
    }

    /**
     * リボン保有ご褒美詳細取得
     */
    fun fetchRetainedRewardDetail(retainedRewardId: Int) = launch {
        val requestType = RequestType.RetainedRewardDetail
        // Stored so dispatchRequest can repeat the fetch with the same id; the value is shared
        // through the enum constant.
        requestType.value = retainedRewardId
        loadState.value = LoadState.Loading
        requestStateSource.value = Pair(requestType, LoadState.Loading)
        try {
            val result = rewardRepository.getRetainedRewardDetail(retainedRewardId)

            loadState.value = LoadState.Success
            requestStateSource.value = Pair(requestType, LoadState.Success)
            retainedRewardDetailSource.value = result
        } catch (e: Throwable) {
            Logger.logError(e)

            loadState.value = LoadState.LoadFailure(e)
            requestStateSource.value = Pair(requestType, LoadState.LoadFailure(e))
        }
    }

    /**
     * 保有ご褒美項目の利用可能かどうか判定
     */
    fun getIsRewardRetainedUsable() = launch {
        // Does nothing without a loaded detail; no state is published in that case.
        val detail = retainedRewardDetailSource.value ?: return@launch
        val rewardName = GachaAction.fromCode(detail.rewardType)

        // リアルガチャ
        if (rewardName == GachaAction.RealGacha) {
            getQrCode()
            return@launch
        }

        // 店舗コードは必須の場合のみ送る
        val storeCode = if (detail.isStoreCodeRequired) storeCodeSource.value else null
        // Only emptiness is checked here; the 1..10 length rule is in isRetainedRewardUsable,
        // which drives the use button.
        if (detail.isStoreCodeRequired && (storeCode == null || storeCode.isEmpty())) return@launch

        val requestType = RequestType.RetainedRewardCheckUsable
        loadState.value = LoadState.Loading
        requestStateSource.value = Pair(requestType, LoadState.Loading)

        try {
            val response = rewardRepository.checkRetainedRewardUsable(
                detail.retainedRewardId,
                storeCode
            )

            loadState.value = LoadState.Success
            requestStateSource.value = Pair(requestType, LoadState.Success)

            // The two outcomes go to different LiveData: usable fires retainedUsableEvent,
            // otherwise the server's dialog code is mapped through CouponError.fromCode.
            if (response.isRewardUsable) {
                retainedUsableSource.value = Unit
            } else {
                dialogTypeSource.value = CouponError.fromCode(response.dialogType)
            }
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.value = LoadState.LoadFailure(e)
            requestStateSource.value = Pair(requestType, LoadState.LoadFailure(e))
        }
    }

    /**
     * 保有ご褒美項目の使用リクエスト
     */
    fun requestRetainedRewardUse() = launch {
        // パラメータ判定
        val detail = retainedRewardDetailSource.value ?: return@launch
        // Read before the request so the notification can still name the type after the detail is
        // cleared below.
        val rewardName = GachaAction.fromCode(detail.rewardType)
        // 店舗コードは必須の場合のみ送る
        val storeCode = if (detail.isStoreCodeRequired) storeCodeSource.value else null
        if (detail.isStoreCodeRequired && (storeCode == null || storeCode.isEmpty())) return@launch

        val requestType = RequestType.RetainedRewardUse
        loadState.value = LoadState.Loading
        requestStateSource.value = Pair(requestType, LoadState.Loading)

        try {
            rewardRepository.useRetainedReward(detail.retainedRewardId, storeCode)

            loadState.value = LoadState.Success
            requestStateSource.value = Pair(requestType, LoadState.Success)

            // 成功時リセット
            retainedRewardDetailSource.value = null
            storeCodeSource.value = ""

            // 利用有無を通知
            rewardUseSource.value = Pair(detail.rewardId, rewardName)
        } catch (e: Throwable) {
            Logger.logError(e)
            loadState.value = LoadState.LoadFailure(e)
            requestStateSource.value = Pair(requestType, LoadState.LoadFailure(e))
        }
    }

    /**
     * 保有ご褒美の過去利用履歴
     */
    fun fetchRetainedHistories() = launch {
        val requestType = RequestType.RetainedHistory
        loadState.value = LoadState.Loading
        requestStateSource.value = Pair(requestType, LoadState.Loading)

        try {
            val result = rewardRepository.getRetainedHistories()

            loadState.value = LoadState.Success
            requestStateSource.value = Pair(requestType, LoadState.Success)

            // 取得完了後ソート
            val histories = result.retainedHistories
            // Histories are ordered newest acquisitionAt first.
            retainedHistorySource.value = histories.sortedByDescending { it.acquisitionAt }
        } catch (e: Throwable) {
            Logger.logError(e)

            loadState.value = LoadState.LoadFailure(e)
            requestStateSource.value = Pair(requestType, LoadState.LoadFailure(e))
        }
    }

    /**
     * リボン履歴の最も古い年月取得
     */
    fun fetchEarliestYearMonth() = launch {
        val requestType = RequestType.EarliestYearMonthInRibbonHistory
        loadState.value = LoadState.Loading
        requestStateSource.value = Pair(requestType, LoadState.Loading)

        try {
            val date = rewardRepository.getEarliestYearMonth()

            loadState.value = LoadState.Success
            requestStateSource.value = Pair(requestType, LoadState.Success)
            // A null date from the repository is replaced by the current date, so ribbonMonth is
            // never null after success.
            ribbonMonthSource.value = date ?: Date()
        } catch (e: Throwable) {
            Logger.logError(e)

            loadState.value = LoadState.LoadFailure(e)
            requestStateSource.value = Pair(requestType, LoadState.LoadFailure(e))
        }
    }

    /**
     * リボン履歴取得
     */
    fun getRibbonHistory() = launch {
        val request = selectedMonthSource.value ?: return@launch
        // Page numbers are 1-based; a null page means the first page.
        val page = ribbonPageSource.value ?: 1

        val requestType = RequestType.RibbonHistory
        loadState.value = LoadState.Loading
        requestStateSource.value = Pair(requestType, LoadState.Loading)

        try {
            val result = rewardRepository.getRibbonHistory(request, page)

            loadState.value = LoadState.Success
            requestStateSource.value = Pair(requestType, LoadState.Success)
            ribbonHasMoreSource.value = result.hasMore

            // Page 1 replaces the list and later pages append. Example: 20 items held, page 2
            // returns 20 more, and the list becomes 40 items.
            if (page == 1) {
                ribbonHistorySource.value = result.ribbonHistories
            } else {
                ribbonHistorySource.value =
                    (ribbonHistorySource.value ?: emptyList()) + result.ribbonHistories
            }
        } catch (e: Throwable) {
            Logger.logError(e)

            loadState.value = LoadState.LoadFailure(e)
            requestStateSource.value = Pair(requestType, LoadState.LoadFailure(e))
        }
    }

    /**
     * QRコード取得
     */
    fun getQrCode() = launch {
        val detail = retainedRewardDetailSource.value
        // Returns silently without a detail; getIsRewardRetainedUsable reaches here only after
        // that same check.
        val retainedId = detail?.retainedRewardId ?: return@launch

        val requestType = RequestType.GetQrCode
        loadState.value = LoadState.Loading
        requestStateSource.value = Pair(requestType, LoadState.Loading)

        try {
            val result = rewardRepository.getQrCode(retainedId)
            val bitmap = try {
                val barcodeEncoder = BarcodeEncoder()
                val qrCodeWidth = 500
                val qrCodeHeight = 500
                // A 500 by 500 pixel QR code with error correction level M, which per the QR
                // standard restores about 15 percent of damaged data.
                val hints = mapOf(EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M)
                barcodeEncoder.encodeBitmap(
                    result.qr,
                    BarcodeFormat.QR_CODE,
                    qrCodeWidth,
                    qrCodeHeight,
                    hints
                )
            } catch (e: Exception) {
                Logger.logError(e)
                null
            }

            loadState.value = LoadState.Success
            requestStateSource.value = Pair(requestType, LoadState.Success)
            qrBitmapSource.value = Pair(result.manualUrl, bitmap)
        } catch (e: Throwable) {
            Logger.logError(e)

            loadState.value = LoadState.LoadFailure(e)
            requestStateSource.value = Pair(requestType, LoadState.LoadFailure(e))
        }
    }

    /**
     * QR読み取り結果取得
     */
    fun getQrReadResult() = launch {
        val requestType = RequestType.GetQrResult
        val qrCodeId = retainedRewardDetailSource.value?.retainedRewardId
        // Unlike the other guards, a missing id is reported as a LoadFailure with
        // IllegalStateException, published without a preceding Loading.
        if (qrCodeId == null) {
            val state =
                LoadState.LoadFailure(IllegalStateException("not have retained reward id."))
            loadState.value = state
            requestStateSource.value = Pair(requestType, state)
            return@launch
        }
        loadState.value = LoadState.Loading
        requestStateSource.value = Pair(requestType, LoadState.Loading)

        try {
            val result = rewardRepository.getQrReadResult(qrCodeId)
            loadState.value = LoadState.Success
            requestStateSource.value = Pair(requestType, LoadState.Success)
            qrReadSource.value = result

            // Any status other than WaitToReading counts as finished and announces a RealGacha
            // use; a null result announces nothing.
            if (result != null && ProductStatus.fromCode(result.status) != ProductStatus.WaitToReading) {
                rewardUseSource.value = Pair(qrCodeId, GachaAction.RealGacha)
            }
        } catch (ce: StreamResetException) {
            // キャンセルされたケースは何もしない
            if (ce.errorCode == ErrorCode.CANCEL) {
                Logger.log("[API] QrReadResult is cancel.")
            } else {
                Logger.logError(ce)

                // A stream reset for any other reason is reported like any other failure.
                val state = LoadState.LoadFailure(ce)
                loadState.value = state
                requestStateSource.value = Pair(requestType, state)
            }
        } catch (e: Throwable) {
            Logger.logError(e)

            loadState.value = LoadState.LoadFailure(e)
            requestStateSource.value = Pair(requestType, LoadState.LoadFailure(e))
        }
    }

    /**
     * コードに対応するリクエストを実行する。対応するものがなければfalse
     */
    fun dispatchRequest(code: Int): Boolean {
        // Returns true for every mapped code even when nothing is launched; codes for the dummy
        // check, ribbon history and QR calls are not mapped and return false.
        return when (code) {
            RewardRepository.exchangeListCode -> {
                getVelveVoList()
                true
            }
            RewardRepository.exchangeDetailCode -> {
                // The id stored by the last getVelveVoDetail call; if none was ever stored,
                // nothing runs but true is still returned.
                val key = RequestType.ExchangeRewardDetail.value
                if (key is Int) getVelveVoDetail(key)
                true
            }
            RewardRepository.exchangeTempKeyCode -> {
                // Repeats the key request directly, without the dummy and balance checks in
                // updateExchangeEnabled.
                getVelveVoTemporaryKey()
                true
            }
            RewardRepository.exchangeCode -> {
                // Uses the currently held detail and key, so after a successful exchange, which
                // clears the key, this call does nothing.
                requestExchangeReward()
                true
            }
            RewardRepository.retainedListCode -> {
                fetchRetainedRewardList()
                true
            }
            RewardRepository.retainedDetailCode -> {
                val key = RequestType.RetainedRewardDetail.value
                // Same pattern as the exchange detail: the id from the last
                // fetchRetainedRewardDetail call, skipped if never set.
                if (key is Int) fetchRetainedRewardDetail(key)
                true
            }
            RewardRepository.retainedUsableCode -> {
                getIsRewardRetainedUsable()
                true
            }
            RewardRepository.retainedUseCode -> {
                requestRetainedRewardUse()
                true
            }
            RewardRepository.retainedHistoriesCode -> {
                fetchRetainedHistories()
                true
            }
            else -> false
        }
    }

    /**
     * リポジトリをクリア
     */
    fun clearRepository() {
        rewardRepository.clear()
    }

    /**
     * リクエスト状況をクリア
     */
    fun clearRequestState() {
        // Observers of requestState receive null after this and have to handle it.
        requestStateSource.value = null
    }

    /**
     * QR情報をクリア
     */
    fun clearQrState() {
        // Both QR values become null, so observers of either receive null.
        qrBitmapSource.value = null
        qrReadSource.value = null
    }

    // region event

    /**
     * 画面遷移イベントをクリア
     */
    fun clearPageType() {
        // Only pageTypeLive is cleared; the stack and pageType stay as they are.
        pageTypeSource.value = null
    }

    /**
     * 交換ご褒美詳細をクリア
     */
    fun clearExchangeRewardDetail() {
        // With no detail the balance check in updateExchangeEnabled compares against
        // Int.MAX_VALUE, so exchange stays disabled until a detail is loaded again.
        exchangeRewardDetailSource.value = null
    }

    /**
     * 店舗コードリセット
     */
    fun resetStoreCode() {
        storeCodeSource.value = ""
        // The code is emptied before the event fires, so an observer of storeCodeReset already
        // sees an empty storeCode.
        storeCodeResetSource.value = Unit
    }

    /**
     * 交換一時利用券クリア
     */
    fun clearExchangeTempKey() {
        // With no key, requestExchangeReward returns at its guard until a new key is issued.
        exchangeTempKey.value = null
    }

    /**
     * リボン保有ご褒美使用通知クリア
     */
    fun clearRewardUse() {
        // Observers of rewardUse receive null and have to ignore it.
        rewardUseSource.value = null
    }

    /**
     * 交換リトライイベントを発行
     */
    fun triggerExchangeRetry() {
        // Emits Unit on exchangeRetryEvent; nothing here runs the retry itself.
        exchangeRetryEventSource.value = Unit
    }

    /**
     * ダミーユーザー再表示イベントを発行
     */
    fun triggerDummyAgain() {
        // Emits Unit on dummyAgainEvent; the dummy check itself is not repeated here.
        dummyAgainEventSource.value = Unit
    }

    /**
     * 交換リクエストイベントを発行
     */
    fun triggerExchangeRequest() {
        // Emits Unit on exchangeRequestEvent; requestExchangeReward is not called from here.
        exchangeRequestEventSource.value = Unit
    }

    /**
     * 画面更新イベント
     */
    fun triggerRefresh() {
        // Emits Unit on refreshEvent; no data is reloaded by this method.
        refreshEventSource.value = Unit
    }

    /**
     * QR読み取りイベントトリガー
     */
    fun triggerQrRead() {
        // Emits Unit on qrReadEvent; getQrReadResult has to be called separately.
        qrReadEventSource.value = Unit
    }

    // endregion

    // region transitions event

    /**
     * 前の画面に戻る
     */
    fun popPage() {
        val stack = pageStackSource.value ?: return
        stack.pop()
        // The same Stack object is set again because mutating it does not notify observers;
        // reassigning makes pageType follow the new top.
        pageStackSource.value = stack
    }

    /**
     * 画面遷移
     */
    fun pushPage(pageType: PageType) {
        // pageTypeLive emits before the stack changes, so its observers run before pageType moves
        // to the new page.
        pageTypeSource.value = pageType

        val stack = pageStackSource.value
        if (stack != null) {
            stack.add(pageType)
            pageStackSource.value = stack
        } else {
            // The first push creates the stack, and popPage stays a no-op until then.
            pageStackSource.value = Stack<PageType>().also { it.add(pageType) }
        }
    }

    // endregion

    // region update

    /**
     * 交換前チェック用フラグを立てる
     */
    fun markDummyUser() {
        exchangeCoinCheckSource.value = true
    }

    /**
     * ダミーユーザーかチェックするまで、交換可能の判定ができない考慮で、
     * ダミーユーザーチェック完了まで、交換フローを止める
     */
    fun updateExchangeEnabled(isNotDummyUser: Boolean = true) {
        // ダミーユーザーの場合はダイアログ表示
        if (isNotDummyUser && isDummyUserSource.value != false) {
            // The check passes only when the flag is exactly false: before fetchDummyUserState
            // finishes the flag is null, so the dialog is shown and exchange stays disabled.
            exchangeDialogSource.value = true
            exchangeEnabledSource.value = false
            return
        }

        // CoinAmountがなるべく最大値を返すようにする、すなわち、なるべく残高判定で失敗する
        if (isNotDummyUser
            && (exchangeRewardListSource.value?.availableCoinAmount
                ?: 0) < (exchangeRewardDetailSource.value?.coinAmount ?: Int.MAX_VALUE)
        ) {
            // Example: an available balance of 300 against a cost of 500 gives 300 < 500 and
            // disables exchange; a missing list counts as 0 and a missing detail as Int.MAX_VALUE,
            // so missing data also disables it.
            exchangeEnabledSource.value = false
            return
        }

        // 上記判定後、それぞれ処理実行
        if (isNotDummyUser) {
            // Reached only for a known non-dummy user with enough coins; exchangeEnabled turns
            // true only when the key arrives.
            getVelveVoTemporaryKey()
        } else {
            // Passing false skips both checks and only disables exchange.
            exchangeEnabledSource.value = false
        }
    }

    /**
     * 利用ダイアログを非表示にする
     */
    fun resetExchangeDialog() {
        exchangeDialogSource.value = false
    }

    /**
     * 並び順を選択
     */
    fun selectOrder(order: RetainedSortOrder) {
        // Triggers the mediator on order, which re-sorts the list already held.
        mRetainedSortOrderBy.value = order
    }

    /**
     * 店舗コードの設定
     */
    fun setStoreCode(code: String?) {
        // Null is stored as an empty string, which the store code checks treat the same as null.
        storeCodeSource.value = code ?: ""
    }

    /**
     * 年月を選択した場合、最初のページから再取得
     */
    fun selectMonth(month: Date) {
        selectedMonthSource.value = month
        ribbonPageSource.value = 1
        // With the page reset to 1, the fetch replaces the list instead of appending to it.
        getRibbonHistory()
    }

    /**
     * 次のページを読み込む
     */
    fun incrementRibbonPage() {
        val page = ribbonPageSource.value ?: 1
        // The page is advanced before fetching; from null it goes to 2, so the fetch appends page
        // 2 to the list held.
        ribbonPageSource.value = page + 1

        getRibbonHistory()
    }

    // endregion

    // endregion

    // region logics

    private fun sortRetainedRewards(
        list: List<RetainedRewardItem>,
        order: RetainedSortOrder
    ): List<RetainedRewardItem> {
        // Kotlin's sortedBy and sortedByDescending are stable, so each later sort keeps the order
        // of the earlier one among equal keys.
        return when (order) {
            RetainedSortOrder.Acquisition -> {
                val sortedIds = list.sortedByDescending { it.rewardId }
                // Newest acquisitionAt first; among equal acquisitionAt values the higher rewardId
                // comes first from the previous sort. Example: ids 1 and 2 with the same time give
                // 2, then 1.
                sortedIds.sortedByDescending { it.acquisitionAt }
            }
            RetainedSortOrder.Deadline -> {
                val withPeriodIds =
                    list.filter { it.expirationAt.isNotEmpty() }.sortedBy { it.rewardId }
                // Items with an expiration are ordered by ascending expirationAt, compared as
                // strings, with equal values kept in ascending rewardId order.
                val withPeriod = withPeriodIds.sortedBy { it.expirationAt }
                val withoutPeriod =
                    list.filter { it.expirationAt.isEmpty() }.sortedBy { it.rewardId }

                // Items without an expiration always follow all items that have one, ordered by
                // ascending rewardId.
                withPeriod.toMutableList().apply { addAll(withoutPeriod) }
            }
        }
    }

    /**
     * リボン項目利用の可能かどうかを判定
     */
    private fun isRetainedRewardUsable(detail: RetainedRewardDetail?, storeCode: String?): Boolean {
        if (detail == null) return false

        // Only a BeforeUse status can be usable; every other status gives false.
        return when (UsageStatus.fromCode(detail.status)) {
            UsageStatus.BeforeUse -> {
                // A required code must be 1 to 10 characters, so "12345678901" with 11 characters
                // gives false; when no code is required, any code, including null, gives true.
                if (detail.isStoreCodeRequired && (storeCode == null || storeCode.isEmpty() || storeCode.length !in 1..10)) {
                    false
                } else {
                    true
                }
            }
            else -> false
        }
    }

    // endregion

}
