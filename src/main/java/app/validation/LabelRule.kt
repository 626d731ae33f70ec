package app.validation

import jp.co.selvibex.wespo.R

/**
 * The confirmation entry (compareValue) must equal the value; the message names the field by
 * label.
 */
class LabelRule(private val label: String) : ValidationRule {
    override fun validate(value: String?, compareValue: String?): ValidationResult =
        if (value.orEmpty() == compareValue.orEmpty()) ValidationResult.Valid
        else ValidationResult(ErrorType.ConfirmMismatchReason, R.string.validation_error_confirm, label)
}
