package app.validation

/**
 * Why an input was refused, from a local rule or from the server's error_code. The screens test it
 * with `is`/`==`: RequiredReason shows the required message, ConfirmMismatchReason marks the
 * confirmation field, anything else shows the field's format message. None means no error.
 */
sealed class ErrorType {
    object None : ErrorType()
    object RequiredReason : ErrorType()
    object Invalid : ErrorType()
    object ConfirmMismatchReason : ErrorType()
    object Expired : ErrorType()
    object Format : ErrorType()
    object Missing : ErrorType()
    object Forbidden : ErrorType()
    object Exists : ErrorType()
    object Unsupported : ErrorType()
    object Restricted : ErrorType()
    object Unavailable : ErrorType()
    object Other : ErrorType()

    class TooMany : ErrorType()
    class Mismatch : ErrorType()
    class Duplicate : ErrorType()
    class TooLong : ErrorType()
    class Prohibited : ErrorType()
    class Length : ErrorType()
    class Limit : ErrorType()
}
