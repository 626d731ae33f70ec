/*
 * Maps integer usage status codes to values.
 */
package app.analytics

enum class UsageStatus(val code: Int) {
        BeforeUse(1),
        AlreadyUsed(2), //使用済み
        Expired(3), //期限切れ
        Unavailable(4),
        ;

    companion object {
        /**
         * Null and unmatched codes, such as 5, default to AlreadyUsed rather than BeforeUse, so
         * unknown input reads as used.
         */
        fun fromCode(code: Int?): UsageStatus {
            if(code == null) {
                return UsageStatus.AlreadyUsed
            }
            for (status in UsageStatus.values()) {
                if (status.code == code) {
                    return status
                }
            }
            return UsageStatus.AlreadyUsed
        }
    }
}
