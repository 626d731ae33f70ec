/*
 * Membership kinds keyed by numeric code; fromCode returns null, not a default, when the code is
 * null or unmatched.
 */
package app.analytics

enum class MembershipType(val code: Int) {
    WespoUnregisteredPersonal(1),

    WespoUnregisteredBirthday(2),

    Wespo(3),

    DummyId(4),

    WesterUnregisteredBirthday(5),

    Wester(6),

    DummyIdRegisteredBirthday(7);

    companion object {
        fun fromCode(integer: Int?) = values().find { value -> integer != null && integer == value.code }
    }
}
