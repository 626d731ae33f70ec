/*
 * API response carrying an originator's last-update stamp, its id, an enabled flag and an optional
 * list of originators to reset, each with an id, a name, an image path and a favorite flag. Gson
 * fills the fields by their serialized names, so absent keys keep the declared defaults.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * オリジネータのバージョン情報クラス
 */
class HomeVersionInfo : ApiResponseBase() {
    companion object {
        /**
         * Zero means that no originator id was supplied; originatorId starts at this value.
         */
        const val EmptyOriginatorId: Int = 0
    }

    @SerializedName("last_update_at") var lastUpdateAt: String? = null
    @SerializedName("originator_id") var originatorId: Int = EmptyOriginatorId
    @SerializedName("resetting_originator_list") var resettingOriginatorList: List<ResettingOriginatorList>? = null

    /**
     * Defaults to true, so a response without this key counts as enabled.
     */
    @SerializedName("is_enabled") var isEnabled: Boolean = true

    class ResettingOriginatorList: Serializable {
        @SerializedName("id") var originatorId: Int = 0
        @SerializedName("originator_name") var originatorName: String? = null
        @SerializedName("image_path") var imagePath: String? = null
        @SerializedName("is_favorite") var isFavorite = false
    }
}
