/*
 * Pairs each gender code with the string resource shown for it.
 */
package app.analytics

import androidx.annotation.StringRes
import jp.co.selvibex.wespo.R

enum class Gender(val code: Int, @StringRes val nameRes: Int) {
    Unknown(0, R.string.empty),
    Male(1, R.string.male),
    Female(2, R.string.female),
    NotSelected(9, R.string.unselect_gender);

    companion object {
        /**
         * Takes a non-null code; 9 gives NotSelected, while any unlisted code, such as 3, falls
         * back to Unknown.
         */
        fun fromCode(code: Int): Gender {
            for (gender in values()) {
                if (gender.code == code) {
                    return gender
                }
            }
            return Gender.Unknown
        }
    }
}
