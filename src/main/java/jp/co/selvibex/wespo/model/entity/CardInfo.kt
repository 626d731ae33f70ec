/*
 * Immutable card record whose originatorIds parses the comma-separated originatorIdsString into
 * integers each time it is read.
 */
package jp.co.selvibex.wespo.model.entity

data class CardInfo (
        val kgCode: String,
        val cardNumber: String,
        val cardStatus: Int,
        val cardName: String,
        val isWester: Boolean,
        val cardRank: String?,
        val cardImagePath: String?,
        val jWestStatus: Int?,
        val originatorIdsString: String?,
        val level: Int?
) {
    val originatorIds: List<Int>
        get() {
            val result = ArrayList<Int>()
            // Skips pieces that are not integers, so "3,x,12" gives [3, 12] and " 5" is dropped; a
            // null string gives an empty list.
            originatorIdsString?.split(",")?.forEach { it.toIntOrNull()?.let { id -> result.add(id) } }
            return result
        }
}
