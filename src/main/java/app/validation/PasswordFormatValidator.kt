package app.validation

import jp.co.selvibex.wespo.R

/**
 * A password of 8 to 20 half-width letters and digits, holding at least one of each.
 */
class PasswordFormatValidator : ValidationRule {
    override fun validate(value: String?, compareValue: String?): ValidationResult {
        val password = value.orEmpty()
        val valid = password.length in 8..20 &&
            password.all { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' } &&
            password.any { it in '0'..'9' } && password.any { it !in '0'..'9' }
        return if (valid) ValidationResult.Valid
        else ValidationResult(ErrorType.Format, R.string.validation_error_register_password)
    }
}
