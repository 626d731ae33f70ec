package app.validation

import jp.co.selvibex.wespo.view.ValidationEditText

/**
 * Ties an input view to the values its rules check: primaryValue is the entry, secondaryValue the
 * compare value (the confirmation, or the nickname for a password).
 */
class FieldCoordinator(val view: ValidationEditText) {
    var primaryValue: String? = null
    var secondaryValue: String? = null
}
