/*
 * Passes a value of at most maxLength characters, a null one counted as empty; a longer one fails
 * as TooLong with a message that shows maxLengthText.
 */
package app.validation

import jp.co.selvibex.wespo.R

/**
 * At most maxLength characters; an empty value passes.
 */
class MaxLengthValidator(private val maxLength: Int, private val maxLengthText: String) : ValidationRule {
    override fun validate(value: String?, compareValue: String?): ValidationResult =
        if (value.orEmpty().length <= maxLength) ValidationResult.Valid
        else ValidationResult(ErrorType.TooLong(), R.string.validation_error_full_max_length, maxLengthText)
}
