package app.validation

import jp.co.selvibex.wespo.R

/**
 * Digits only, exactly length of them; the length defaults to that of a zip code (7).
 */
class NumericFixedLengthValidator(private val length: Int = 7) : ValidationRule {
    override fun validate(value: String?, compareValue: String?): ValidationResult {
        val digits = value.orEmpty()
        return if (digits.length == length && digits.all { it in '0'..'9' }) ValidationResult.Valid
        else ValidationResult(ErrorType.Format, R.string.validation_error_numeric_fixed_length, length.toString())
    }
}
