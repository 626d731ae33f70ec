package app.analytics

enum class ValidityStatus(val code: Int, val resultCode: Int) {
        Validity(1, 0), //有効
        Invalid(2, 7), //無効
        NotPossessed(3, 8), //未所持
        ;

    companion object {
        /**
         * Matches on resultCode, not code: 0 gives Validity, 7 Invalid, 8 NotPossessed; null or
         * anything else gives NotPossessed.
         */
        fun fromCode(resultCode: Int?): ValidityStatus {
            if(resultCode == null) {
                return ValidityStatus.NotPossessed
            }
            for (status in ValidityStatus.values()) {
                if (status.resultCode == resultCode) {
                    return status
                }
            }
            return ValidityStatus.NotPossessed
        }

        /** Matches on code, the card status stored with each card: 1, 2, 3; else NotPossessed. */
        fun fromValue(code: Int?): ValidityStatus = values().find { it.code == code } ?: NotPossessed
    }
}
