/*
 * Forwards reward, coin, ribbon-history and QR requests to the matching API and returns its
 * result, catching nothing. Most methods build a new API object for each call.
 * getExchangeRewardList first reads the cards stored on the device through a new LocalRepository
 * and sends that list with the request, so its result depends on which cards were last saved.
 * GetQrResultApi is used through its name with no instance, so getQrReadResult and clear reach the
 * same object whichever repository calls them. The companion builds one timeout code per reward
 * request, once, from a RequestTimeout status through ApiResultFactory.
 */
package app.repository

import app.api.DailyLoginBonusApi
import app.api.ExchangeRewardApi
import app.api.GetEarliestYearMonthInRibbonHistoryApi
import app.api.GetExchangeRewardDetailApi
import app.api.GetExchangeRewardListApi
import app.api.GetIsRewardUsableApi
import app.api.GetQrCodeApi
import app.api.GetQrResultApi
import app.api.GetRetainedRewardDetailApi
import app.api.GetRetainedRewardHistoryListApi
import app.api.GetRetainedRewardListApi
import app.api.GetValidRewardTemporaryKeyApi
import app.api.RetainedRewardUseApi
import app.api.RewardCoinApi
import app.api.RibbonHistoryApi
import app.network.ApiResultFactory
import app.network.ApiStatus
import jp.co.selvibex.wespo.model.data.ExchangeRewardDetail
import jp.co.selvibex.wespo.model.data.ExchangeRewardList
import jp.co.selvibex.wespo.model.data.QrCodeInfo
import jp.co.selvibex.wespo.model.data.QrReadResult
import jp.co.selvibex.wespo.model.data.RetainedRewardDetail
import jp.co.selvibex.wespo.model.data.RetainedRewardHistoryList
import jp.co.selvibex.wespo.model.data.RetainedRewardList
import jp.co.selvibex.wespo.model.data.RewardCoinStatus
import jp.co.selvibex.wespo.model.data.RewardUsableInfo
import jp.co.selvibex.wespo.model.data.RibbonHistory
import java.util.Date

// リワード・コイン・デイリーボーナス関連のリポジトリ
class RewardRepository {

    // 「デイリーログインボーナス」APIを実行する
    suspend fun earnDailyLoginBonus(): Int = DailyLoginBonusApi().call()

    // 「リワードコイン取得」APIを実行する
    suspend fun fetchRewardCoinStatus(): RewardCoinStatus = RewardCoinApi().fetchRewardCoin()

    // 「交換可能リワード一覧取得」APIを実行する (端末に保存したカードで絞り込む)
    suspend fun getExchangeRewardList(): ExchangeRewardList =
        GetExchangeRewardListApi().getExchangeRewardList(LocalRepository().getCardList())

    // 「交換可能リワード詳細取得」APIを実行する
    suspend fun getExchangeRewardDetail(rewardId: Int): ExchangeRewardDetail =
        GetExchangeRewardDetailApi().getExchangeRewardDetail(rewardId)

    // 「リワード交換用一時キー取得」APIを実行する
    suspend fun getExchangeTempKey(): String? = GetValidRewardTemporaryKeyApi().fetchValidRewardTemporaryKey()

    // 「リワード交換」APIを実行する
    suspend fun exchangeReward(rewardId: Int, temporaryKey: String?): Int =
        ExchangeRewardApi().postExchangeReward(rewardId, temporaryKey)

    // 「保有リワード一覧取得」APIを実行する
    suspend fun getRetainedRewardList(): RetainedRewardList = GetRetainedRewardListApi().call()

    // 「保有リワード詳細取得」APIを実行する
    suspend fun getRetainedRewardDetail(retainedRewardId: Int): RetainedRewardDetail =
        GetRetainedRewardDetailApi().call(retainedRewardId)

    // 「リワード利用可否取得」APIを実行する
    suspend fun checkRetainedRewardUsable(retainedRewardId: Int, storeCode: String?): RewardUsableInfo =
        GetIsRewardUsableApi().call(retainedRewardId, storeCode)

    // 「保有リワード利用」APIを実行する
    suspend fun useRetainedReward(retainedRewardId: Int, storeCode: String?): Int =
        RetainedRewardUseApi().postRetainedRewardUse(retainedRewardId, storeCode)

    // 「リワード利用履歴取得」APIを実行する
    suspend fun getRetainedHistories(): RetainedRewardHistoryList = GetRetainedRewardHistoryListApi().call()

    // 「リボン履歴の最古年月取得」APIを実行する
    suspend fun getEarliestYearMonth(): Date? = GetEarliestYearMonthInRibbonHistoryApi().getEarliestYearMonth()

    // 「リボン履歴取得」APIを実行する
    suspend fun getRibbonHistory(month: Date, page: Int): RibbonHistory = RibbonHistoryApi().fetchRibbonHistory(month, page)

    // 「QRコード取得」APIを実行する
    suspend fun getQrCode(retainedRewardId: Int): QrCodeInfo = GetQrCodeApi().fetchQrCode(retainedRewardId)

    // 「QR読取結果取得」APIを実行する
    suspend fun getQrReadResult(retainedRewardId: Int): QrReadResult? = GetQrResultApi.fetchQrResult(retainedRewardId)

    /** Cancels a QR read result request still waiting for its answer. */
    fun clear() {
        // This repository does not record whether it started a request, so the call goes to
        // GetQrResultApi whether or not one is pending, and from any instance.
        GetQrResultApi.cancelRequest()
    }

    /**
     * The codes that the timeout dialogs of these requests report, by API id.
     */
    companion object {
        /**
         * Goes with getExchangeRewardList by name. Like the codes below, it is evaluated once, the
         * first time the companion is used.
         */
        val exchangeListCode = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(50003))

        /**
         * Goes with getExchangeRewardDetail; only the number given to RequestTimeout differs from
         * its neighbours.
         */
        val exchangeDetailCode = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(50004))

        /**
         * Goes with getExchangeTempKey. The numbers are not in the order the requests appear in
         * the class, so match codes by name, not by position.
         */
        val exchangeTempKeyCode = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(50001))

        /**
         * Goes with exchangeReward, the request that uses the temporary key.
         */
        val exchangeCode = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(50005))

        /**
         * Goes with getRetainedRewardList.
         */
        val retainedListCode = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(50002))

        /**
         * Goes with getRetainedRewardDetail.
         */
        val retainedDetailCode = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(50006))

        /**
         * Goes with checkRetainedRewardUsable.
         */
        val retainedUsableCode = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(50007))

        /**
         * Goes with useRetainedReward.
         */
        val retainedUseCode = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(50008))

        /**
         * Goes with getRetainedHistories. There is no code here for the ribbon, coin, daily-bonus
         * or QR requests.
         */
        val retainedHistoriesCode = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(50009))
    }
}
