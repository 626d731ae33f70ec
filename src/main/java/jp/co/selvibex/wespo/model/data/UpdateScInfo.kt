/*
 * Request parameters for updating a notice's frequently-read flag. The companion converters build
 * them from OriginatorInfo.ScInfo, and toJsonString serializes each one with the shared Gson
 * instance.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import app.analytics.GsonProvider

/**
 * お知らせ情報更新API パラメータ
 */
class UpdateScInfo : Serializable {
    companion object {
        /**
         * OriginatorInfo.ScInfo -> UpdateScInfo
         * @param scInfo
         * @return UpdateScInfo
         */
        fun convertScInfo(scInfo: OriginatorInfo.ScInfo): UpdateScInfo {
            // Copies only id and isFrequently from the source.
            return UpdateScInfo().apply {
                id = scInfo.id
                isFrequently = scInfo.isFrequently
            }
        }

        /**
         * OriginatorInfo.ScInfo -> UpdateScInfo
         * @param scInfoList
         * @return List<UpdateScInfo>
         */
        fun convertScInfoList(scInfoList: List<OriginatorInfo.ScInfo>): List<UpdateScInfo> {
            // Keeps input order and size, converting each element through convertScInfo.
            return scInfoList.map { convertScInfo(it) }
        }
    }

    /** ID */
    @SerializedName("sc_id")
    var id: Int = 0

    /** よく読む */
    @SerializedName("is_frequently")
    var isFrequently: Boolean = false

    /**
     * @return リクエストオプションJSON文字列
     */
    fun toJsonString(): String {
        return GsonProvider.gson().toJson(this)
    }
}
