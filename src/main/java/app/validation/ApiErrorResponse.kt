package app.validation

import app.network.ApiStatus

/**
 * An accepted reply whose "errors" named input fields, or result code 20 (input refused) with no
 * field named. Each error is already mapped to the InputError of its field.
 */
class ApiErrorResponse(
    val errors: List<InputError>,
    status: ApiStatus = ApiStatus.Status200Code20
) : ApiException(status)
