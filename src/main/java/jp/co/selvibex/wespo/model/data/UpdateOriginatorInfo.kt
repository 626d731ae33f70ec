/*
 * Request parameters for an originator's sort order and display setting. convertInfoList builds
 * them from OriginatorInfo.Originator values, and toJsonString serializes each one with the shared
 * Gson instance.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import app.analytics.GsonProvider

/**
 * 駅の並び順・表示設定登録・更新API パラメータ
 */
class UpdateOriginatorInfo : Serializable {
    companion object {
        /**
         * OriginatorInfo.Originator -> UpdateOriginatorInfo
         * @param originatorList
         * @return List<UpdateOriginatorInfo>
         */
        fun convertInfoList(originatorList: List<OriginatorInfo.Originator>): List<UpdateOriginatorInfo> {

            // Produces one entry per input originator, in the same order, copying id, sort number
            // and display flag. An empty input gives an empty list.
            val list: MutableList<UpdateOriginatorInfo> = mutableListOf()
            for (originator in originatorList) {
                list.add(UpdateOriginatorInfo().apply {
                    originatorId = originator.id
                    sortNo = originator.sortNo
                    isDisplay = originator.isDisplayed
                })
            }

            return list
        }
    }

    /** id */
    @SerializedName("originator_id")
    var originatorId: Int = 0

    /** 並び順 */
    @SerializedName("sort_no")
    var sortNo: Int = 0

    /** 表示フラグ true:表示あり false:表示なし */
    @SerializedName("is_disp")
    var isDisplay: Boolean = true

    /**
     * @return リクエストオプションJSON文字列
     */
    fun toJsonString(): String {
        return GsonProvider.gson().toJson(this)
    }

    /**
     * The label reads Config rather than the class name, so log output shows Config(...).
     */
    override fun toString(): String {
        return "Config(originator=${originatorId}, sortNo=${sortNo}, isDisplay=${isDisplay})"
    }
}
