/*
 * Maps integer codes to gacha action values.
 */
package app.analytics

enum class GachaAction(val code: Int) {
        Use(1),
        Apply(2),
        RealGacha(3),
        ;

    companion object {
        /**
         * Null and any code other than 1, 2 or 3 both yield Use, so callers never get null.
         */
        fun fromCode(code: Int?): GachaAction {
            if(code == null) {
                return GachaAction.Use
            }
            for (action in GachaAction.values()) {
                if (action.code == code) {
                    return action
                }
            }
            return GachaAction.Use
        }
    }
}
