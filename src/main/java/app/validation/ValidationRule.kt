package app.validation

import android.content.Context
import androidx.annotation.StringRes

/**
 * One check of an input. value is the field's text; compareValue is the second text some checks
 * need (the confirmation entry, or the nickname a password must differ from), else null.
 */
interface ValidationRule {
    fun validate(value: String?, compareValue: String?): ValidationResult
}

/**
 * What a check found: ErrorType.None when the value passes, else why it failed and the message
 * (a string resource and its format arguments) shown under the field.
 */
class ValidationResult(
    val type: ErrorType,
    @StringRes val messageRes: Int = 0,
    private vararg val formatArgs: Any
) {
    val isValid: Boolean get() = type == ErrorType.None

    fun message(context: Context): String? =
        if (isValid) null else context.getString(messageRes, *formatArgs)

    companion object {
        val Valid = ValidationResult(ErrorType.None)
    }
}
