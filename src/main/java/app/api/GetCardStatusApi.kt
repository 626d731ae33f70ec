/*
 * Sends card details to the card status endpoint and returns the response parsed as CardStatus.
 * Every request field is written into the inherited requestJson before post() is called, because
 * post() sends whatever that object holds. The response body is parsed before its status is
 * checked. That lets the same CardStatus be returned normally or carried inside the exception,
 * together with its resultInfo.
 */
package app.api

import app.analytics.GsonProvider
import app.network.ApiStatus
import jp.co.selvibex.wespo.model.data.CardStatus

/**
 * カードの状態を取得するAPI
 *
 * "/api/get_card_status" (ID4)
 */
class GetCardStatusApi : BaseApi() {

    /**
     * 回数層
     */
    enum class CountThreshold(val value: Int) {
        // 3回未満
        LessThanThreeTimes(0),

        // 3回以上
        ThreeTimesOrMore(1),
    }

    suspend fun fetchCardStatus(
        kgCd: String,
        isPinNumberExist: Boolean,
        selectedTab: String,
        cardNumber: String,
        pinNumber: String?,
        birthday: String?
    ): CardStatus {
        requestJson.put("kg_cd", kgCd)
        requestJson.put("is_pin_number_exist", isPinNumberExist)
        requestJson.put("selected_tab", selectedTab)
        requestJson.put("card_number", cardNumber)
        requestJson.put("pin_number", pinNumber)
        requestJson.put("birthday", birthday)

        return post().let { (apiStatus, responseJson) ->
            val cardStatus = GsonProvider.gson()
                .fromJson(responseJson.toString(), CardStatus::class.java)

            // Any of these three statuses ends the call with CardStatusApiException instead of a
            // return value, carrying the status, apiId and parsed body. Every other status falls
            // through and returns the parsed object.
            if (apiStatus == ApiStatus.Status200Code4006 ||
                apiStatus == ApiStatus.Status200Code4005 ||
                apiStatus == ApiStatus.Status200Code4010
            ) {
                throw CardStatusApiException(
                    apiStatus,
                    apiId,
                    cardStatus.resultInfo,
                    cardStatus
                )
            }
            cardStatus
        }
    }

    override val apiId: Int get() {
        return 4
    }

    override val path: String get() {
        return "/api/get_card_status"
    }

    companion object

}
