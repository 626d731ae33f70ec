/*
 * Request parameters for a notice push setting. toJsonString serializes the id and the push flag
 * with the shared Gson instance under the keys sc_id and is_push_send.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import app.analytics.GsonProvider

/**
 * お知らせプッシュ通知登録・更新API パラメータ
 */
class UpdatePushSetting : Serializable {
    /** ID */
    @SerializedName("sc_id")
    var id: Int = 0

    /** プッシュ通知送信フラグ */
    @SerializedName("is_push_send")
    var isPushSend: Boolean = false

    /**
     * @return リクエストオプションJSON文字列
     */
    fun toJsonString(): String {
        return GsonProvider.gson().toJson(this)
    }
}
