package app.validation

import jp.co.selvibex.wespo.R

/**
 * Full-width katakana (with the long-vowel mark) only, at most maxLength of them; an empty value
 * passes.
 */
class MaxKanaLengthValidator(private val maxLength: Int, private val maxLengthText: String) : ValidationRule {
    override fun validate(value: String?, compareValue: String?): ValidationResult {
        val kana = value.orEmpty()
        return when {
            !kana.all { it in '\u30A1'..'\u30F6' || it == '\u30FC' } ->
                ValidationResult(ErrorType.Format, R.string.validation_error_full_kana_max_length, maxLengthText)
            kana.length > maxLength ->
                ValidationResult(ErrorType.TooLong(), R.string.validation_error_full_kana_max_length, maxLengthText)
            else -> ValidationResult.Valid
        }
    }
}
