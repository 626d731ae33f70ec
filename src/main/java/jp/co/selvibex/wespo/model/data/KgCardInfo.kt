/*
 * Card status, level and code, which can be written out as a JSON string.
 */
package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import app.analytics.GsonProvider

class KgCardInfo : Serializable {
    @SerializedName("card_status") var cardStatus: Int = 0
    @SerializedName("level") var level: Int? = null
    @SerializedName("kg_cd") var kgCd: String = ""

    /**
     * Builds a new Gson from the shared builder with serializeNulls on, so a null level is written
     * as "level": null instead of being left out.
     */
    fun toJsonString(): String {
        return GsonProvider.gsonBuilder()
            .serializeNulls()
            .create()
            .toJson(this)
    }
}
