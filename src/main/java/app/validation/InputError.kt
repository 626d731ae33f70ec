package app.validation

/**
 * Sealed, so a when over InputError used as an expression must cover every subclass, and adding a
 * subclass breaks such whens until they handle it. Each subclass ties one field to an ErrorType
 * and its message.
 */
sealed class InputError {
    abstract val message: String
    abstract val type: ErrorType

    /**
     * Single shared instance standing for "no error"; its type is always ErrorType.None, so
     * callers can test either the object or the type.
     */
    object NoError : InputError() {
        override val message: String = ""
        override val type: ErrorType = ErrorType.None
    }

    /**
     * Data classes are equal only when subclass, type and message all match, so one type and
     * message on different fields stay distinct.
     */
    data class Nickname(override val type: ErrorType, override val message: String) : InputError()
    data class NicknameAndMailAddress(override val type: ErrorType, override val message: String) : InputError()
    data class Password(override val type: ErrorType, override val message: String) : InputError()
    data class NewPassword(override val type: ErrorType, override val message: String) : InputError()
    data class Id(override val type: ErrorType, override val message: String) : InputError()
    data class Pin(override val type: ErrorType, override val message: String) : InputError()
    data class FirstName(override val type: ErrorType, override val message: String) : InputError()
    data class LastName(override val type: ErrorType, override val message: String) : InputError()
    data class FirstNameKana(override val type: ErrorType, override val message: String) : InputError()
    data class LastNameKana(override val type: ErrorType, override val message: String) : InputError()
    data class Birthday(override val type: ErrorType, override val message: String) : InputError()
    data class Gender(override val type: ErrorType, override val message: String) : InputError()
    data class ZipCode(override val type: ErrorType, override val message: String) : InputError()
    data class Address1(override val type: ErrorType, override val message: String) : InputError()
    data class Address2(override val type: ErrorType, override val message: String) : InputError()
    data class Address3(override val type: ErrorType, override val message: String) : InputError()
    data class TelNo1(override val type: ErrorType, override val message: String) : InputError()
    data class TelNo2(override val type: ErrorType, override val message: String) : InputError()
    data class EmailAddress(override val type: ErrorType, override val message: String) : InputError()
    data class WespoEmailDeliveryType(override val type: ErrorType, override val message: String) : InputError()
    data class WespoDirectMailDeliveryType(override val type: ErrorType, override val message: String) : InputError()
    data class CeEmailDeliveryType(override val type: ErrorType, override val message: String) : InputError()
    data class CeDirectMailDeliveryType(override val type: ErrorType, override val message: String) : InputError()

    data class ExchangeToWespo(override val type: ErrorType, override val message: String) : InputError()
    data class ExchangeToJwest(override val type: ErrorType, override val message: String) : InputError()
}
