/*
 * Sends an originator id and a favorite flag, then returns the integer result_code from the
 * response body.
 */
package app.api


/**
 * お気に入り施設の設定をするAPI
 *
 * "/api/update_favorite_originator" (ID109)
 */
class UpdateFavoriteOriginatorApi : BaseApi() {

    suspend fun updateFavoriteOriginator(originatorId: Int, isFavorite: Boolean): Int {
        requestJson.put("originator_id", originatorId)
        requestJson.put("is_favorite", isFavorite)

        return post().second.let {
            // getInt throws when result_code is missing or not convertible to an int, and that
            // error reaches the caller.
            it.getInt("result_code")
        }
    }

    override val apiId: Int get() {
        return 109
    }

    override val path: String get() {
        return "/api/update_favorite_originator"
    }

    companion object

}
