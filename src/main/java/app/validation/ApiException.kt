package app.validation

import app.network.ApiStatus
import jp.co.selvibex.wespo.model.data.ApiResponseBase

/**
 * An API reply that was not accepted: its status, the id of the API that got it (the sub code the
 * error dialogs receive) and the result_info the server sent, whose contacts the dialogs list.
 */
open class ApiException(
    val status: ApiStatus,
    val code: Int = 0,
    val resultInfo: ApiResponseBase.ResultInfo? = null
) : Exception("API status ${status.httpStatus}/${status.code}, api $code")
