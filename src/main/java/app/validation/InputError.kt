/*
 * Models the result of validating one input field as a closed set of cases, each pairing an
 * ErrorType with a message. A single object stands for the no-error result, and each other case is
 * a data class named after the field it reports on. Callers can tell which field failed from the
 * class, and how it failed from the type. Because the hierarchy is sealed, a when expression over
 * it can be exhaustive, and adding a case breaks every such when until it is handled.
 */
package app.validation

sealed class InputError {
    /**
     * Every case must supply this text, so code that receives an InputError can show it without
     * knowing which subclass it holds.
     */
    abstract val message: String
    abstract val type: ErrorType

    /**
     * Being a singleton, it can be matched by identity, and it reports ErrorType.None instead of a
     * real error kind.
     */
    object NoError : InputError() {
        override val message: String = ""
        override val type: ErrorType = ErrorType.None
    }

    /**
     * Data-class equality uses type and message, so two NicknameError values with the same pair
     * are equal, while different classes holding the same pair are not.
     */
    data class NicknameError(override val type: ErrorType, override val message: String) : InputError()
    data class NicknameAndMailAddressError(override val type: ErrorType, override val message: String) : InputError()
    data class PasswordError(override val type: ErrorType, override val message: String) : InputError()
    data class NewPasswordError(override val type: ErrorType, override val message: String) : InputError()
    data class IdError(override val type: ErrorType, override val message: String) : InputError()
    data class PinError(override val type: ErrorType, override val message: String) : InputError()
    data class FirstNameError(override val type: ErrorType, override val message: String) : InputError()
    data class LastNameError(override val type: ErrorType, override val message: String) : InputError()
    data class FirstNameKanaError(override val type: ErrorType, override val message: String) : InputError()
    data class LastNameKanaError(override val type: ErrorType, override val message: String) : InputError()
    data class BirthdayError(override val type: ErrorType, override val message: String) : InputError()
    data class GenderError(override val type: ErrorType, override val message: String) : InputError()
    data class ZipCodeError(override val type: ErrorType, override val message: String) : InputError()
    data class Address1Error(override val type: ErrorType, override val message: String) : InputError()
    data class Address2Error(override val type: ErrorType, override val message: String) : InputError()
    data class Address3Error(override val type: ErrorType, override val message: String) : InputError()
    data class TelNo1Error(override val type: ErrorType, override val message: String) : InputError()
    data class TelNo2Error(override val type: ErrorType, override val message: String) : InputError()
    data class EmailAddressError(override val type: ErrorType, override val message: String) : InputError()
    data class WespoEmailDeliveryTypeError(override val type: ErrorType, override val message: String) : InputError()
    data class WespoDirectMailDeliveryTypeError(override val type: ErrorType, override val message: String) : InputError()
    data class CeEmailDeliveryTypeError(override val type: ErrorType, override val message: String) : InputError()
    data class CeDirectMailDeliveryTypeError(override val type: ErrorType, override val message: String) : InputError()

    /**
     * These two cases have the same type-plus-message shape as the field cases above.
     */
    data class ExchangeToWespoError(override val type: ErrorType, override val message: String) : InputError()
    data class ExchangeToJwestError(override val type: ErrorType, override val message: String) : InputError()
}
