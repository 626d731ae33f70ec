/*
 * Maps integer codes to gacha method values.
 */
package app.analytics

enum class GachaMethod(val code: Int) {
        Coupon(1),
        Apply(2),
        RealGacha(3), //実ガチャ
        ;

        companion object {
            /**
             * Unlike GachaAction.fromCode, null and unmatched codes return null rather than a
             * default; for example, 4 gives null.
             */
            fun fromCode(code: Int?): GachaMethod? {
                if(code == null) {
                    return null
                }
                for (method in values()) {
                    if (method.code == code) {
                        return method
                    }
                }
                return null
            }
        }
    }
