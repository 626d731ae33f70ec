/*
 * Maps the numeric coupon status codes 1 to 7 to named states, such as available, expired or not
 * logged in.
 */
package jp.co.selvibex.wespo.model.data

enum class CouponStatus(val code: Int) {

    Available(1),               // 利用可能
    BeforeStart(2),             // 有効期限開始前
    CountOver(3),               // 枚数制限超過
    NotHaveCard(4),             // カード未所持
    NotLogin(5),                // 未ログイン
    Expired(6),                 // 有効期限切れ
    WesterNotMigrated(7);       // ウエスタ未移行

    companion object {
        /**
         * Unknown codes and null give null: of(8) and of(null) both return null, so callers must
         * handle a missing status.
         */
        fun of(integer: Int?): CouponStatus? {
            return when (integer) {
                Available.code -> Available
                BeforeStart.code -> BeforeStart
                CountOver.code -> CountOver
                NotHaveCard.code -> NotHaveCard
                NotLogin.code -> NotLogin
                Expired.code -> Expired
                WesterNotMigrated.code -> WesterNotMigrated
                else -> null
            }
        }
    }
}
