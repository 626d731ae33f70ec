/*
 * Account kinds with numeric codes; fromCode maps a null or unmatched code to NonUsed.
 */
package app.analytics

enum class AccountType(val code: Int) {
    LoggedInWester(1),

    LoggedInWespo(2),

    NonUsed(99);

    /**
     * Wester outranks Wespo, which outranks NonUsed, so LoggedInWespo merge NonUsed gives
     * LoggedInWespo, in either order.
     */
    infix fun merge(another: AccountType): AccountType = when {
        this == LoggedInWester || another == LoggedInWester -> LoggedInWester
        this == LoggedInWespo || another == LoggedInWespo -> LoggedInWespo
        else -> NonUsed
    }

    companion object {
        fun fromCode(integer: Int?) = values().find { value -> integer == value.code } ?: NonUsed
    }
}
