/*
 * Abstract base that adds a SelectionMode enum and a lookup by its integer value.
 */
package app.api

abstract class SelectionModeApi : BaseApi() {
    enum class SelectionMode(val value: Int) {
        Default(0),
        EitherOr(1);
    }

    companion object {
        /**
         * first throws NoSuchElementException for any value other than 0 or 1.
         */
        fun fromValue(value: Int): SelectionMode = SelectionMode.values().first { it.value == value }
    }
}
