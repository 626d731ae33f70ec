/*
 * Turns one ServerValidationError into an InputError for a form in two steps. The private table
 * maps error_code to an ErrorType. convertValidationErrorToInvalidForm then picks the InputError
 * subtype by input_id and wraps that type together with the server's message. A code missing from
 * the table becomes ErrorType.Other. An input_id with no branch gives InputError.NoError whatever
 * its code. That includes 0, which is what remains when input_id is absent. The JvmName annotation
 * sets the class name under which Java code sees these top-level functions.
 */
@file:JvmName("ServerValidationErrorKt")

package jp.co.selvibex.wespo.model.data

import app.validation.ErrorType
import app.validation.InputError

// error_code 対応表
private fun convertErrorCodeToInvalidType(errorCode: Int) = when (errorCode) {
    // Kotlin's when takes the first branch that matches. A code already listed in an earlier
    // branch would never reach a later one.
    30, 40, 50, 60, 70, 110, 120, 130, 140, 150, 190, 200, 210, 220, 230, 240, 250,
    280, 290, 300, 310, 320, 340, 350, 360, 370 -> {
        ErrorType.RequiredReason
    }
    31, 41, 51 -> {
        ErrorType.Invalid
    }
    42, 52 -> {
        // TooMany, Mismatch, Duplicate, TooLong, Prohibited, Length and Limit are called with
        // empty parentheses, so each match builds a new value. The other types are referenced
        // without a call.
        ErrorType.TooMany()
    }
    32, 43, 53, 71, 122, 132, 142, 152, 212, 222, 232 -> {
        ErrorType.Mismatch()
    }
    44, 54, 72 -> {
        ErrorType.Duplicate()
    }
    46, 55, 73 -> {
        ErrorType.ConfirmMismatchReason
    }
    62, 111, 202, 282 -> {
        ErrorType.TooLong()
    }
    191 -> {
        ErrorType.Prohibited()
    }
    // Codes inside a branch are not sorted, and 61 sits here with 201 and 281. Search the whole
    // table before adding a code.
    201, 61, 281 -> {
        ErrorType.Expired
    }
    121, 131, 141, 151, 211, 221, 231 -> {
        ErrorType.Format
    }
    123, 133, 143, 153, 213, 223, 233 -> {
        ErrorType.Missing
    }
    241, 251 -> {
        ErrorType.Length()
    }
    242, 252, 471, 74 -> {
        ErrorType.Forbidden
    }
    283 -> {
        ErrorType.Exists
    }
    321 -> {
        ErrorType.Unsupported
    }
    380, 400, 410 -> {
        ErrorType.Limit()
    }
    381 -> {
        ErrorType.Restricted
    }
    390 -> {
        ErrorType.Unavailable
    }
    else -> {
        // それ以外はすべてOtherとする
        ErrorType.Other
    }
}

// input_id に応じた入力エラーへ変換する
fun convertValidationErrorToInvalidForm(error: ServerValidationError) =
        convertErrorCodeToInvalidType(error.errorCode).let { errorType ->
            val errorMessage = error.errorMessage
            // Some subtypes take several ids: 4 and 32 both give PasswordError, and 24 and 39 both
            // give TelNo1Error. For example, error_code 62 on input_id 4 yields
            // PasswordError(TooLong(), message).
            when (error.inputId) {
                3 -> InputError.NicknameError(errorType, errorMessage)
                4, 32 -> InputError.PasswordError(errorType, errorMessage)
                5 -> InputError.NewPasswordError(errorType, errorMessage)
                6, 29 -> InputError.IdError(errorType, errorMessage)
                7 -> InputError.EmailAddressError(errorType, errorMessage)
                28 -> InputError.BirthdayError(errorType, errorMessage)
                47 -> InputError.NicknameAndMailAddressError(errorType, errorMessage)
                11 -> InputError.PinError(errorType, errorMessage)
                12 -> InputError.LastNameError(errorType, errorMessage)
                13 -> InputError.FirstNameError(errorType, errorMessage)
                14 -> InputError.LastNameKanaError(errorType, errorMessage)
                15 -> InputError.FirstNameKanaError(errorType, errorMessage)
                19 -> InputError.GenderError(errorType, errorMessage)
                20 -> InputError.ZipCodeError(errorType, errorMessage)
                21 -> InputError.Address1Error(errorType, errorMessage)
                22 -> InputError.Address2Error(errorType, errorMessage)
                23 -> InputError.Address3Error(errorType, errorMessage)
                24, 39 -> InputError.TelNo1Error(errorType, errorMessage)
                25 -> InputError.TelNo2Error(errorType, errorMessage)
                34 -> InputError.WespoEmailDeliveryTypeError(errorType, errorMessage)
                35 -> InputError.WespoDirectMailDeliveryTypeError(errorType, errorMessage)
                36 -> InputError.CeEmailDeliveryTypeError(errorType, errorMessage)
                37 -> InputError.CeDirectMailDeliveryTypeError(errorType, errorMessage)
                38 -> InputError.ExchangeToJwestError(errorType, errorMessage)
                40 -> InputError.ExchangeToWespoError(errorType, errorMessage)
                else -> InputError.NoError
            }
        }
