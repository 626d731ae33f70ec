/*
 * Registers a store code for a card, sending kg_cd, the card number, the card type and, when
 * present, the store code, then reports whether auth_result means success.
 */
package app.api

/**
 * 加盟店コード登録API
 *
 */
class RegisterStoreCodeApi : BaseApi() {

    private enum class CardType(val code: Int) {
        PhysicalCard(1),
        DigitalCard(2)
    }

    private enum class AuthResult(private val code: Int) {
        NG(0),
        OK(1);

        companion object {
            fun fromCode(code: Int?): AuthResult {
                // Only code 1 gives OK; 0, null or any unknown code gives NG, so unexpected values
                // count as failure.
                return values().firstOrNull { code != null && it.code == code } ?: NG
            }
        }
    }

    override val apiId: Int get() = 4017
    override val path: String get() = "/api/register_store_code"

    suspend fun call(kgCd: String?, cardNumber: String?, storeCode: String?, isDigitalCard: Boolean): Boolean {
        getRequestJson().apply {
            put("kg_cd", kgCd)
            put("card_number", cardNumber)
            // A null or empty store code is skipped, so no store_code key is sent.
            storeCode.takeIf { it.isNullOrEmpty().not() }?.also { put("store_code", it) }
            put("card_type", (if (isDigitalCard) CardType.DigitalCard else CardType.PhysicalCard).code)
        }
        val responseJson = post().second

        return AuthResult.fromCode(responseJson.getInt("auth_result")) == AuthResult.OK
    }

    companion object
}
