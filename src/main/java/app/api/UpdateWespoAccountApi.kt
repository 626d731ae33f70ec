/*
 * Updates the user's account by copying every key of the WespoUserInfo's JSON form into the
 * request, then returns result_code from the reply.
 */
package app.api

import jp.co.selvibex.wespo.model.data.WespoUserInfo

/**
 * WESPOユーザー情報変更API
 *
 */
class UpdateWespoAccountApi : BaseApi() {

    override val apiId: Int get() = 4018
    override val path get() = "/api/update_wespo_account"

    suspend fun call(info: WespoUserInfo) : Int {

        // If toJSONObject() yields null, nothing is copied, but the post still goes out.
        info.toJSONObject()?.let { obj ->
            obj.keys()?.let {
                while (it.hasNext()) {
                    val key = it.next()
                    getRequestJson().put(key, obj.get(key))
                }
            }
        }

        return post().second.getInt("result_code")
    }

    companion object
}
