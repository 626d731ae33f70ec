/*
 * Adds no parameters of its own, posts the request, and maps the whole JSON reply onto
 * RegisterRewardInfo with Gson to give the provision status of the registration reward.
 */
package app.api

import app.analytics.GsonProvider
import jp.co.selvibex.wespo.model.data.RegisterRewardInfo

class GetRegisterRewardInfoApi : BaseApi() {

    override val apiId: Int
        get() = 4010

    override val path: String
        get() = "/api/get_reward_presentation_status"

    // 会員登録特典の提供状況取得
    suspend fun getRegisterRewardInfo(): RegisterRewardInfo {
        val (_, json) = post()

        return GsonProvider.gson().fromJson(json.toString(), RegisterRewardInfo::class.java)
    }
}
