/*
 * Passes only a value of one to maxLength ASCII digits; an empty, longer or non-digit value fails
 * as a format error naming maxLengthText.
 */
package app.validation

import jp.co.selvibex.wespo.R

/**
 * One to maxLength digits and nothing else.
 */
class NumericMaxLengthValidator(private val maxLength: Int, private val maxLengthText: String) : ValidationRule {
    override fun validate(value: String?, compareValue: String?): ValidationResult {
        val digits = value.orEmpty()
        // With maxLength 4, "0123" passes while "", "12345" and "12a" all fail.
        return if (digits.length in 1..maxLength && digits.all { it in '0'..'9' }) ValidationResult.Valid
        else ValidationResult(ErrorType.Format, R.string.validation_error_numeric_max_length, maxLengthText)
    }
}
