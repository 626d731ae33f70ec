/*
 * Maps integer coupon error codes to enum values.
 */
package app.analytics

enum class CouponError(val code: Int) {
    None(0),
    InvalidReward(1),
    InvalidStoreCode(2),
    ;

    companion object {
        /**
         * A null or unmatched code yields null; 0 yields None, not null.
         */
        fun fromCode(code: Int?): CouponError? {
            for(e in values()) {
                if(e.code == code) {
                    return e
                }
            }
            return null
        }
    }
}
