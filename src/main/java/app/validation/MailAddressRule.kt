/*
 * Checks a mail address in two steps, a missing or empty value first as required and then the
 * whole text against FORMAT; only a value passing both is valid.
 */
package app.validation

import jp.co.selvibex.wespo.R

/**
 * A filled-in mail address of the form local@domain.tld.
 */
class MailAddressRule : ValidationRule {
    override fun validate(value: String?, compareValue: String?): ValidationResult = when {
        value.isNullOrEmpty() -> ValidationResult(ErrorType.RequiredReason, R.string.validation_error_required)
        !FORMAT.matches(value) -> ValidationResult(ErrorType.Format, R.string.validation_error_email_address)
        else -> ValidationResult.Valid
    }

    private companion object {
        val FORMAT = Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}")
    }
}
