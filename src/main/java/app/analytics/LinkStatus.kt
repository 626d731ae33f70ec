/*
 * Maps integer codes to account link status values.
 */
package app.analytics

enum class LinkStatus(val code: Int) {
    NotLinked(1),
    Linked(2);

    companion object {
        /**
         * Only 1 and 2 match; null and any other code give null.
         */
        fun fromCode(code: Int?): LinkStatus? {
            if(code == null) {
                return null
            }
            for (status in values()) {
                if (status.code == code) {
                    return status
                }
            }
            return null
        }
    }
}
