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
    suspend fun issuePhysicalCard(kgCd: String, cardNumber: String): String? {
        return AddCardApi().addCard(AddCardApi.CardType.PhysicalCard, kgCd, cardNumber)
    }

    // 「カード登録」APIを実行する
    suspend fun issueDigitalCard(kgCd: String): String? {
        // Digital cards have no card number, so null is sent where the physical card path passes
        // cardNumber.
        return AddCardApi().addCard(AddCardApi.CardType.DigitalCard, kgCd, null)
    }

    // 「カードリスト取得」APIを実行する
    suspend fun fetchCardList(): ListCardData {
        return GetCardListApi().call()
    }

    // 「履歴取得」APIを実行する
    suspend fun fetchCardStatus(
        kgCd: String,
        isPinNumberExist: Boolean,
        selectedTab: String,
        cardNumber: String,
        pinNumber: String?,
        birthday: String?,
    ): CardStatus {
        // cardNumber and pinNumber are strings and are forwarded as given, with no range check
        // here.
        return GetCardStatusApi().fetchCardStatus(
            kgCd = kgCd,
            isPinNumberExist = isPinNumberExist,
            selectedTab = selectedTab,
            cardNumber = cardNumber,
            pinNumber = pinNumber,
            birthday = birthday
        )
    }

    // 「店舗コード登録」APIを実行する
    suspend fun registerStoreCode(kgCd: String, cardNumber: String, storeCode: String?, isDigitalCard: Boolean): Boolean {
        // isDigitalCard is passed straight through; this method adds no check of its own before
        // registering the store code.
        return RegisterStoreCodeApi().call(kgCd, cardNumber, storeCode, isDigitalCard)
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
