/*
 * Request parameters for a notice display setting. toJsonString serializes the id and the display
 * flag with the shared Gson instance under the keys sc_id and is_disp.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import app.analytics.GsonProvider

/**
 * お知らせ表示登録・更新API パラメータ
 */
class UpdateNoticeDispSetting : Serializable {
    /** ID */
    @SerializedName("sc_id")
    var id: Int = 0

    /** 表示フラグ */
    @SerializedName("is_disp")
    var isDisp: Boolean = false

    /**
     * @return リクエストオプションJSON文字列
     */
    fun toJsonString(): String {
        return GsonProvider.gson().toJson(this)
    }
}
