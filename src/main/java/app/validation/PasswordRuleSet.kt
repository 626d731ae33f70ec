package app.validation

import jp.co.selvibex.wespo.R

/**
 * The rules of a new password: required, the format of PasswordFormatValidator, and not the same
 * as the nickname given as compareValue.
 */
class PasswordRuleSet : ValidationRuleList() {
    init {
        add(object : ValidationRule {
            override fun validate(value: String?, compareValue: String?): ValidationResult =
                if (PasswordFormatValidator().validate(value, null).isValid && value != compareValue) ValidationResult.Valid
                else ValidationResult(ErrorType.Format, R.string.validation_error_password)
        })
    }
}
