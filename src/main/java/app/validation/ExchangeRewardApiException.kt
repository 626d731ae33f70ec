package app.validation

import app.network.ApiStatus
import jp.co.selvibex.wespo.model.data.ApiResponseBase

/**
 * A refused reward exchange (result codes 4100 to 4103). detail is the reply's
 * exchange_reward_error, the title and message of the dialog that tells the user why; null when
 * the reply had none.
 */
class ExchangeRewardApiException(
    status: ApiStatus,
    code: Int,
    resultInfo: ApiResponseBase.ResultInfo?,
    val detail: ExchangeRewardError?
) : ApiException(status, code, resultInfo) {

    class ExchangeRewardError {
        var title: String? = null
        var message: String? = null
    }
}
