/*
 * Maps integer product status codes to values.
 */
package app.analytics

enum class ProductStatus(val code: Int) {
        WaitToReading(1),
        WaitToUnlocking(2),
        Unlocking(3),
        OutOfStock(8),
        Expired(9),
        Unknown(9999),
        ;

        companion object {
            /**
             * Codes jump from 3 to 8 and 9; null or any unlisted code, such as 4, returns Unknown,
             * whose own code is 9999.
             */
            fun fromCode(code: Int?): ProductStatus {
                for (status in values()) {
                    if (status.code == code) {
                        return status
                    }
                }
                return ProductStatus.Unknown
            }
        }
    }
