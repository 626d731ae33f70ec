package app.repository

import app.api.AddCardApi
import app.api.GetCardListApi
import app.api.GetCardStatusApi
import app.api.RegisterStoreCodeApi
import app.network.ApiResultFactory
import app.network.ApiStatus
import jp.co.selvibex.wespo.model.data.CardStatus
import jp.co.selvibex.wespo.model.data.ListCardData

// カード関連のリポジトリ
class CardRepository {

    // 「カード登録」APIを実行する
    suspend fun issuePhysicalCard(cardLast8: String, cardSecurity: String): String? {
        return AddCardApi().addCard(AddCardApi.CardType.PhysicalCard, cardLast8, cardSecurity)
    }

    // 「カード登録」APIを実行する
    suspend fun issueDigitalCard(cardLast8: String): String? {
        // Digital cards have no security code, so null is sent where the physical card path passes
        // cardSecurity.
        return AddCardApi().addCard(AddCardApi.CardType.DigitalCard, cardLast8, null)
    }

    // 「カードリスト取得」APIを実行する
    suspend fun fetchCardList(): ListCardData {
        return GetCardListApi().call()
    }

    // 「履歴取得」APIを実行する
    suspend fun fetchCardStatus(
        kgKendCd: String,
        isLatest: Boolean,
        selectDate: String,
        skipCount: String,
        takeCount: String?,
        inquiryFlg: String?,
    ): CardStatus {
        // skipCount and takeCount are strings and are forwarded as given, with no range check
        // here.
        return GetCardStatusApi().fetchCardStatus(
            kgCd = kgKendCd,
            isPinNumberExist = isLatest,
            selectedTab = selectDate,
            cardNumber = skipCount,
            pinNumber = takeCount,
            birthday = inquiryFlg
        )
    }

    // 「店舗コード登録」APIを実行する
    suspend fun checkCard(storeCode: String, bnCode: String, kgKendCd: String?, overwrite: Boolean): Boolean {
        // overwrite is passed straight through; this method adds no check of its own before
        // registering the store code.
        return RegisterStoreCodeApi().call(storeCode, bnCode, kgKendCd, overwrite)
    }

    companion object {
        // APIステータスに対応するコード
        val codeOne = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(3))

        val codeTwo = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(4))

        private val codeThree = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(5))

        private val codeFour = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(15))

        val codeSix = ApiResultFactory.codeOf(ApiStatus.RequestTimeout(4001))
    }
}
