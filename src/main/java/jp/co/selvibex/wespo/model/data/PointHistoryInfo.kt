/*
 * Serializable point history entry whose text fields default to empty strings and whose status
 * defaults to null.
 */
package jp.co.selvibex.wespo.model.data

import api.PointHistoryStatus
import java.io.Serializable

class PointHistoryInfo(
        var sequenceNumber: String = "",
        var entryDatetime: String = "",
        var entryPoint: String = "",
        var status: PointHistoryStatus? = null,
        var itemType: String = "") : Serializable
