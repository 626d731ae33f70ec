/*
 * Extends ApiException with a cardStatus value and passes the status, result code and result info
 * straight to the parent.
 */
package app.api

import app.network.ApiStatus
import app.validation.ApiException
import jp.co.selvibex.wespo.model.data.ApiResponseBase
import jp.co.selvibex.wespo.model.data.CardStatus

/**
 * Declared open, so it can be subclassed.
 */
open class CardStatusApiException(
    code: ApiStatus,
    resultCode: Int,
    info: ApiResponseBase.ResultInfo?,
    val cardStatus: CardStatus
) : ApiException(code, resultCode, info)
