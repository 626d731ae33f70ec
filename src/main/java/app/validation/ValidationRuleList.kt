package app.validation

import jp.co.selvibex.wespo.R

/**
 * The rules of one field, checked in order after the field is found filled in; the first failure
 * is the result. An empty list only requires the field.
 */
open class ValidationRuleList : ArrayList<ValidationRule>(), ValidationRule {
    override fun validate(value: String?, compareValue: String?): ValidationResult {
        if (value.isNullOrEmpty()) {
            return ValidationResult(ErrorType.RequiredReason, R.string.validation_error_required)
        }
        return asSequence().map { it.validate(value, compareValue) }.firstOrNull { !it.isValid }
            ?: ValidationResult.Valid
    }
}
