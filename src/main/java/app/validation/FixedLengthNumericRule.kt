package app.validation

import jp.co.selvibex.wespo.R

/**
 * Digits only, exactly length of them. With zeroPadding the message asks for leading zeros up to
 * that length (member and card numbers).
 */
class FixedLengthNumericRule(
    private val length: Int,
    private val lengthText: String,
    private val zeroPadding: Boolean = false
) : ValidationRule {
    override fun validate(value: String?, compareValue: String?): ValidationResult {
        if (value.isNullOrEmpty()) {
            return ValidationResult(ErrorType.RequiredReason, R.string.validation_error_required)
        }
        val message = if (zeroPadding) R.string.validation_error_numeric_fixed_length_zero_padding
        else R.string.validation_error_numeric_fixed_length
        return when {
            !value.all { it in '0'..'9' } -> ValidationResult(ErrorType.Format, message, lengthText)
            value.length != length -> ValidationResult(ErrorType.Length(), message, lengthText)
            else -> ValidationResult.Valid
        }
    }
}
