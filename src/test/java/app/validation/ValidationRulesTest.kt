/*
 * Robolectric runs this test so that each rule's message comes from the app's resources. check
 * gets a valid result for the good value. For the bad value it needs both the exact error type and
 * the message text.
 */
package app.validation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The rules with the limits the input screens give them: each accepts a good value, and refuses a
 * bad one with the error type the screens branch on and the message shown under the field.
 */
@RunWith(RobolectricTestRunner::class)
class ValidationRulesTest {

    /**
     * compare is passed to both validate calls; the confirmation and password rules use it as the
     * value to match or to differ from.
     */
    private fun check(rule: ValidationRule, good: String, bad: String, type: Class<out ErrorType>, message: String, compare: String? = null) {
        assertTrue(good, rule.validate(good, compare).isValid)
        val result = rule.validate(bad, compare)
        // Compares runtime classes, so the error type must match exactly, not just a parent type;
        // the bad value is the assertion message, so a failure shows which input broke.
        assertEquals(bad, type, result.type.javaClass)
        assertEquals(message, result.message(RuntimeEnvironment.getApplication()))
    }

    @Test
    fun eachRuleAcceptsGoodInputAndRefusesBadInputWithItsError() {
        val kaiinNo = ValidationRuleList().apply { add(FixedLengthNumericRule(10, "10", true)) }
        // An empty value gives RequiredReason; five digits where ten are needed gives Length.
        check(kaiinNo, "0000012345", "", ErrorType.RequiredReason::class.java, "必須項目です")
        check(kaiinNo, "0000012345", "12345", ErrorType.Length::class.java, "先頭の0を含めて10桁の半角数字で入力してください")
        // "12a4" has the right length but contains a letter, so it fails with Format, not Length.
        check(FixedLengthNumericRule(4, "4"), "0123", "12a4", ErrorType.Format::class.java, "4桁の半角数字で入力してください")
        // The value differs from compare, so the result is ConfirmMismatchReason.
        check(ValidationRuleList().apply { add(LabelRule("パスワード")) }, "abc12345", "abc12346",
            ErrorType.ConfirmMismatchReason::class.java, "パスワードが一致しません", compare = "abc12345")
        // "nick1234" has a valid shape but is the same as the nickname given as compare, so it is
        // refused with Format.
        check(PasswordRuleSet(), "abc12345", "nick1234", ErrorType.Format::class.java,
            "半角英字と数字を組み合わせた8〜20文字で、ニックネームと異なるパスワードを入力してください", compare = "nick1234")
        check(MailAddressRule(), "taro.w@example.co.jp", "taro@example", ErrorType.Format::class.java, "メールアドレスの形式が正しくありません")
        // Four characters pass the limit of 5 and six fail it with TooLong.
        check(MaxLengthValidator(5, "5"), "山田花子", "山田花子さん", ErrorType.TooLong::class.java, "5文字以内で入力してください")
        // Hiragana is refused; katakana with a long-vowel mark is accepted.
        check(MaxKanaLengthValidator(10, "10"), "ヤマダー", "やまだ", ErrorType.Format::class.java, "全角カナ10文字以内で入力してください")
        // The hyphen makes the postal code fail, and the same happens to the phone number on the
        // next line.
        check(NumericFixedLengthValidator(), "5300001", "530-0001", ErrorType.Format::class.java, "7桁の半角数字で入力してください")
        check(NumericMaxLengthValidator(11, "11"), "0612345678", "06-1234-5678", ErrorType.Format::class.java, "11桁以内の半角数字で入力してください")
        check(PasswordFormatValidator(), "Pass1234", "password", ErrorType.Format::class.java, "半角英字と数字を組み合わせた8〜20文字で入力してください")
    }
}
